/*
 * Passes scroll callbacks from ListenerWithSlopDetection on to a WishCollectionFragment. Each
 * scroll logs an event only in EDIT mode, hides the product card, and then checks and stops the
 * scroll nudge. More-data checks go to the fragment's view model.
 */
package com.cyrorio.liketoknowit.wishcollection

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.utilities.ListenerWithSlopDetection

class WishCollectionScrollListener(
    manager: RecyclerView.LayoutManager?,
    context: Context,
    private val fragment: WishCollectionFragment,
    adapter: WishCollectionAdapter
) : ListenerWithSlopDetection<WishCollectionAdapter>(manager, adapter, context) {
    override fun onScrolled() {
        if (fragment.mode == WishCollectionFragment.Mode.EDIT) {
            Eventing.logEventAction(
                "/wish-collection/edit-collection/scroll"
            )
        }

        ScreenNavigation.productCardXState.value.hideProductCard()

        fragment.checkScrollNudge()
        fragment.stopScrollNudge()
    }

    override fun onFetchMoreData() {
        fragment.fetchWishes(false)
    }

    override fun shouldFetchMoreData() =
        fragment.wishCollectionViewModel.isThereMoreData().apply {
            fragment.checkScrollNudge()
        }
}
