package com.cyrorio.liketoknowit.likes.api

import com.google.gson.annotations.SerializedName

/**
 * Body that starts importing the Instagram likes of a user.
 */
class LikesImportRequest(
    @field:SerializedName("instagram_token") val instagramToken: String?,
    @field:SerializedName("instagram_user_id") val instagramUserId: Long,
)
