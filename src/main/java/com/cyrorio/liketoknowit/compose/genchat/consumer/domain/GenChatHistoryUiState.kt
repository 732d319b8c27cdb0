/*
 * Immutable chat-history screen state, holding thread summaries, a paging token, separate loading
 * flags and an optional error message.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.domain

data class GenChatHistoryUiState(
    val threads: List<ChatConversationThreadSummary> = emptyList(),
    val nextToken: String? = null,
    val isLoadingThreads: Boolean = false,
    val isLoadingMoreThreads: Boolean = false,
    val isLoadingConversation: Boolean = false,
    val errorMessage: String? = null,
)
