/*
 * Defines selection hooks for the favorites tab as a singleton. The first-selection callback gets
 * the home activity and then runs a local processing step. The tracking record uses "favorites"
 * for all three names under "/page/favorites".
 */
package com.cyrorio.liketoknowit.compose.navigation.ontabselected

import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.interfaces.OnTabSelected

object OnTabSelectedFavorites : OnTabSelected {
    override var onTabSelectedHasRun: Boolean = false

    override var onFirstTimeTabSelected: () -> Unit = {
        RsApplication.getAppBase().getHomeActivity()
        processFavoritesFragment()
    }

    override var trackingInfo: TrackingInfo = TrackingInfo(
        "/page/favorites",
        "favorites",
        "favorites",
        "favorites"
    )

    private fun processFavoritesFragment() {
    }
}
