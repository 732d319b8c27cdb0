/*
 * Request body carrying one display name, sent under the JSON key display_name.
 */
package models

import common.explicitNullsFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConsumerProfileCheckUsernameRequest(
    @SerialName("display_name")
    val displayName: String
) {
    /**
     * Encodes this request to a JSON string through the shared explicitNullsFormat instance.
     */
    fun toJsonString(): String = explicitNullsFormat.encodeToString(serializer(), this)
}
