package com.cyrorio.liketoknowit.compose.discoverv2

/**
 * Result of extracting a tab from an option: the extracted tab and/or
 * the reason the option was dropped.
 */
internal data class ExtractedTabResult(
    val tab: DiscoverForYouTabSpec?,
    val dropReason: DropReason?,
)
