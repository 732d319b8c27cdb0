/*
 * Describes the Discover tab for tab selection: tracking info built from the "discover" constant,
 * an empty first-selection callback, and selection hooks that only call the interface defaults.
 */
package com.cyrorio.liketoknowit.compose.navigation.ontabselected

import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.interfaces.OnTabSelected

object OnTabSelectedV2Discover: OnTabSelected {
    private const val TRACKING_INCREMENT = "discover"
    /**
     * Public alias of the private constant, so code outside this object can read the Discover view
     * name.
     */
    const val TRACKING_VIEW_NAME = TRACKING_INCREMENT
    override var onTabSelectedHasRun: Boolean = false
    override var onFirstTimeTabSelected: () -> Unit = {
    }
    /**
     * The fourth and sixth arguments append "-ios-parity", giving "discover-ios-parity" and
     * "/page/discover-ios-parity"; the fifth is an empty map.
     */
    override var trackingInfo = TrackingInfo(
        "/page/discover",
        TRACKING_INCREMENT,
        TRACKING_INCREMENT,
        "$TRACKING_INCREMENT-ios-parity",
        emptyMap(),
        "/page/$TRACKING_INCREMENT-ios-parity",
    )

    override fun onEveryTimeTabSelected() {
        super.onEveryTimeTabSelected()
    }

    override fun onTabSelected() {
        super.onTabSelected()
    }

}
