package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a partial JSON object still decodes; mediaCdnUrl and
 * typeProperties use snake_case keys.
 */
@Serializable
data class CoverPhoto(
    // ID is the ID of the cover photo
    var id: String? = null,

    // MediaCDNURL is the MediaCDN URL for cover photo.
    @SerialName("media_cdn_url")
    var mediaCdnUrl: String? = null,

    var state: String? = null,

    @SerialName("type_properties")
    var typeProperties: TypeProperties? = null
)
