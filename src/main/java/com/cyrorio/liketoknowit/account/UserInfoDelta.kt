/*
 * Every constructor parameter has a default, so Gson can build these classes without arguments,
 * and a field missing from the JSON keeps its default.
 */
package com.cyrorio.liketoknowit.account

import com.google.gson.annotations.SerializedName

/**
 * Response of GET /api/users/me/ on the auth server: {"user": {...}}.
 */
class UserInfoDelta(
    @SerializedName("user") var userInfo: UserInfo? = null
) {
    /**
     * A missing has_password reads as false, the same as an account without a password.
     */
    class UserInfo(
        @SerializedName("id") var userId: String? = null,
        @SerializedName("sub") var sub: String? = null,
        @SerializedName("email") var email: String? = null,
        @SerializedName("has_password") var hasPassword: Boolean = false,
        @SerializedName("associations") var associations: List<Association>? = null
    )
}
