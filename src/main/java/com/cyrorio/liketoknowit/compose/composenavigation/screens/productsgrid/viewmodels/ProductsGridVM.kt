/*
 * Holds the grid's products as snapshot state, so adding, removing or reordering recomposes its
 * readers. The reveal latch gates the first display: content is ready when the list has been made
 * distinct or when the reveal already happened. For example, the first composition gives not
 * ready; after deduplication it is ready; once marked, later calls with false stay ready. The
 * tracking names are all built from trackingName.
 */
package com.cyrorio.liketoknowit.compose.composenavigation.screens.productsgrid.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductItemVM
import com.cyrorio.liketoknowit.compose.search.viewmodels.FollowingSearchVM

/**
 * State of the products grid screen (the recently viewed products): the products in [columns]
 * columns under an optional [title], the search pill above it, and whether the first reveal of
 * the grid (after the skeleton) has happened.
 */
class ProductsGridVM(
    productItemVMs: List<ProductItemVM>,
    val columns: Int = 2,
    val title: String = "",
) {
    /** The grid's products; the screen drops repeats of a product once before the first reveal. */
    val productItemVMs: SnapshotStateList<ProductItemVM> = productItemVMs.toMutableStateList()

    /**
     * Each grid VM gets its own new search pill state.
     */
    val searchState: FollowingSearchVM = FollowingSearchVM()

    /**
     * The latch starts false.
     */
    private val initialRevealComplete: MutableState<Boolean> = mutableStateOf(false)

    /** Set once the skeleton has given way to the grid; it never comes back after that. */
    fun isInitialProductsGridRevealComplete(): MutableState<Boolean> = initialRevealComplete

    /**
     * This sets the latch to true; nothing here ever sets it back to false.
     */
    fun markInitialProductsGridRevealComplete() {
        initialRevealComplete.value = true
    }

    /** The grid may show once its repeats are dropped ([madeDistinct]), or once it has shown. */
    fun isInitialProductsGridRevealContentReady(madeDistinct: Boolean): Boolean =
        initialRevealComplete.value || madeDistinct

    /**
     * Screen-level tracking constants, shared by every instance.
     */
    companion object {
        const val trackingName = "recent-products-page"
        /**
         * Given trackingName, the navigation name becomes "/page/recent-products-page" and the
         * other three names are the bare trackingName.
         */
        val trackingInfo = TrackingInfo(
            trackNavigationName = "/page/$trackingName",
            viewTrackingName = trackingName,
            incrementPropertyName = trackingName,
            logNavigationEventName = trackingName,
        )
    }
}
