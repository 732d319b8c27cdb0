/*
 * Supplies the Collabs tab's selection hooks as a process-wide singleton: a first-selection
 * callback that gets the home activity, and tracking info for the collaborations page.
 */
package com.cyrorio.liketoknowit.compose.navigation.ontabselected

import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.interfaces.OnTabSelected

/**
 * Tab-selection behavior for the Collabs tab.
 */
object OnTabSelectedCollabs : OnTabSelected {
    override var onTabSelectedHasRun: Boolean = false

    override var onFirstTimeTabSelected: () -> Unit = {
        RsApplication.getAppBase().getHomeActivity()
    }

    /**
     * Derived from the page path: removePrefix turns "/page/collaborations" into "collaborations".
     * Without that prefix the string would stay unchanged.
     */
    val COLLABS_TRACKING_NAME: String = "/page/collaborations".removePrefix("/page/")

    override var trackingInfo: TrackingInfo = TrackingInfo(
        "/page/collaborations",
        COLLABS_TRACKING_NAME,
        COLLABS_TRACKING_NAME,
        COLLABS_TRACKING_NAME
    )
}
