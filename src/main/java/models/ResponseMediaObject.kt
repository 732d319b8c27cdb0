/*
 * Models a media object as it appears in JSON and converts it to and from text through the shared
 * explicitNullsFormat, so both directions use the same JSON settings.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default (an empty string, an empty list or a fresh nested object), so JSON
 * that lacks some keys still decodes, and snake_case keys map to fields through SerialName.
 */
@Serializable
data class ResponseMediaObject (
    @SerialName("branded_media_cdn_url") var brandedMediaCdnUrl: String? = "",
    var id: String? = "",
    @SerialName("media_cdn_url") var mediaCdnUrl: String? = "",
    var metadata: Metadata? = Metadata(),
    @SerialName("passthrough_media_cdn_url") var passthroughMediaCdnUrl: String? = "",
    var state: String? = "",
    var thumbnails: List<Thumbnail>?  = listOf<Thumbnail>(),
    var type: String? = "",
    @SerialName("type_properties") var typeProperties: ResponseTypeProperties? = ResponseTypeProperties(),
    @SerialName("upload_auth") var uploadAuth: UploadAuth? = UploadAuth()
    ) {
    fun toJsonString(): String {
        return common.explicitNullsFormat.encodeToString(
            ResponseMediaObject.serializer(),
            this
        )
    }

    /**
     * Must be called on an existing instance, but it builds and returns a new object and leaves
     * the receiver unchanged.
     */
    fun fromJsonString(jsonString: String): ResponseMediaObject {
        return common.explicitNullsFormat.decodeFromString(
            ResponseMediaObject.serializer(),
            jsonString
        )
    }
}
