/*
 * Feedback body: a helpful flag plus any detail entries.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.api

data class ChatFeedbackPayloadDto(
  val helpful: Boolean,
  val details: List<ChatFeedbackDetailDto>
)
