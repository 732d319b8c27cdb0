/*
 * Holds the token endpoint reply in Gson-filled fields and derives the Authorization header value
 * from the token type and the access token.
 */
package com.cyrorio.liketoknowit.account

import com.google.gson.annotations.SerializedName

/**
 * The tokens of a signed-in user, as the token endpoint returns them (OAuth 2 field names). The
 * times are milliseconds: [expiresIn] the remaining lifetime, [accessTokenExpirationTime] the
 * absolute expiry.
 */
class AuthToken(
    @SerializedName("token_type") var type: String? = null,
    @SerializedName("expires_in") var expiresIn: Long = 0,
    @SerializedName("access_token_expiration_time") var accessTokenExpirationTime: Long = 0,
    @SerializedName("refresh_token") var refreshToken: String? = null,
    @SerializedName("id_token") var id: String? = null,
    @SerializedName("access_token") var accessToken: String? = null,
    @SerializedName("scope") var scope: String? = null
) {
    /** 1 when the token was handed over by an impersonation link (User.impersonate). */
    @SerializedName("impersonation")
    var impersonation: Int = 0

    /** The Authorization header value: "<type> <access token>". */
    val authorization: String
        get() = "${type?.takeIf { it.isNotBlank() } ?: BEARER} ${accessToken.orEmpty()}"

    /**
     * Worked example: with type null or blank and access token "abc", authorization gives "Bearer
     * abc"; with type "bearer" it gives "bearer abc", because a non-blank type is kept as sent.
     */
    companion object {
        /**
         * The fallback scheme, used when token_type is null or blank.
         */
        const val BEARER = "Bearer"
    }
}
