/*
 * Describes the Search tab for tab selection: fixed tracking info, an empty first-selection
 * callback, and selection hooks that just call the OnTabSelected defaults.
 */
package com.cyrorio.liketoknowit.compose.navigation.ontabselected

import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.interfaces.OnTabSelected

object OnTabSelectedSearch : OnTabSelected {
    override var onTabSelectedHasRun: Boolean = false
    override var onFirstTimeTabSelected: () -> Unit = {
    }
    override var trackingInfo = TrackingInfo(
        "/page/search",
        "search",
        "search",
        "search"
    )

    override fun onEveryTimeTabSelected() {
        super.onEveryTimeTabSelected()
    }

    override fun onTabSelected() {
        super.onTabSelected()
    }
}
