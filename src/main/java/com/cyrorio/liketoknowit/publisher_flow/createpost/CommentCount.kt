/*
 * Links a post id to its comment count, both nullable.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

/**
 * This is not a data class, so equals compares references rather than field values.
 */
@Serializable
class CommentCount(
    @SerializedName("post_id")
    var postId: String? = null,
    @SerializedName("comment_count")
    var commentCount: Int? = null
): java.io.Serializable
