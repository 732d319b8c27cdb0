package com.cyrorio.liketoknowit.account

import com.google.gson.annotations.SerializedName

/**
 * A social account linked to the user (UserInfoDelta.UserInfo.associations), e.g. Instagram.
 */
class Association(
    @SerializedName("provider") var provider: String? = null,
    @SerializedName("user_id") var userId: Long = 0L,
    @SerializedName("access_token") var accessToken: String? = null,
    @SerializedName("username") var username: String? = null
)
