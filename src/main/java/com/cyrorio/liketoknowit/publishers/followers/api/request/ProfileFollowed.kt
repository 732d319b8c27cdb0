package com.cyrorio.liketoknowit.publishers.followers.api.request

import com.google.gson.annotations.SerializedName

/**
 * One profile to follow in a follow request.
 */
data class ProfileFollowed(
    @SerializedName("profile_id") val profileId: String,
    @SerializedName("follow_type") val followType: String,
)
