package com.cyrorio.liketoknowit.publishers.followers.api.request

import com.google.gson.annotations.SerializedName

/**
 * Body of a follow request.
 */
data class FollowersRequestData(
    @SerializedName("follows") val follows: List<ProfileFollowed>,
)
