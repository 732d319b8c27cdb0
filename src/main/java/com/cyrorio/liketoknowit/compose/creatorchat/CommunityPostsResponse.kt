package com.cyrorio.liketoknowit.compose.creatorchat

import kotlinx.serialization.Serializable

/**
 * Community posts of a profile, wrapping `ChatMessage` rows with optional paging metadata.
 */
@Serializable
data class CommunityPostsResponse(
    val posts: List<ChatMessage> = emptyList(),
    val meta: CommunityPostsMeta? = null,
)
