/*
 * Holds the analytics names used when the peer consumer profile screen is navigated to or viewed.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo

/** Tracking of the PeerConsumerProfileScreen navigation key, in the form of [ConsumerFriendsScreenInfo]. */
object PeerConsumerProfileScreenInfo {
    const val trackingName = "PeerConsumerProfileScreen"
    /**
     * All four tracking fields use the same name, and only the navigation name gets a prefix,
     * giving "/page/PeerConsumerProfileScreen".
     */
    val trackingInfo = TrackingInfo(
        trackNavigationName = "/page/${trackingName}",
        viewTrackingName = trackingName,
        incrementPropertyName = trackingName,
        logNavigationEventName = trackingName,
    )
}
