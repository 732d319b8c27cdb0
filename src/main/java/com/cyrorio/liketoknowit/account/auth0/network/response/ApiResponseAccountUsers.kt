package com.cyrorio.liketoknowit.account.auth0.network.response

import com.google.gson.annotations.SerializedName

/** The users of a creator account. */
class ApiResponseAccountUsers(
    @SerializedName("users") val mUsers: List<AccountUser>? = null
)
