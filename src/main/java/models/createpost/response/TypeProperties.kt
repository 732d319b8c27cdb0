/*
 * Holds a MIME type and optional width and height, serialized through kotlinx.serialization.
 */
package models.createpost.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys take the defaults shown, and the key mime_type maps to mimeType.
 */
@Serializable
data class TypeProperties(
    @SerialName("mime_type")
    var mimeType : String? = "",
    var width : Int? = null,
    var height : Int? = null,
)
