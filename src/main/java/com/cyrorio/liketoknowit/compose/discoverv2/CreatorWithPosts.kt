package com.cyrorio.liketoknowit.compose.discoverv2

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.publishers.model.Publisher

/**
 * Data class representing a creator with their recent posts
 */
data class CreatorWithPosts(
    val publisher: Publisher,
    val recentPosts: List<LtkWithPublisher> = emptyList(),
    val followerCount: Int = 0,
    val newFollowersSimilarToYou: Int = 0,
    val fallbackPosts: List<LtkWithPublisher> = emptyList(),
    val isLoading: Boolean = false
)
