/*
 * Defines selection hooks for the creators tab as a singleton. The first-selection callback gets
 * the home activity and then calls a local processing step. The tracking info pairs the
 * "/page/creators" path with "creator-shops" names and a final "creators" field.
 */
package com.cyrorio.liketoknowit.compose.navigation.ontabselected

import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.interfaces.OnTabSelected

object OnTabSelectedCreators : OnTabSelected {
    override var onTabSelectedHasRun: Boolean = false

    override var onFirstTimeTabSelected: () -> Unit = {
        RsApplication.getAppBase().getHomeActivity()
        processCreatorShopsFragment()
    }

    override var trackingInfo: TrackingInfo = TrackingInfo(
        "/page/creators",
        "creator-shops",
        "creator-shops",
        "creators"
    )

    private fun processCreatorShopsFragment() {
    }
}
