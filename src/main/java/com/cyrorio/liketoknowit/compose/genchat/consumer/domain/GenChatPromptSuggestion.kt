/*
 * Pairs a suggestion's shown label with separate prompt text and location tags, which default to
 * empty.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.domain

data class GenChatPromptSuggestion(
    val displayText: String,
    val promptText: String,
    val displayLocations: List<String> = emptyList(),
)
