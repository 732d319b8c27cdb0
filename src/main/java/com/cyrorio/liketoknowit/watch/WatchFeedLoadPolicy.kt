package com.cyrorio.liketoknowit.watch

/**
 * Picks the initial watch feed load strategy.
 */
object WatchFeedLoadPolicy {
    /**
     * Try bandit recommendations first when interest and geo are both "all", there is
     * no recommendation context, and the feature is enabled.
     */
    fun shouldTryBanditRecommendationsFirst(
        query: WatchFeedQuery,
        banditRecommendationsEnabled: Boolean,
    ): Boolean {
        // Every check must pass; a non-blank context always takes the regular load path, even for
        // "all"/"all".
        if (!banditRecommendationsEnabled) return false
        if (!query.interest.equals("all", ignoreCase = true)) return false
        if (!query.geo.equals("all", ignoreCase = true)) return false
        val ctx = query.contextJson
        if (!ctx.isNullOrBlank()) return false
        return true
    }

    /**
     * Blank-cursor appends are allowed under exactly the same conditions as the bandit-first path.
     */
    fun allowsBlankCursorAppend(
        query: WatchFeedQuery,
        banditRecommendationsEnabled: Boolean,
    ): Boolean =
        shouldTryBanditRecommendationsFirst(
            query = query,
            banditRecommendationsEnabled = banditRecommendationsEnabled,
        )
}
