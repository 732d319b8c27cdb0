package com.cyrorio.liketoknowit.discover.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Type-specific properties of a media object, deserialized from JSON.
 */

class MediaObjectTypeProperties(
    @field:SerializedName("duration_milliseconds") val durationMilliseconds: Long? = null,
    @field:SerializedName("has_audio_channel") val hasAudioChannel: Boolean? = null,
    @field:SerializedName("height") val height: Int? = null,
    @field:SerializedName("width") val width: Int? = null,
    @field:SerializedName("mime_type") val mimeType: String? = null,
    @field:SerializedName("resolution") val resolution: Int? = null,
    @field:SerializedName("created_at") val propertyCreatedAt: String? = null,
    @field:SerializedName("updated_at") val propertyUpdatedAt: String? = null

) : Serializable
