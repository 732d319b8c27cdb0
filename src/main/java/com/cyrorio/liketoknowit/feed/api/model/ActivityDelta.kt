/*
 * Gson model of a feed entry; each field stays null when the JSON lacks its key.
 */
package com.cyrorio.liketoknowit.feed.api.model

import com.google.gson.annotations.SerializedName

/**
 * One entry of the activity feed: a creator ([profileId]) posted the LTK [postId].
 */
class ActivityDelta {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("profile_id")
    var profileId: String? = null

    @SerializedName("post_id")
    var postId: String? = null
}
