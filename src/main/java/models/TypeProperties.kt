package models

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Type-specific properties of a media object (size, video length, audio). Read both with
 * kotlinx.serialization and, inside the legacy media objects, with Gson; the media objects table
 * stores it embedded.
 */
@Serializable
data class TypeProperties(
    @SerialName("media_id") @SerializedName("media_id") var mediaId: String? = null,
    @SerialName("mime_type") @SerializedName("mime_type") var mimeType: String? = null,
    var width: Int? = null,
    var height: Int? = null,
    @SerialName("duration_milliseconds") @SerializedName("duration_milliseconds") var durationMilliseconds: Long? = null,
    var resolution: String? = null,
    @SerialName("has_audio_channel") @SerializedName("has_audio_channel") var hasAudioChannel: Boolean? = null,
    @SerialName("created_at") @SerializedName("created_at") var propertyCreatedAt: String? = null,
    @SerialName("updated_at") @SerializedName("updated_at") var propertyUpdatedAt: String? = null,
)
