/*
 * Holds a thumbnail in a post's media payload, decoded and encoded with kotlinx.serialization,
 * where snake_case JSON keys map to camelCase properties.
 */
package models.createpost.mediapayload

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys absent from the JSON take the defaults: empty id and state, null URLs and type properties,
 * and new UploadAuth and Metadata objects.
 */
@Serializable
data class Thumbnail(
    var id: String? = "",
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
    var uploadAuth: UploadAuth? = UploadAuth(),
    var metadata: Metadata? = Metadata()
)
