/*
 * Like record read by Gson, written with Java serialization and converted to and from models.Like.
 * Because every constructor parameter has a default, Gson fills it through the no-argument
 * constructor. The converters map ltkId to postId and back, and neither of them carries dateLiked.
 */
package com.cyrorio.liketoknowit.likes.model

import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.screenshots.api.Link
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

    /** The like of the post a screenshot matched ([link]: the screenshot search's candidate). */
    constructor(link: Link) : this(ltkId = link.ltkId, likeType = "SCREENSHOT")

    companion object {
        // Changing this value makes Like objects serialized before the change fail to deserialize.
        private const val serialVersionUID = 1L
    }
}

/** The Ktor form of this like. */
fun Like.toModelsLike(): models.Like = models.Like(postId = ltkId, likeType = likeType, network = network)

/** The like of a Ktor post in the form the screens keep. */
fun models.Like.toLikesModelLike(): Like = Like(ltkId = postId, likeType = likeType, network = network)
