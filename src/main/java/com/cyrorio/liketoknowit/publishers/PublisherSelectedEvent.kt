/*
 * Bundles a selected publisher with navigation and display options into one immutable object;
 * @JvmField exposes each value to Java as a plain public final field with no getter.
 */
package com.cyrorio.liketoknowit.publishers

import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile
import com.cyrorio.liketoknowit.publishers.model.Publisher

/**
 * Defaults give a consumer view, pushed-to navigation, no referrer override, an empty source and
 * followers, and a freshly constructed PublisherProfile rather than null.
 */
class PublisherSelectedEvent(publisher: Publisher,
                                  source: String = "",
                                  navigationType: String = "pushed-to",
                                  referrerOverride: String? = null,
                                  viewMode: PublisherViewerFragment.ViewMode = PublisherViewerFragment.ViewMode.CONSUMER,
                                  followers: String = "",
                                  profile: PublisherProfile? = PublisherProfile(),
                                  openPeerConsumerProfileFromFollowedBy: Boolean = false) {
    @JvmField val publisher = publisher
    @JvmField val source = source
    @JvmField val navigationType = navigationType
    @JvmField val referrerOverride = referrerOverride
    @JvmField val viewMode = viewMode
    @JvmField val followers = followers
    @JvmField val profile =  profile
    @JvmField val openPeerConsumerProfileFromFollowedBy = openPeerConsumerProfileFromFollowedBy
}
