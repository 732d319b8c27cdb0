package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Thumbnail information
 */
@Serializable
data class Thumbnails(
    var id: String? = null,
    @SerialName("media_cdn_url")
    var mediaCdnUrl: String? = null,
    @SerialName("branded_media_cdn_url")
    var brandedMediaCdnUrl: String? = null,
    @SerialName("passthrough_media_cdn_url")
    var passthroughMediaCdnUrl: String? = null,
    @SerialName("type_properties")
    var typeProperties: ThumbnailsTypeProperties? = ThumbnailsTypeProperties()
)
