/*
 * Carries lists of phone numbers and emails for serialization, and either list is empty when its
 * key is absent.
 */
package api.contacts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ContactPayload(
    @SerialName("phone_numbers")
    val phoneNumbers: List<String> = emptyList(),
    val emails: List<String> = emptyList(),
)
