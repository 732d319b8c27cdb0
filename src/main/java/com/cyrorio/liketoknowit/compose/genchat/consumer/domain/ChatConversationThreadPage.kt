/*
 * Pairs one page of thread summaries with an optional nextToken string.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.domain

data class ChatConversationThreadPage(
  val threads: List<ChatConversationThreadSummary>,
  val nextToken: String?,
)
