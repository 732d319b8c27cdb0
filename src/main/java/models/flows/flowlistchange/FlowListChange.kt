package models.flows.flowlistchange

import models.flows.followinglistflow.FollowingFollowerType

/**
 * One change of a followed / subscribed list: the profile, whether it was added or removed and,
 * for follows, the kind of follower.
 */
data class FlowListChange(
    val profileId: String,
    val changeType: FlowListChangeType,
    val followerType: FollowingFollowerType? = null,
)
