/*
 * Loads a sample of up to three likers for a post, drops blocked entries, then fetches their full
 * profiles and publishes them in sample order to _postLikersProfiles. Any exception leaves the
 * previous value unchanged.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import api.brands.Brands
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import models.brands.request.UserIdsRequest
import models.brands.response.follows.ConsumerV1ConnectionsResponse
import models.brands.response.profiles.ConsumerProfile

private suspend fun LtkViewerScreenVM.fetchPostLikers(postId: String) {
    try {
        val pageRes = Brands.fetchPostLikesSampleV1(postId, limit = 3)
        val page = ConsumerV1ConnectionsResponse.parseConnectionPage(pageRes.data).filterBlocked()

        // Nodes without a usable id are skipped, so fewer than three ids can remain.
        val firstThreeIds = page.nodes
            .asSequence()
            .mapNotNull { likerId(it) }
            .take(3)
            .toList()
        // With no ids, the profile request is skipped and the old liker list stays.
        if (firstThreeIds.isEmpty()) return

        val profilesRes = Brands.fetchConsumerProfiles(UserIdsRequest(firstThreeIds), true)
        val profilesPayload = profilesRes.data?.filterBlocked()
        val profiles = profilesPayload?.consumerProfiles.orEmpty()
        // Each profile is indexed under both ids, lowercased, so either kind of liker id finds it;
        // on a shared key the later profile wins.
        val profilesById = buildMap {
            profiles.forEach { profile ->
                profile.profileId?.let { put(it.lowercase(), profile) }
                profile.userId?.let { put(it.lowercase(), profile) }
            }
        }
        // Ids with no matching profile are dropped, and order follows firstThreeIds.
        val orderedProfiles = firstThreeIds.mapNotNull { id -> profilesById[id.lowercase()] }
        _postLikersProfiles.value = orderedProfiles
    } catch (e: Exception) {
        // Failures are ignored.
    }
}

/**
 * Prefers the resolved profile id over userId, treating blank values as absent.
 */
private fun likerId(p: ConsumerProfile): String? =
    p.resolvedLtkProfileId()?.takeIf { it.isNotBlank() }
        ?: p.userId?.takeIf { it.isNotBlank() }
