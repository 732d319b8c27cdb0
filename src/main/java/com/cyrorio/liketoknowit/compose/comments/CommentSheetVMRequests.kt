/*
 * Extension functions that forward comment-sheet requests from CommentSheetVM to its commentsApi
 * and return the API's result unchanged. Fetching, posting and deleting take the post ID from the
 * VM's postId, while the two flagging calls identify the comment by ID only.
 */
package com.cyrorio.liketoknowit.compose.comments

import api.comments.PostCommentResult
import com.cyrorio.liketoknowit.compose.comments.report.CommentReportType
import models.CommentsResponse
import models.DeleteCommentResponse

internal suspend fun CommentSheetVM.loadCommentsResponse(): CommentsResponse? = commentsApi.fetchComments(postId = postId)

/**
 * Sends cursor as next so the API returns the page that follows it.
 */
internal suspend fun CommentSheetVM.loadNextPageResponse(
    cursor: String
): CommentsResponse? = commentsApi.fetchComments(postId = postId, next = cursor)

/**
 * A null replyTo is passed as a null parentCommentId.
 */
internal suspend fun CommentSheetVM.submitCommentResult(
    message: String,
    replyTo: String?
): PostCommentResult = commentsApi.postComment(
    postId = postId,
    text = message,
    parentCommentId = replyTo,
)

internal suspend fun CommentSheetVM.deleteCommentResponse(id: String): DeleteCommentResponse? = commentsApi.deleteComment(
    postId = postId,
    commentId = id,
)

/**
 * Unlike reportCommentSuccess, this also sends the report type's apiValue as type.
 */
internal suspend fun CommentSheetVM.submitReportSuccess(
    id: String,
    apiReason: String,
    reportType: CommentReportType
): Boolean = commentsApi.flagComment(
    commentId = id, reason = apiReason, type = reportType.apiValue)

internal suspend fun CommentSheetVM.reportCommentSuccess(
    id: String,
    reason: String
): Boolean = commentsApi.flagComment(commentId = id, reason = reason)
