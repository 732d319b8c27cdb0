/*
 * Holds the fixed tracking names for the friends screen, all built from one constant.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo

object ConsumerFriendsScreenInfo {
    const val trackingName = "ConsumerFriendsScreen"
    /**
     * Only the navigation name gets a prefix, giving "/page/ConsumerFriendsScreen".
     */
    val trackingInfo = TrackingInfo(
        trackNavigationName = "/page/${trackingName}",
        viewTrackingName = trackingName,
        incrementPropertyName = trackingName,
        logNavigationEventName = trackingName,
    )
}
