/*
 * Infinite scroll listener for the publisher viewer list: every scroll hides the product card, and
 * paging asks the fragment for more posts while the view model's results metadata has a next
 * value.
 */
package com.cyrorio.liketoknowit.publishers

import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.productcardnew.viewmodels.ProductCardXVM
import com.cyrorio.liketoknowit.utilities.InfiniteScrollListener

class PublisherViewerScrollListener(
    manager: RecyclerView.LayoutManager,
    private val fragment: PublisherViewerFragment,
    adapter: PublisherViewerAdapter
) : InfiniteScrollListener<PublisherViewerAdapter>(manager, adapter) {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // The base class's scroll handling runs before the product card is hidden.
        super.onScrolled(recyclerView, dx, dy)
        ( ScreenNavigation.productCardXState.value as ProductCardXVM).hideProductCard()
    }
    override fun shouldFetchMoreData(): Boolean {
        // Fetching stops when the metadata is null or its next value is null.
        return fragment.ltksByPublisherViewModel.resultsPostsMeta?.next != null
    }

    override fun onFetchMoreData() {
        fragment.fetchLtksByPublisher(false)
    }

}
