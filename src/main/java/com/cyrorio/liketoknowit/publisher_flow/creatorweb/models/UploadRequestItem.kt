/*
 * Describes one media entry that nests TypeProperties, UploadAuth and Metadata objects, while its
 * three CDN URL fields are Any? and take any JSON value.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb.models

import com.google.gson.annotations.SerializedName

data class UploadRequestItem(

    @field:SerializedName("id")
    var id: String? = null,

    @field:SerializedName("type")
    var type: String? = null,

    @field:SerializedName("state")
    var state: String? = null,

    @field:SerializedName("media_cdn_url")
    var mediaCdnUrl: Any? = null,

    @field:SerializedName("branded_media_cdn_url")
    var brandedMediaCdnUrl: Any? = null,

    @field:SerializedName("passthrough_media_cdn_url")
    var passthroughMediaCdnUrl: Any? = null,

    @field:SerializedName("type_properties")
    var typeProperties: TypeProperties? = null,

    @field:SerializedName("upload_auth")
    var uploadAuth: UploadAuth? = null,

    @field:SerializedName("metadata")
    var metadata: Metadata? = null
)
