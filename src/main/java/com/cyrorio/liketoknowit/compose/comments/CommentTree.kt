package com.cyrorio.liketoknowit.compose.comments

/**
 * A comment paired with its direct replies.
 */
data class CommentTree(
    val root: CommentWithAuthor,

    /**
     * The direct children of [root], possibly empty.
     */
    val replies: List<CommentWithAuthor>,
)
