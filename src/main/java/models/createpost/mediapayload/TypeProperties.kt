/*
 * Carries a media item's MIME type, width and height as nullable strings, serialized with kotlinx.
 */
package models.createpost.mediapayload

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so decoding accepts input without any of them.
 */
@Serializable
data class TypeProperties(
    @SerialName("mime_type")
    var mimeType : String? = null,
    var width: String? = null,
    var height: String? = null,
)
