/*
 * All four tracking names derive from one constant; the navigation name becomes
 * "/page/ConsumerAddFriendsScreen".
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo

/** Tracking of the ConsumerAddFriendsScreen navigation key, in the form of [ConsumerFriendsScreenInfo]. */
object ConsumerAddFriendsScreenInfo {
    const val trackingName = "ConsumerAddFriendsScreen"
    val trackingInfo = TrackingInfo(
        trackNavigationName = "/page/${trackingName}",
        viewTrackingName = trackingName,
        incrementPropertyName = trackingName,
        logNavigationEventName = trackingName,
    )
}
