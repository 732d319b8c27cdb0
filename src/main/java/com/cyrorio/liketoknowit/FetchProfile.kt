/*
 * Creates a new Profile and fetches the publisher's viewer profile, passing the account id and
 * publisher id as strings, the VIEWER cache type and the network-cache flag.
 */
package com.cyrorio.liketoknowit

import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile
import memorycache.MemoryCacheType
import models.Profile

/**
 * Fetches the viewer profile of the given publisher.
 */
suspend fun fetchProfile(lastPublisher: PublisherProfile) {
    val profile = Profile()
    profile.fetchProfile(
        lastPublisher.rsAccountId.toString(),
        lastPublisher.id.toString(),
        MemoryCacheType.VIEWER,
        true,
        true,
        false,
        IsFeatureFlag.useNetworkCache(),
    )
}
