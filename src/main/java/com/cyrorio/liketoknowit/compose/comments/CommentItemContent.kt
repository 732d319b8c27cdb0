/*
 * Builds one lazy-list row per reply and wires each row to CommentSheetVM. For every reply it
 * works out the relative timestamp, whether the comment is the viewer's own or the creator's, and
 * its like state. Row callbacks route reply targeting, deletion, comment or profile reports, and
 * blocking back to the view model.
 */
package com.cyrorio.liketoknowit.compose.comments

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.cyrorio.liketoknowit.compose.comments.report.CommentReportType

    // Emits one CommentRow per reply; like state and counts come from maps keyed by comment id.
    internal fun LazyListScope.commentItemContent(
        replies: List<CommentWithAuthor>,
        vm: CommentSheetVM,
        onCommentLikeClick: ((String) -> Unit)?,
        commentLikesMap: Map<String, Boolean>,
        commentLikeCountsMap: Map<String, Int>
    ) {
        items(replies) { reply ->
            val commentId: String? = reply.comment.id
            val timestamp: String = relativeTimeString(reply.comment.createdAt)
            val isOwnComment: Boolean = vm.isOwnComment(reply.comment.commenterId)
            val isCreatorComment: Boolean = vm.isCreatorComment(reply)
            // A missing map entry falls back to the default: an id absent from commentLikesMap
            // gives false, and one absent from the counts map gives 0.
            val isLiked: Boolean = commentId?.let { commentLikesMap[it] } ?: false
            val likeCount: Int = commentId?.let { commentLikeCountsMap[it] } ?: 0
            // The like callback exists only when both the parent handler and an id are present;
            // otherwise CommentRow receives null.
            val onLikeClick: (() -> Unit)? = if (onCommentLikeClick != null && commentId != null) {
                { onCommentLikeClick(commentId) }
            } else {
                null
            }
            CommentRow(
                reply,
                timestamp,
                isOwnComment,
                isCreatorComment,
                true,
                isLiked,
                likeCount,
                0,
                onLikeClick,
                { vm.setReplyTarget(reply) },
                { commentId?.let { vm.deleteComment(it) } },
                { vm.openReport(reply, CommentReportType.COMMENT) },
                { vm.openReport(reply, CommentReportType.PROFILE) },
                { vm.openBlock(reply) }
            )
        }
    }
