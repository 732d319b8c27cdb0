package com.cyrorio.liketoknowit.compose.discoverv2

/**
 * Configuration for the DiscoverTabs API request.
 *
 * Feature flags are passed as a string.
 */
internal data class DiscoverTabsRequestConfig(
    val featureFlagsString: String,
    val locale: String,
    val includePreStage: Boolean,
    val useCacheFeatureFlag: Boolean,
)
