/*
 * Gson model of a cover photo: an id, empty by default, and an optional CDN URL.
 */
package com.cyrorio.liketoknowit.discover.api.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CoverPhotoLite(
    @SerializedName("id")
    var id: String = "",

    @SerializedName("media_cdn_url")
    var mediaCdnUrl: String? = null
) : Serializable
