/*
 * Supplies a SortFilterDelegate whose four overrides all return Unit and keep no state, so the
 * order of calls makes no difference.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import com.cyrorio.liketoknowit.publishers.SortFilterDelegate

/**
 * No-op `SortFilterDelegate`: sort and filter events are ignored.
 */
class CreatorShopSortFilterDelegate : SortFilterDelegate {
    override fun showPostmatchEvent(show: Boolean) = Unit
    /**
     * The selected retailer and media type sets are neither read nor stored.
     */
    override fun filterByShowResultsEvent(
        selectedRetailers: Set<String>,
        selectedMediaTypes: Set<String>,
    ) = Unit
    override fun filterRemoveEvent(name: String) = Unit
    override fun sortByShowResultsEvent(isRelevant: Boolean) = Unit
}
