/*
 * Forwards a wish-collection selection event unchanged to ScreenNavigation.showSelectedWishlist.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.wishcollection.busevents.WishCollectionSelectedEvent

object OnWishCollectionSelected {
    fun IHomeActivity.onWishCollectionSelected(event: WishCollectionSelectedEvent) {
        ScreenNavigation.showSelectedWishlist(event)
    }
}
