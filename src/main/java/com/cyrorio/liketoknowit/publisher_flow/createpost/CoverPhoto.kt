/*
 * Describes a cover photo by id, media CDN URL, state and type properties, all nullable.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

import models.TypeProperties

/**
 * For this to work, kotlinx.serialization needs TypeProperties to be serializable, and Java
 * serialization fails on a non-null field whose type is not.
 */
@Serializable
data class CoverPhoto(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("media_cdn_url")
    var mediaCdnUrl: String? = null,
    @SerializedName("state")
    var state: String? = null,
    @SerializedName("type_properties")
    var typeProperties: TypeProperties? = null
): java.io.Serializable
