/*
 * Bundles a conversation's messages with optional thread and previous-response identifiers.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.domain

data class ChatConversationData(
  val messages: List<ChatMessage>,
  val threadId: String?,
  val previousResponseId: String?,
)
