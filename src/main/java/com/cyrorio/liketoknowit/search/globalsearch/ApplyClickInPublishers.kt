/*
 * Refreshes the click-in publisher list from recent influencers, fetching their publishers by
 * profile ID when any exist.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import com.cyrorio.liketoknowit.search.globalsearch.model.GlobalRecentInfluencer

internal fun GlobalSearchViewModel.updateClickInPublishersFrom(recentInfluencers: List<GlobalRecentInfluencer>) {
    if (recentInfluencers.isNotEmpty()) {
        _clickInPublishers.clear()
        val profileIds = recentInfluencers.map { it.profileId }
        fetchPublishers(profileIds)
    } else {
        _clickInRecentInfluencers.clear()
        // With no recent influencers, recommended publishers are fetched instead.
        fetchRecommendedPublishers()
    }
}
