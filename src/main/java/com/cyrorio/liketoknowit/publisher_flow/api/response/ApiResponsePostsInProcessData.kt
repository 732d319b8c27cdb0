/*
 * Gson model for posts still in process: the "data" LTK list, influencer media objects and
 * nullable publisher meta, kept Serializable so it can be passed as one object.
 */
package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.discover.model.MediaObject
import com.cyrorio.liketoknowit.publisher_flow.api.meta.PublisherMeta

import java.io.Serializable

data class ApiResponsePostsInProcessData(
    @SerializedName("data")
    val data: List<LtkDataLtk>,
    @SerializedName("influencer_media_objects")
    val mediaObjects: List<MediaObject>,
    val meta: PublisherMeta? = PublisherMeta()
) : Serializable
