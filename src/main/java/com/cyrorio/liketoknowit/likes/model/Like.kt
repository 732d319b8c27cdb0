package com.cyrorio.liketoknowit.likes.model

import com.cyrorio.liketoknowit.discover.model.Ltk
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The signed-in user's like (save) of one LTK, the row of the "likes" table. An empty ltkId
 * means the LTK is no longer liked.
 */
data class Like(
    @SerializedName("ltk_id") var ltkId: String = "",
    @SerializedName("like_type") var likeType: String? = null,
    @SerializedName("date_liked") var dateLiked: String? = null,
    @SerializedName("network") var network: String? = null,
) : Serializable {

    /** A like of [ltk]. */
    constructor(ltk: Ltk) : this(ltkId = ltk.id)

    companion object {
        private const val serialVersionUID = 1L
    }
}

/** The Ktor form of this like. */
fun Like.toModelsLike(): models.Like = models.Like(it_type = likeType, it_ltkId = ltkId, it_uri = network)

/** The like of a Ktor post in the form the screens keep. */
fun models.Like.toLikesModelLike(): Like = Like(ltkId = it_ltkId ?: "", likeType = it_type, network = it_uri)
