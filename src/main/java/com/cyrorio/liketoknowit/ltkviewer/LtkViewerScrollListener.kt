/*
 * Plugs paging into InfiniteScrollListener: shouldFetchMoreData answers from the view model, and
 * each page request goes through the fragment.
 */
package com.cyrorio.liketoknowit.ltkviewer

import androidx.recyclerview.widget.RecyclerView

import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.utilities.InfiniteScrollListener

/**
 * Loads more LTKs for the publisher while scrolling and hides the product card on every scroll.
 */
class LtkViewerScrollListener(manager: RecyclerView.LayoutManager, private val fragment: LtkViewerFragment, adapter: LtkViewerAdapter) :
    InfiniteScrollListener<LtkViewerAdapter>(manager, adapter) {

    override fun shouldFetchMoreData(): Boolean {
        return fragment.ltkViewerViewModel.areThereMoreLtks()
    }

    override fun onFetchMoreData() {
        // Each request passes the LTK the viewer is currently showing.
        fragment.fetchLtksForPublisher(fragment.viewerLtkWithPublisher)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // super runs first so the inherited scroll handling still happens; the product card is
        // then hidden on every scroll event, however small.
        super.onScrolled(recyclerView, dx, dy)
        ScreenNavigation.productCardXState.value.hideProductCard()
    }
}
