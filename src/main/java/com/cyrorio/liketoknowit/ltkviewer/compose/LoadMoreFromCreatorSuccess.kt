package com.cyrorio.liketoknowit.ltkviewer.compose

import com.cyrorio.liketoknowit.compose.lazystaggered.distinctByLtkId
import com.cyrorio.liketoknowit.compose.productcarousel.viewmodels.ProductCarouselVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import kotlinx.coroutines.CoroutineScope

// Applies a loaded page of the creator's posts to the view model's state
internal class LoadMoreFromCreatorSuccess(
    private val vm: LtkViewerScreenVM,
    private val carousels: Map<String, ProductCarouselVM>,
    private val newLtks: List<LtkWithPublisher>,
    private val hasMore: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Store new per-post carousels before updating visible content
        vm._relatedPostCarousels.value = vm._relatedPostCarousels.value + carousels
        // Appending then deduplicating by ltk id drops a post that a repeated page returns again,
        // keeping the first copy's order.
        vm._moreFromCreator.value = (vm._moreFromCreator.value + newLtks).distinctByLtkId()
        vm._hasMorePages.value = hasMore
        // Loading is cleared last, after content and paging flags are set.
        vm._isLoadingMore.value = false
    }
}
