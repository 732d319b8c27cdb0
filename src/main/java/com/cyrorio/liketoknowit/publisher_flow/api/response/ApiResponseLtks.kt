/*
 * Holds a list of LTKs with its influencer media objects and paging meta, which defaults to a new
 * LtkMeta when built in Kotlin code.
 */
package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.discover.model.MediaObject
import com.cyrorio.liketoknowit.publisher_flow.api.meta.LtkMeta

import java.io.Serializable

class ApiResponseLtks(
        @SerializedName("data")
        var ltks: List<LtkDataLtk>,

        @SerializedName("influencer_media_objects")
        var mediaObjects: List<MediaObject>,
        var meta: LtkMeta = LtkMeta()
) : Serializable {

    /**
     * Ids come out in ltks order, so index i matches ltks[i].
     */
    fun ltkIds() : Array<String> {

        // LTKs without an id are reported as "no"
        return ltks.map { it.id ?: "no" }.toTypedArray()

    }

}
