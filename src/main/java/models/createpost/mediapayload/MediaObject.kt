/*
 * Holds one media item for kotlinx serialization, mapping snake_case JSON keys onto camelCase
 * properties and nesting type properties, upload auth, metadata and thumbnails as their own types.
 */
package models.createpost.mediapayload

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON that omits any key still decodes, and every property is a
 * nullable var.
 */
@Serializable
data class MediaObject(
    var id: String? = "",
    var type: String? = "",
    var state: String? = "",
    @SerialName("media_cdn_url")
    var mediaCdnUrl: String? = null,
    @SerialName("branded_media_cdn_url")
    var brandedMediaCdnUrl: String? = null,
    @SerialName("passthrough_media_cdn_url")
    var passthroughMediaCdnUrl: String? = null,
    @SerialName("type_properties")
    var typeProperties: TypeProperties? = null,
    @SerialName("upload_auth")
    var uploadAuth: UploadAuth? = null,
    var metadata: Metadata? = null,
    var thumbnails: List<Thumbnail>? = emptyList()
)
