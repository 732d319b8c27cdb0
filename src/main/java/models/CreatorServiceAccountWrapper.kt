/*
 * Wraps one account under an "account" JSON key and converts the wrapper to and from JSON with the
 * shared format instance.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent

@Serializable
data class CreatorServiceAccountWrapper(
    @SerialName("account")
    var account: CreatorServiceAccount? = CreatorServiceAccount()
): KoinComponent {
    fun toJsonString(): String {
        return format.encodeToString(this)
    }

    fun fromJsonString(jsonString: String) {
        // Replaces the account reference with the decoded one rather than merging its fields.
        account = format.decodeFromString<CreatorServiceAccountWrapper>(jsonString).account
    }
}
