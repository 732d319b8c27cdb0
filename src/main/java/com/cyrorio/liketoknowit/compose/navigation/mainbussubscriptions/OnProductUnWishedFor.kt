/*
 * Handles removing a product from the wish list, and holds the shared wish-refresh helpers that
 * OnProductWishedFor also calls. Each update first asks the top-of-stack fragment, if it is an
 * LtkViewerFragment, to refetch its wishes, and then sends the wish or unwish request through the
 * injected WishListApiHelper.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import androidx.fragment.app.Fragment
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.ltkviewer.LtkViewerFragment
import com.cyrorio.liketoknowit.wishcollection.api.WishListApiHelper
import com.cyrorio.liketoknowit.wishcollection.wish.UnWishForProduct
import com.cyrorio.liketoknowit.wishcollection.wish.WishForProduct
import org.koin.java.KoinJavaComponent

object OnProductUnWishedFor {
    /**
     * Resolved lazily from Koin on first access.
     */
    val wishListApiHelper: WishListApiHelper by KoinJavaComponent.inject(WishListApiHelper::class.java)

    fun IHomeActivity.onProductUnWishedFor(event: UnWishForProduct) {
        if (RsApplication.appBase.homeActivity == null) {
            return
        }
        // With no fragment on top of the back stack, neither the tracking event nor the unwish
        // request is sent.
        Backstack.fragmentAtTos?.let { fragment ->
            EventTrackingManager.unWishForProduct(event.product.id)
            updateWishes(fragment, event)
        }
    }

    /**
     * Returns null for any other fragment type, and the refetch is given an empty callback.
     */
    fun updateWishes(fragment: Fragment): Unit? {
        val ltkViewerFragment = fragment as? LtkViewerFragment
        return ltkViewerFragment?.fetchWishes { }
    }


    fun updateWishes(fragment: Fragment, event: WishForProduct) {
        updateWishes(fragment)
        // A wish event without a product still triggers the refetch but sends no request.
        event.product?.let { product ->
            wishListApiHelper.wishForProduct(product.id)
        }
    }

    fun updateWishes(fragment: Fragment, event: UnWishForProduct) {
        updateWishes(fragment)
        wishListApiHelper.unWishForProduct(event.product.id)
    }
}
