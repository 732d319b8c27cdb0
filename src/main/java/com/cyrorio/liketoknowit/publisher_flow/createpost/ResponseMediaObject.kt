/*
 * Holds one media item from a create-post response, with nested metadata, thumbnails, type
 * properties and upload auth. Gson maps the snake_case JSON keys through @SerializedName. Every
 * field is mutable and nullable, and defaults to an empty string, an empty list or a freshly built
 * nested object when a key is absent.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

@Serializable
data class ResponseMediaObject(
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
    @SerializedName("thumbnails")
    var thumbnails: List<com.cyrorio.liketoknowit.publisher_flow.createpost.Thumbnail>? = emptyList(),
    @SerializedName("type")
    var type: String? = "",
    @SerializedName("type_properties")
    var typeProperties: com.cyrorio.liketoknowit.publisher_flow.createpost.ResponseTypeProperties? = com.cyrorio.liketoknowit.publisher_flow.createpost.ResponseTypeProperties(),
    @SerializedName("upload_auth")
    var uploadAuth: com.cyrorio.liketoknowit.publisher_flow.createpost.UploadAuth? = com.cyrorio.liketoknowit.publisher_flow.createpost.UploadAuth()
) : java.io.Serializable
