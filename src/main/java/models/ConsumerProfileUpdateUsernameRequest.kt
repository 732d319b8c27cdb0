package models

import common.explicitNullsFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized body sends displayName under the JSON key display_name.
 */
@Serializable
data class ConsumerProfileUpdateUsernameRequest(
    // DisplayName is what a consumer sees his or her name as
    @SerialName("display_name")
    val displayName: String
) {
    /**
     * Encodes with explicitNullsFormat rather than the default Json.
     */
    fun toJsonString(): String {
        return explicitNullsFormat.encodeToString(serializer(), this)
    }
}
