/*
 * Models one media entry of a create-post response as a mutable serializable data class, with
 * snake_case JSON keys mapped by SerialName, and converts it to and from JSON through the shared
 * format from getFormat.
 */
package models.createpost.response

import common.getFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * Every property has a default, so JSON that omits a key still decodes.
 */
@Serializable
data class MediaObject(
    var id: String = "",
    var type: String? = "",
    var state: String? = "",

    @SerialName("media_cdn_url")
    var mediaCdnUrl: String? = "",

    @SerialName("branded_media_cdn_url")
    var brandedMediaCdnUrl: String? = "",

    @SerialName("passthrough_media_cdn_url")
    var passthroughMediaCdnUrl: String? = "",

    @SerialName("type_properties")
    var typeProperties: TypeProperties? = TypeProperties(),


    @SerialName("upload_auth")
    var uploadAuth: UploadAuth? = UploadAuth(),

    var metadata: Metadata? = Metadata(),
    var thumbnails: List<Thumbnail>? = emptyList(),
) {
    fun toJsonString(): String {
        // Whether default-valued fields are written depends on the format's encodeDefaults
        // setting.
        return getFormat().encodeToString(this)
    }
    /**
     * Reads nothing from this instance and yields a new MediaObject.
     */
    fun fromJsonString(jsonString: String): MediaObject {
        // This is a member, not a companion function, so callers need an instance first, e.g.
        // MediaObject().fromJsonString(json).
        return getFormat().decodeFromString<MediaObject>(jsonString)
    }
}
