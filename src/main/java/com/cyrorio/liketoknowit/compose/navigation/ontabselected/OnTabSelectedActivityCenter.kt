/*
 * Defines the Activity Center tab's selection hooks as a singleton. The first-selection callback
 * gets the home activity and then runs a local processing step. The object also holds a tracking
 * record for the page and an entry call that pins Activity Center as the session's root referrer.
 * Its state lives in the object, so it is shared across the process.
 */
package com.cyrorio.liketoknowit.compose.navigation.ontabselected

import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.NavigationSessionContext
import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.interfaces.OnTabSelected

/**
 * Reused for all three name fields of the tracking record below.
 */
private const val ACTIVITY_CENTER_TRACKING_NAME = "activity-main-page"

object OnTabSelectedActivityCenter : OnTabSelected {
    override var onTabSelectedHasRun: Boolean = false

    override var onFirstTimeTabSelected: () -> Unit = {
        RsApplication.getAppBase().getHomeActivity()
        processActivityCenter()
    }

    override var trackingInfo: TrackingInfo = TrackingInfo(
        "/page/activity-center",
        ACTIVITY_CENTER_TRACKING_NAME,
        ACTIVITY_CENTER_TRACKING_NAME,
        ACTIVITY_CENTER_TRACKING_NAME
    )

    private fun processActivityCenter() {

    }

    /**
     * Fires on the tap that enters Activity Center. Pins Activity Center as
     * the root referrer of the navigation session.
     */
    fun onEnterActivityCenter() {
        NavigationSessionContext.pinRootReferrerActivityCenter()
    }
}
