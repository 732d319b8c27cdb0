package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.ChatMessage

/**
 * Snapshot of the in-memory consumer Gen Chat session for a single user: the transcript and the
 * thread handles needed to continue it.
 */
data class GenChatSessionSnapshot(
    val userId: String?,
    val messages: List<ChatMessage>,
    val threadId: String?,
    val previousResponseId: String?,
)
