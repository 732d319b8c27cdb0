/*
 * Request body nesting a user id and name under consumer_profile, which toJsonString serializes to
 * a JSON string.
 */
package models

import common.explicitNullsFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConsumerProfileUpdateNameRequest(
    @SerialName("consumer_profile")
    val consumerProfile: NamePayload,
) {

    fun toJsonString(): String {
        // The generated serializer applies the SerialName keys, so userId is written as user_id.
        return explicitNullsFormat.encodeToString(serializer(), this)
    }

    @Serializable
    data class NamePayload(
        @SerialName("user_id")
        val userId: String,
        val name: String,
    )
}
