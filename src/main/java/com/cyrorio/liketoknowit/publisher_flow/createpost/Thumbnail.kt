/*
 * Holds one thumbnail's media record parsed from JSON, with Gson mapping snake_case keys to
 * properties and nesting Metadata, TypeProperties and UploadAuth records.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

import models.TypeProperties

/**
 * Every parameter has a default, so absent keys keep "" or a fresh child object, while an explicit
 * JSON null still sets null.
 */
@Serializable
data class Thumbnail(
    @SerializedName("branded_media_cdn_url")
    var brandedMediaCdnUrl: String? = "",
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("media_cdn_url")
    var mediaCdnUrl: String? = "",
    @SerializedName("metadata")
    var metadata: Metadata? = Metadata(),
    @SerializedName("passthrough_media_cdn_url")
    var passthroughMediaCdnUrl: String? = "",
    @SerializedName("state")
    var state: String? = "",
    @SerializedName("type_properties")
    var typeProperties: TypeProperties? = TypeProperties(),
    @SerializedName("upload_auth")
    var uploadAuth: UploadAuth? = UploadAuth()
) : java.io.Serializable
