package com.cyrorio.liketoknowit.compose.genchat.consumer.api

/** Request body wrapping a [ChatFeedbackPayloadDto]. */
data class ChatFeedbackRequestDto(
  val feedback: ChatFeedbackPayloadDto
)
