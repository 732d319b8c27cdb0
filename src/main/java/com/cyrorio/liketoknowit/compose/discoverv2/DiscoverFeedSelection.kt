package com.cyrorio.liketoknowit.compose.discoverv2

/**
 * Selected Discover feed: custom activities, a hashtag, or the global featured feed.
 */
sealed class DiscoverFeedSelection {
    /** Feed identified by feed type key, optional feed id and optional rank. */
    data class CustomActivities(
        val feedTypeKey: String,
        val feedId: String?,
        val rank: String?,
    ) : DiscoverFeedSelection()

    /**
     * Hashtag feed keyed by its slug without the leading hash character.
     */
    data class Hashtag(val slugSansHash: String) : DiscoverFeedSelection()

    /**
     * Single shared instance, since the global featured feed carries no parameters.
     */
    data object GlobalFeatured : DiscoverFeedSelection()
}
