/*
 * Builds the follower avatars for a brand. A follower sample is stripped of blocked entries and
 * reduced to user ids, and those ids are expanded into consumer profiles that are filtered again.
 */
package com.cyrorio.liketoknowit.compose.brands.viewmodels

import api.brands.Brands
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import models.brands.request.UserIdsRequest
import models.brands.response.profiles.ConsumerProfile

suspend fun loadAvatars(brandId: String): List<ConsumerProfile> {
    val avatarProfiles = mutableListOf<ConsumerProfile>()

    val sample = Brands.fetchBrandFollowerSample(brandId, useCacheFeatureFlag = false).data
    // Only nodes typed "user" give ids. A missing sample returns the empty list before any profile
    // request is made.
    val filterBlockedIds = sample?.filterBlocked()?.nodes?.mapNotNull {
        if (it?.type == "user") {
            it.id
        } else {
            null
        }
    } ?: return avatarProfiles

    val consumerProfiles = Brands.fetchConsumerProfiles(UserIdsRequest(filterBlockedIds), false)?.data
    consumerProfiles?.filterBlocked()?.consumerProfiles?.let {
        avatarProfiles.addAll(it)
    }

    return avatarProfiles
}
