/*
 * Holds an optional Data value and turns it into JSON text and back using the shared
 * explicitNullsFormat instance.
 */
package models.createpost.mediapayload

import common.explicitNullsFormat
import kotlinx.serialization.Serializable

@Serializable
data class UploadMediaDataPayloadVideo(
    var data: Data? = Data(),
) {
    fun toJsonString(): String {
        return explicitNullsFormat.encodeToString(UploadMediaDataPayloadVideo.serializer(), this)
    }

    fun fromJsonString(jsonString: String): UploadMediaDataPayloadVideo {
        return explicitNullsFormat.decodeFromString(UploadMediaDataPayloadVideo.serializer(), jsonString)
    }
}
