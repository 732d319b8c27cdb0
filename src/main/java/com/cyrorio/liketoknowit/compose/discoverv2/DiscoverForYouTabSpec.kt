package com.cyrorio.liketoknowit.compose.discoverv2

/** A For You tab: its label, subtitle and the feed it selects. */
data class DiscoverForYouTabSpec(
    val label: String,
    val subtitle: String,
    val selection: DiscoverFeedSelection,
)
