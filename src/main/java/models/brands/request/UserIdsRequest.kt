/*
 * Carries a list of user ID strings for JSON transport under the key user_ids, encoding and
 * decoding through the shared format instance.
 */
package models.brands.request

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

@Serializable
data class UserIdsRequest(
    @SerialName("user_ids")
    var userIds: List<String>? = null
){
    fun toJsonString(): String {
        return format.encodeToString(this)
    }

    companion object {
        /**
         * Any decoding exception, such as malformed JSON, returns null instead of propagating to
         * the caller.
         */
        fun fromJsonString(jsonString: String): UserIdsRequest? {
            return try {
                format.decodeFromString(jsonString)
            } catch (e: Exception) {
                null
            }
        }

    }
}
