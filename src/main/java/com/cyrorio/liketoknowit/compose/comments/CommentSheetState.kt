/*
 * Holds an immutable snapshot of the comment sheet's state. The defaults describe an empty, idle
 * sheet with blank input and no reply target, error, action or toast.
 */
package com.cyrorio.liketoknowit.compose.comments

    data class CommentSheetState(
        val trees: List<CommentTree> = emptyList(),
        val isLoading: Boolean = false,
        val hasMorePages: Boolean = false,
        val commentCount: Int = 0,
        val totalCommentCount: Int = 0,
        val inputText: String = "",
        val replyTarget: CommentWithAuthor? = null,
        val error: CommentError? = null,
        val activeAction: CommentAction? = null,
        val toast: CommentToast? = null
    )
