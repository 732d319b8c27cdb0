/*
 * Gson target for a follow answer: the JSON "follows" array becomes the list of Follower rows that
 * were created.
 */
package com.cyrorio.liketoknowit.publishers.followers.api.model

import com.cyrorio.liketoknowit.publishers.followers.model.Follower
import com.google.gson.annotations.SerializedName

/**
 * Answer to a follow request: the follows that were created.
 */
class FollowResponse {
    @SerializedName("follows")
    var follows: List<Follower?>? = null
}
