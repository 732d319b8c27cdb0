/*
 * Zero-argument callback for tapping one creator result found by a search query.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks

internal class CreatorShopTapAction(
    private val query: String,
    private val index: Int,
    private val pwl: PublisherWithLtks
) : () -> Unit {
    /**
     * Logs the tap first, passing index as both position arguments, then navigates with the
     * publisher.
     */
    override fun invoke() { EventTrackingManager.creatorShopSearchTap(query, index, pwl.publisher.profile.id, "creator", index, "matching-creators-search"); navigateToCreatorShop(pwl.publisher) }
}
