/*
 * Clears recent-influencer clicks, redraws all rows, then refetches clicks via the view model.
 */
package com.cyrorio.liketoknowit.search.globalsearch

internal suspend fun GlobalSearchAdapter.resetRecentInfluencerClicks() {
    globalSearchViewModel.clickInRecentInfluencers.clear()
    notifyDataSetChanged()
    globalSearchViewModel.fetchClickIn(scope)
}
