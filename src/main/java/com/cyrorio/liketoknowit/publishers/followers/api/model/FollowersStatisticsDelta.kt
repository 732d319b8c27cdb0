/*
 * Gson target for a followers count; the number sits in the nested followers_statistics object
 * together with the id of the profile it belongs to.
 */
package com.cyrorio.liketoknowit.publishers.followers.api.model

import com.google.gson.annotations.SerializedName

/**
 * Answer of followers_statistics/: how many users follow one profile.
 */
class FollowersStatisticsDelta {
    @SerializedName("followers_statistics")
    var followersStatistics: FollowersStatistics? = null

    class FollowersStatistics(
        @SerializedName("followers_count") var followersCount: Int = 0,
        @SerializedName("profile_id") var profileId: String = "",
    )
}
