/*
 * Wraps a ProfileLegacy with optional follow, recommendation, featured post and intro video data,
 * and is Serializable as a whole. isFollowing reads the profile's followerFlow, not the follower
 * field, so the two can differ. follow and unfollow go through a FollowPublisherDelegate when one
 * is given, and otherwise through the profile's own FollowingListFlow calls.
 */
package com.cyrorio.liketoknowit.publishers.model

import com.cyrorio.liketoknowit.publishers.RecommendedProfileLegacy
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.followers.model.Follower
import java.io.Serializable

/**
 * A creator as the screens pass it around: the profile, the signed-in user's follow of it (null
 * when not followed) and, in recommendation lists, why it is recommended.
 */
class Publisher(@JvmField var profile: ProfileLegacy = ProfileLegacy()) : Serializable {

    @JvmField
    var follower: Follower? = null

    var recommendedProfile: RecommendedProfileLegacy? = null

    var featuredPostId: String? = null

    var introVideoUrl: String? = null

    /** Whether the user follows this creator now, as the following list knows it. */
    fun isFollowing(): Boolean = profile.followerFlow.isFollowing.value

    /** Follows this creator through [delegate], in its scope; without one, on the following list. */
    fun follow(delegate: FollowPublisherDelegate?) {
        // The delegate gets null as its second argument and its own lifecycle scope; without a
        // delegate only the following list changes, and follower is left as it is.
        if (delegate != null) delegate.followPublisher(this, null, delegate.getFollowLifeCycleScope()) else profile.follow()
    }

    /** Unfollows this creator through [delegate], in its scope; without one, on the following list. */
    fun unfollow(delegate: FollowPublisherDelegate?) {
        // Same choice as follow; the delegate runs in its own lifecycle scope.
        if (delegate != null) delegate.unfollowPublisher(this, null, delegate.getFollowLifeCycleScope()) else profile.unfollow()
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
