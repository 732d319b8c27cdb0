/*
 * Models feedback as either a plain positive or a negative carrying reasons.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.domain

/**
 * Feedback for the conversation.
 */
sealed class ChatFeedbackSubmission {
  data object Positive : ChatFeedbackSubmission()

  data class Negative(val reasons: List<GenChatNegativeFeedbackReason>) : ChatFeedbackSubmission()
}
