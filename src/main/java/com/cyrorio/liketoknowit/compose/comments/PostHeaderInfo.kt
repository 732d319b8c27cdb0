package com.cyrorio.liketoknowit.compose.comments

import models.PostMention

/**
 * Caption, mentions and reply/like counts for the post header.
 */
data class PostHeaderInfo(
    val caption: String?,
    val mentions: List<PostMention>? = null,
    val replyCount: Int,
    val likeCount: Int
)
