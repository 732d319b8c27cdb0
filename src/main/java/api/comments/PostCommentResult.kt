/*
 * Callers branch on three cases with an exhaustive when, and only Success carries a parsed
 * response.
 */
package api.comments

import models.AddCommentResponse

/** Outcome of posting a comment. */
sealed class PostCommentResult {
    data class Success(val response: AddCommentResponse) : PostCommentResult()

    /**
     * It carries no data, so all uses share one instance.
     */
    data object AcceptPendingRefresh : PostCommentResult()

    data class Failure(
        val httpStatus: Int,
        val body: String?,
    ) : PostCommentResult()
}
