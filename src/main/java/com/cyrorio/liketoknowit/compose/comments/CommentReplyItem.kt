/*
 * Builds one reply row by looking up its like state and count and wiring each action to the view
 * model with this reply.
 */
package com.cyrorio.liketoknowit.compose.comments

import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.compose.comments.report.CommentReportType

/**
 * One indented reply row of the comment list, with the same actions as a root comment; like
 * state and counts come from maps keyed by comment id (a missing id shows as not liked, 0 likes).
 */
@Composable
internal fun commentReplyItem(
    uniqueReplies: List<CommentWithAuthor>,
    replyIndex: Int,
    vm: CommentSheetVM,
    commentLikesMap: Map<String, Boolean>,
    commentLikeCountsMap: Map<String, Int>,
    onCommentLikeClick: ((commentId: String) -> Unit)?,
) {
    // replyIndex must be within uniqueReplies, or the lookup throws.
    val reply = uniqueReplies[replyIndex]
    // When the id is null, the row shows as not liked with 0 likes, has no like action, and delete
    // does nothing.
    val commentId = reply.comment.id
    CommentRow(
        commentWithAuthor = reply,
        relativeTime = relativeTimeString(reply.comment.createdAt),
        isOwn = vm.isOwnComment(reply.comment.commenterId),
        isCreator = vm.isCreatorComment(reply),
        indented = true,
        isLiked = commentId?.let { commentLikesMap[it] } ?: false,
        likeCount = commentId?.let { commentLikeCountsMap[it] } ?: 0,
        onLikeClick = commentId?.let { id -> onCommentLikeClick?.let { { it(id) } } },
        onReply = { vm.setReplyTarget(reply) },
        onDelete = { commentId?.let { vm.deleteComment(it) } },
        onReportComment = { vm.openReport(reply, CommentReportType.COMMENT) },
        onReportProfile = { vm.openReport(reply, CommentReportType.PROFILE) },
        onBlockProfile = { vm.openBlock(reply) }
    )
}
