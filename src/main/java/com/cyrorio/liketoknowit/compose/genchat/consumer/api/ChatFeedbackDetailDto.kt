/*
 * Carries a feedback category and an optional free-text comment that defaults to null.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.api

data class ChatFeedbackDetailDto(
    val category: String,
    val comment: String? = null
)
