/*
 * A tab-selection hook whose default methods run a one-time callback on the first selection and
 * shared refresh work on every selection. Implementers hold the flag, the callback and the
 * tracking info, while onTabSelected drives the order.
 */
package com.cyrorio.liketoknowit.compose.navigation.ontabselected.interfaces

import com.cyrorio.liketoknowit.HomeActivity
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions.OnProductUnWishedFor
import com.cyrorio.liketoknowit.utilities.SearchResultsInfo

interface OnTabSelected {

    var onFirstTimeTabSelected: () -> Unit

    var onTabSelectedHasRun: Boolean

    var trackingInfo: TrackingInfo

    fun onTabSelected() {
        if (!onTabSelectedHasRun) {
            // The flag is set before the callback runs, so a nested onTabSelected call from inside
            // the callback will not fire it again.
            onTabSelectedHasRun = true
            onFirstTimeTabSelected()
        }
        onEveryTimeTabSelected()
    }

    fun onEveryTimeTabSelected() {
        RsApplication.appBase.homeActivityLet { home: HomeActivity ->

            // Ensure the wishlist state is up to date for the fragment at the top of the stack
            Backstack.getFragmentAtTos()?.let { fragment ->
                OnProductUnWishedFor.updateWishes(fragment)
            }

            // When dismissMatchMaking returns true, all of the following is skipped: the search
            // reset, the publisher flag and the product card hiding.
            if (!home.dismissMatchMaking()) {

                // The page tapped is not already loading
                if (!home.isActivityRefreshing()) {
                    SearchResultsInfo.reset()
                }
                home.setNeedToFetchPublisherInfo(false)

                ScreenNavigation.productCardXState.value.hideProductCard()
            }
        }
    }
}
