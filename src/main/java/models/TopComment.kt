/*
 * Serializable holder pairing a post identifier with lists of its comments and commenters.
 */
package models

import java.util.ArrayList

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON key post_id maps to postId; absent lists decode as empty.
 */
@Serializable
class TopComment(
    @SerialName("post_id")
    var postId: String? = null,
    var comments: ArrayList<Comment> = ArrayList(),
    var commenters: ArrayList<Commenter> = ArrayList()
)
