/*
 * Defines the home feed tab's selection hooks as a singleton. The first-selection callback logs a
 * following-pill tracking event and then flags the home activity to fetch publisher info. The
 * tracking info carries a publish-available property.
 */
package com.cyrorio.liketoknowit.compose.navigation.ontabselected

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.interfaces.OnTabSelected
import timber.log.Timber

object OnTabSelectedFeed : OnTabSelected {
    override var onTabSelectedHasRun: Boolean = false

    override var onFirstTimeTabSelected: () -> Unit = {
        Eventing.logTrackingEvent("/home/grey-pill/following")
        processFeedFragment()
    }

    /**
     * Object initializers run on first access, so publish-available reflects whoever is signed in
     * at that moment. If there is no current user, it is "false".
     */
    override var trackingInfo: TrackingInfo = TrackingInfo(
        "/page/home-feed",
        "home-feed", "home-feed", "home",
        mapOf("publish-available" to (User.getCurrentUser()?.isVerifiedPublisher() ?: false).toString())
    )

    private fun processFeedFragment() {
        RsApplication.getAppBase().homeActivityLet { activity ->
            Timber.tag("ANDROID-1666").i("OnTabSelectedFeed.processFeedFragment setting isNeedToFetchPublisherInfo=true")
            activity.isNeedToFetchPublisherInfo = true
        }
    }
}
