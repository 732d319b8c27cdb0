/*
 * Publishes recommended creators: the enriched list when it is non-empty, otherwise loading
 * placeholders built from the first ten publishers. On the empty path it calls
 * fetchRecommendedCreators at most once, and only after the feed has completed; before that it
 * just marks the probe as pending.
 */
package com.cyrorio.liketoknowit.compose.discover

import com.cyrorio.liketoknowit.compose.discoverv2.CreatorWithPosts
import com.cyrorio.liketoknowit.publishers.model.Publisher

/** Apply enriched creator list or public-publisher-derived placeholders; optionally retry probe after feed completes. */
internal fun DiscoverDataVM.applyEnrichedCreators(
    enriched: List<CreatorWithPosts>,
    publishers: List<Publisher>,
) {
    if (enriched.isNotEmpty()) {
        v2DiscoverRecommendedCreators.value = enriched
        shouldProbeRecommendedCreatorsAfterEmptyEnrichment = false
        return
    }
    // Example: 25 publishers yield 10 placeholders with no posts, each marked loading; 0
    // publishers yield an empty list.
    v2DiscoverRecommendedCreators.value =
        publishers.take(10)
            .map { pub ->
                CreatorWithPosts(
                    publisher = pub,
                    recentPosts = emptyList(),
                    isLoading = true,
                )
            }
    if (!hasRunCreatorsProbeAfterEmptyEnrichment) {
        if (feedHasCompletedAtLeastOnce) {
            hasRunCreatorsProbeAfterEmptyEnrichment = true
            shouldProbeRecommendedCreatorsAfterEmptyEnrichment = false
            fetchRecommendedCreators()
        } else {
            shouldProbeRecommendedCreatorsAfterEmptyEnrichment = true
        }
    }
}
