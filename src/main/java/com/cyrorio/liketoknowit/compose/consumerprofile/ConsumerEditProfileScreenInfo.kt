/*
 * Holds the tracking names for the edit-profile navigation key; the navigation path prefixes the
 * name with /page/, while the view, property and event names use it unchanged.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo

/** Tracking of the ConsumerEditProfileScreen navigation key, in the form of [ConsumerFriendsScreenInfo]. */
object ConsumerEditProfileScreenInfo {
    const val trackingName = "ConsumerEditProfileScreen"
    val trackingInfo = TrackingInfo(
        trackNavigationName = "/page/${trackingName}",
        viewTrackingName = trackingName,
        incrementPropertyName = trackingName,
        logNavigationEventName = trackingName,
    )
}
