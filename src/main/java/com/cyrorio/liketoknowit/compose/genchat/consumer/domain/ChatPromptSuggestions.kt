/*
 * Groups prompt suggestions, empty by default, under a random-by-default id.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.domain

import java.util.UUID

data class ChatPromptSuggestions(
  val id: UUID = UUID.randomUUID(),
  val suggestions: List<GenChatPromptSuggestion> = emptyList(),
)
