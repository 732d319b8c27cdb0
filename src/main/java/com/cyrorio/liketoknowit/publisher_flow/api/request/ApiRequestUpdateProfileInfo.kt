package com.cyrorio.liketoknowit.publisher_flow.api.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The profile fields a creator edits; a mime type asks for an upload URL for a new background or
 * avatar image.
 */
data class ApiRequestUpdateProfileInfo(
    @SerializedName("bg_image_mime_type") val bgMimeType: String? = null,
    @SerializedName("image_mime_type") val avatarMimeType: String? = null,
    @SerializedName("bio") val aboutYou: String? = null,
    @SerializedName("display_name") val displayName: String? = null
) : Serializable
