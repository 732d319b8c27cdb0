/*
 * Gson target for an unfollow answer; the JSON "follows" array lands in followers, which stays
 * null when the key is absent.
 */
package com.cyrorio.liketoknowit.publishers.followers.api.model

import com.cyrorio.liketoknowit.publishers.followers.model.Follower
import com.google.gson.annotations.SerializedName

/**
 * Answer to an unfollow request.
 */
class FollowerDelta {
    @SerializedName("follows")
    var followers: List<Follower>? = null
}
