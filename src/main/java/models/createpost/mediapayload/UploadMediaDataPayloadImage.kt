/*
 * Holds an optional DataImage and turns it into JSON text and back using the shared
 * explicitNullsFormat instance.
 */
package models.createpost.mediapayload

import common.explicitNullsFormat
import kotlinx.serialization.Serializable

@Serializable
data class UploadMediaDataPayloadImage(
    var data: DataImage? = null,
) {
    fun toJsonString(): String {
        return explicitNullsFormat.encodeToString(UploadMediaDataPayloadImage.serializer(), this)
    }

    /**
     * Reads nothing from this and returns a new decoded object; malformed JSON makes
     * decodeFromString throw.
     */
    fun fromJsonString(jsonString: String): UploadMediaDataPayloadImage {
        return explicitNullsFormat.decodeFromString(UploadMediaDataPayloadImage.serializer(), jsonString)
    }
}
