/*
 * Holds a thumbnail record for kotlinx.serialization, mapping snake_case JSON keys to camelCase
 * properties and nesting metadata, type-property and upload-authorization objects.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable but has a non-null default, so a missing key decodes to an empty
 * string or a new default object, while an explicit JSON null stays null.
 */
@Serializable
data class Thumbnail(
    @SerialName("branded_media_cdn_url")
    var brandedMediaCdnUrl: String? = "",
    var id: String? = "",
    @SerialName("media_cdn_url")
    var mediaCdnUrl: String? = "",
    var metadata: Metadata? = Metadata(),
    @SerialName("passthrough_media_cdn_url")
    var passthroughMediaCdnUrl: String? = "",
    var state: String? = "",
    @SerialName("type_properties")
    var typeProperties: TypeProperties? = TypeProperties(),
    @SerialName("upload_auth")
    var uploadAuth: UploadAuth? = UploadAuth()
)
