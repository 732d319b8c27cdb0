/*
 * Sends a helpful or not-helpful verdict on one chat response to the feedback API on the IO
 * dispatcher. It checks the ids, reads the current user's token and user id, and builds the
 * request body from the domain submission. Every outcome comes back as a Result rather than a
 * thrown exception.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.api

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.ChatFeedbackSubmission
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class ChatFeedbackRepository(
  private val api: ChatFeedbackApi
) {
  suspend fun submitResponseFeedback(
    threadId: String,
    responseId: String,
    submission: ChatFeedbackSubmission
  ): Result<Unit> = withContext(Dispatchers.IO) {
    try {
      // Blank ids fail before any user lookup or network call.
      if (threadId.isBlank() || responseId.isBlank()) {
        return@withContext Result.failure(IllegalArgumentException("threadId and responseId required"))
      }
      // A missing user, token or user id each returns its own IllegalStateException failure.
      val user = User.getCurrentUser()
        ?: return@withContext Result.failure(IllegalStateException("Not signed in"))
      val token = user.authToken?.authorization
        ?: return@withContext Result.failure(IllegalStateException("No auth token"))
      val uid = user.userId ?: return@withContext Result.failure(IllegalStateException("No user id"))

      val payload = when (submission) {
        is ChatFeedbackSubmission.Positive -> {
          ChatFeedbackPayloadDto(helpful = true, details = emptyList())
        }
        is ChatFeedbackSubmission.Negative -> {
          // A negative submission needs at least one reason, and each reason becomes a detail
          // carrying its apiValue.
          if (submission.reasons.isEmpty()) {
            return@withContext Result.failure(IllegalArgumentException("Negative feedback requires reasons"))
          }
          ChatFeedbackPayloadDto(
            helpful = false,
            details = submission.reasons.map { ChatFeedbackDetailDto(it.apiValue, null) }
          )
        }
      }
      api.createResponseFeedback(
        threadId,
        responseId,
        token,
        uid,
        ChatFeedbackRequestDto(feedback = payload)
      )
      Result.success(Unit)
    } catch (e: Exception) {
      // Any exception from the lookup or the API call is logged and returned as the failure.
      Timber.e(e, "Chat feedback submit failed")
      Result.failure(e)
    }
  }
}
