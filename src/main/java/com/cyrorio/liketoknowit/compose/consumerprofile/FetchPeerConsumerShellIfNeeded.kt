package com.cyrorio.liketoknowit.compose.consumerprofile

import api.brands.Brands
import common.CoroutineScope
import kotlinx.coroutines.launch
import models.brands.request.UserIdsRequest
import models.flows.followinglistflow.FollowingFollowerType
import models.flows.followinglistflow.FollowingListFlow
import timber.log.Timber

/**
 * Loads the peer's consumer profile and its followers, then applies the profile on the main scope.
 * The followers lookup prefers the resolved LTK profile id, then the peer publisher's consumer
 * profile uuid, then the given user id.
 */
internal suspend fun ConsumerProfileTabVM.fetchPeerConsumerShellIfNeeded(peerPublisherUserId: String) {
    try {
        val res = Brands
            .fetchConsumerProfiles(userIdsRequest = UserIdsRequest(listOf(peerPublisherUserId)), useCacheFeatureFlag = false)
            .data
        // Only the first returned profile is used; a null or empty response leaves profile null,
        // which is still passed on to the apply step.
        val profile = res?.consumerProfiles?.firstOrNull()
        val lookupId = profile
            ?.resolvedLtkProfileId()
            ?.takeIf { it.isNotBlank() }
            ?: peerPublisherForSurface
                ?.profile
                ?.consumerProfileUuid
                ?.takeIf { it.isNotBlank() }
            ?: peerPublisherUserId
        // A blank resolved id or blank uuid falls through to the next choice, so the lookup id is
        // never blank unless the user id itself is.
        FollowingListFlow.fetchFollowers(listOf(lookupId), followerType = FollowingFollowerType.CONSUMER)

        // The profile is applied on the main scope so state updates leave this suspend caller's
        // context.
        CoroutineScope.mainScope.launch {
            applyPeerShell(peerPublisherUserId, profile)
        }
    } catch (t: Exception) {
        // Any failure from either fetch is logged and the profile is not applied.
        Timber.e(t, "ConsumerProfileTabVM fetchPeerConsumerShellIfNeeded")
    }
}
