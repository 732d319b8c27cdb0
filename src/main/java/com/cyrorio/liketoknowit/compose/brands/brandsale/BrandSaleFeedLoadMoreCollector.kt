package com.cyrorio.liketoknowit.compose.brands.brandsale

import com.cyrorio.liketoknowit.hashtags.SearchLtksByHashtagViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * [FlowCollector] that asks [BrandSaleFeedVM] to load more hashtag results
 * once the count is positive and neither flag is set.
 */
private class BrandSaleFeedLoadMoreCollector<T>(
    private val state: BrandSaleFeedVM,
    private val hashtagState: SearchLtksByHashtagViewModel,
) : FlowCollector<Triple<Boolean, Int, Boolean>> {

    override suspend fun emit(
        value: Triple<Boolean, Int, Boolean>,
    ) {
        // Loads more only when both flags are false and at least one item exists, e.g. (false, 3,
        // false).
        val firstFlag = value.first
        val itemCount = value.second
        val secondFlag = value.third
        // A zero count never triggers a load, so an empty feed does not page.
        if (!firstFlag && itemCount > 0 && !secondFlag) {
            state.loadMore(hashtagState)
        }
    }
}
