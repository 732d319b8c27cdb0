/*
 * Gson target for how many profiles a user follows, read from the nested follows_statistics
 * object; only that inner object is Serializable, the wrapper is not.
 */
package com.cyrorio.liketoknowit.publishers.followers.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Answer of follows_statistics/: how many profiles one user follows.
 */
class FollowsStatisticsDelta {
    @SerializedName("follows_statistics")
    var followsStatistics: FollowsStatistics? = null

    class FollowsStatistics : Serializable {
        @SerializedName("followed_profiles_count")
        var followedProfilesCount: Int = 0
    }
}
