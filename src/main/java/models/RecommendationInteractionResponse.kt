/*
 * Holds a status, error code and developer message, converting them to and from JSON through the
 * shared format; fromJsonString updates this object in place instead of returning one.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
data class RecommendationInteractionResponse(
    var status: Int? = null,
    @SerialName("error_code") var errorCode: String? = null,
    @SerialName("developer_message") var developerMessage: String? = null
) : KoinComponent {

    fun toJsonString(): String {
        return format.encodeToString(serializer(), this)
    }

    fun fromJsonString(jsonString: String) {
        // Keys missing from the JSON decode as null defaults, so copying below clears those
        // fields.
        val response = format.decodeFromString(serializer(), jsonString)
        this.status = response.status
        this.errorCode = response.errorCode
        this.developerMessage = response.developerMessage
    }
}
