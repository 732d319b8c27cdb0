/*
 * Handles a recently-shopped update event by passing the event's product to the fragment in the
 * feed container and then saving it through the view model. The save runs in the home activity's
 * lifecycleScope, so its coroutine is bound to the activity's lifecycle rather than to the feed
 * fragment.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import androidx.lifecycle.lifecycleScope

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.following.interfaces.IRecentlyShopped
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.feed.following.events.UpdateRecentlyShoppedEvent
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.RecentlyShoppedProductsViewModel

object OnUpdateFeedRecentlyShoppedProducts {
    fun IHomeActivity.onUpdateFeedRecentlyShoppedProducts(
        event: UpdateRecentlyShoppedEvent,
        recentlyShoppedProductsViewModel: RecentlyShoppedProductsViewModel,
    ) {
        RsApplication.appBase.homeActivityLet { homeActivity ->
            val ltkWithProduct = event.ltkWithProduct
            val feedContainer =
                homeActivity.supportFragmentManager.findFragmentById(R.id.feed_container)
            // Only a fragment that implements IRecentlyShopped is updated. A different fragment or
            // an empty container is skipped, but the save below still runs.
            if (feedContainer is IRecentlyShopped) {
                feedContainer.updateFeedRecentlyShoppedProduct(ltkWithProduct)
            }

            recentlyShoppedProductsViewModel.saveRecentlyShoppedProduct(
                ltkWithProduct,
                lifecycleScope = homeActivity.lifecycleScope
            )
        }
    }
}
