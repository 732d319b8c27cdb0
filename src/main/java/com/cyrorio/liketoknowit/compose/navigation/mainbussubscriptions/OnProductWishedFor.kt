/*
 * Handles adding a product to the wish list. When there is a product and a home activity, it
 * records two tracking events and, if asked, posts a heart-beat animation event on the main bus.
 * It then hands off to OnProductUnWishedFor, which refreshes the viewer and sends the wish
 * request.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import androidx.fragment.app.Fragment
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.wishcollection.busevents.AnimateHeartBeatEvent
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.WishForProduct

object OnProductWishedFor {

    fun IHomeActivity.onProductWishedFor(event: WishForProduct) {
        if (event.product == null) {
            return
        }
        RsApplication.appBase.homeActivity?.let {
            // A missing product id, publisher id or retailer name is sent as an empty string.
            EventTrackingManager.wishForProduct(
                event.product?.id ?: "",
                event.publisherId ?: "",
                event.product?.retailerDisplayName ?: ""
            )
            favoriteProductEvent(event.product)
            if (event.animateWishListHeartBeat) {
                MainBus.sBus.post(AnimateHeartBeatEvent())
            }
            // Without a fragment on top of the back stack, no wish request is sent.
            Backstack.fragmentAtTos?.let { fragment ->
                updateWishes(fragment, event)
            }
        }
    }

    /**
     * Reads the top-of-stack fragment again and passes that one on, not the fragment argument.
     */
    private fun updateWishes(fragment: Fragment, event: WishForProduct) {
        Backstack.fragmentAtTos?.let { currentFragment ->
            OnProductUnWishedFor.updateWishes(currentFragment, event)
        }
    }


    private fun favoriteProductEvent(product: Product?) {
        product?.let {
            // The tracker takes a Wish, so one is built from the product, and its publisher may be
            // null.
            val wish = Wish.createFakeWishFromProduct(it)
            EventTrackingManager.favoriteProductEvent(
                "/favorite-product",
                wish.ltkWithPublisher?.publisher,
                wish,
                "/wish"
            )
        }
    }
}
