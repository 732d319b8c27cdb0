package com.cyrorio.liketoknowit.compose.discoverv2

/**
 * Resolved Discover-For-You tag deep link.
 *
 * [tagId] is the target tag; [fallbackToFirstTab] asks the caller to land on the first tab instead.
 */
data class DiscoverTagDeepLinkEvent(
    val tagId: String,
    val fallbackToFirstTab: Boolean = false,
)
