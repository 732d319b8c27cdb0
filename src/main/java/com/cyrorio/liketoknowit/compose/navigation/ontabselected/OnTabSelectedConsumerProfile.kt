/*
 * Defines the consumer profile ("you") tab's selection hooks as a singleton, with tracking info
 * whose last name field differs from the other two.
 */
package com.cyrorio.liketoknowit.compose.navigation.ontabselected

import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.navigation.ontabselected.interfaces.OnTabSelected

object OnTabSelectedConsumerProfile : OnTabSelected {
    override var onTabSelectedHasRun: Boolean = false

    /**
     * This tab does no first-selection work.
     */
    override var onFirstTimeTabSelected: () -> Unit = {  }

    override var trackingInfo: TrackingInfo = TrackingInfo(
        "/page/you",
        "you",
        "you",
        "consumer-profile-tab"
    )
}
