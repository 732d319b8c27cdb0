/*
 * A page of likes built on the posts response, so the shared post, profile and media handling
 * applies to it; likes is null when the response has no likes key.
 */
package com.cyrorio.liketoknowit.likes.model

import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.google.gson.annotations.SerializedName

/**
 * A page of the user's likes, with the LTKs, profiles and media they refer to.
 */
class LikesMainDelta : LtksMainDelta() {
    @SerializedName("likes")
    var likes: MutableList<Like>? = null

    /** The creators of the liked LTKs, each once. */
    override val publisherIds: Array<String>
        get() = ltks?.mapNotNull { it.publisherId }?.distinct()?.toTypedArray() ?: emptyArray()
}
