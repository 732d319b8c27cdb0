/*
 * Caches a page of chat messages with its paging token and more-pages flag.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

internal data class CachedCommunityFeedSnapshot(
    val messages: List<ChatMessage>,
    val nextToken: String?,
    val hasMorePages: Boolean
)
