/*
 * Holds the upload URLs and the LTK payload read by Gson. Unlike the other fields, mediaObjects
 * has no SerializedName, so Gson matches it by its field name.
 */
package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.discover.model.MediaObject
import java.io.Serializable

data class LtkData (
    @SerializedName("image_upload_url") var imageUploadUrl: String? = null,
    @SerializedName("video_upload_url") var videoUploadUrl: String? = null,
    @SerializedName("ltk") var ltk: LtkDataLtk? = LtkDataLtk(),
    var mediaObjects: List<MediaObject> = emptyList()
) : Serializable {

}
