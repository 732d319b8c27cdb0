/*
 * Holds a Gson-mapped, Serializable media record and converts it to and from models.MediaObject.
 * Both directions copy the shared fields one by one. Both always build a fresh
 * models.TypeProperties, even when the source has none. toKtor takes width and height from its
 * caller rather than from the stored properties. metadataIds and uploadAuthorizationIds are not
 * passed in either direction.
 */
package com.cyrorio.liketoknowit.discover.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import models.TypeProperties

data class MediaObject(
    @SerializedName("id")
    var id: String = "",

    @SerializedName("branded_media_cdn_url")
    var brandedMediaCdnUrl: String? = null,

    @SerializedName("media_cdn_url")
    var mediaCdnUrl: String? = null,

    @SerializedName("metadata_ids")
    var metadataIds: List<String>? = null,

    @SerializedName("state")
    var state: String? = null,

    @SerializedName("thumbnail_ids")
    var thumbnailIds: List<String>? = null,

    @SerializedName("upload_authorization_ids")
    var uploadAuthorizationIds: List<String>? = null,

    @SerializedName("type")
    var type: String? = null,

    @SerializedName("type_properties")
    var typeProperties: TypeProperties? = null,

    @SerializedName("created_at")
    var createdAt: String? = null,

    @SerializedName("updated_at")
    var updatedAt: String? = null
) : Serializable {

    /**
     * Inside the with block, width and height resolve to this function's parameters, not to the
     * receiver's properties. For example, toKtor(640, null) yields width 640 and height null,
     * whatever typeProperties held.
     */
    fun toKtor(width: Int?, height: Int?) = models.MediaObject(
        id = this.id,
        type = this.type,
        state = this.state,
        createdAt = this.createdAt,
        updatedAt = this.updatedAt,
        brandedMediaCdnUrl = this.brandedMediaCdnUrl,
        mediaCdnUrl = this.mediaCdnUrl,
        thumbnailIds = this.thumbnailIds,
        typeProperties = with(this.typeProperties) {
            // When typeProperties is null, this still produces an object, with every field null
            // except the two passed sizes.
            models.TypeProperties(
                mimeType = this?.mimeType,
                width = width,
                height = height,
                durationMilliseconds = this?.durationMilliseconds,
                resolution = this?.resolution,
                hasAudioChannel = this?.hasAudioChannel,
                propertyCreatedAt = this?.propertyCreatedAt,
                propertyUpdatedAt = this?.propertyUpdatedAt
            )
        }
    )

    companion object {
        // A null id becomes an empty string, since this class's id is non-null.
        fun fromNewMediaObject(mediaObject: models.MediaObject) = MediaObject(
            id = mediaObject.id ?: "",
            type = mediaObject.type,
            state = mediaObject.state,
            createdAt = mediaObject.createdAt,
            updatedAt = mediaObject.updatedAt,
            brandedMediaCdnUrl = mediaObject.brandedMediaCdnUrl,
            mediaCdnUrl = mediaObject.mediaCdnUrl,
            thumbnailIds = mediaObject.thumbnailIds,
            typeProperties = with(mediaObject.typeProperties) {
                // Missing sizes default to 0, so a source with no typeProperties yields width 0
                // and height 0 instead of null.
                TypeProperties(
                    width = this?.width ?: 0,
                    height = this?.height ?: 0,
                    mimeType = this?.mimeType,
                    durationMilliseconds = this?.durationMilliseconds,
                    resolution = this?.resolution,
                    hasAudioChannel = this?.hasAudioChannel,
                    propertyCreatedAt = this?.propertyCreatedAt,
                    propertyUpdatedAt = this?.propertyUpdatedAt
                )
            }
        )
    }
}
