/*
 * Wraps a DataDataPayload under a "data" key and converts the wrapper to and from JSON through
 * explicitNullsFormat.
 */
package models.createpost.mediapayload

import common.explicitNullsFormat
import kotlinx.serialization.Serializable

@Serializable
data class PostDataDataPayload (
    var data: DataDataPayload? = DataDataPayload()
) {
    fun toJsonString(): String {
        return explicitNullsFormat.encodeToString(serializer(), this)
    }

    /**
     * Decodes into a new object and returns it, leaving the receiver's fields unchanged.
     */
    fun fromJsonString(jsonString: String): PostDataDataPayload {
        return explicitNullsFormat.decodeFromString(serializer(), jsonString)
    }
}
