package com.cyrorio.liketoknowit.account.auth0.network.response

import com.google.gson.annotations.SerializedName

/**
 * A user of a creator account (creator account service).
 */
class AccountUser(
    @SerializedName("id") val id: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("account_id") val accountId: String? = null,
    @SerializedName("access_level") val accessLevel: Int? = null,
    @SerializedName("needs_accept_terms") val needsAcceptTerms: Boolean? = null
)
