/*
 * Opens a publisher's screen from a selection event when a home activity exists, choosing between
 * the peer consumer profile and the creator shop screen.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.PublisherViewerFragment

object OnPublisherSelected {

    fun IHomeActivity.onPublisherSelected(event: PublisherSelectedEvent) {
        RsApplication.appBase.homeActivity?.let {
            // The followed-by flag takes precedence over viewMode. When the flag is false and
            // viewMode is neither CONSUMER nor PUBLISHER, nothing is shown.
            if (event.openPeerConsumerProfileFromFollowedBy) {
                ScreenNavigation.showPeerConsumerProfileFromFollowedBy(event)
            } else if (event.viewMode == PublisherViewerFragment.ViewMode.CONSUMER || event.viewMode == PublisherViewerFragment.ViewMode.PUBLISHER) {
                ScreenNavigation.showCreatorShopScreen(event)
            }
        }
    }
}
