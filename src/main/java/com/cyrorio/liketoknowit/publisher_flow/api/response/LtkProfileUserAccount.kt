package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The account of the user behind an LTK's profile.
 */
data class LtkProfileUserAccount(
    @SerializedName("display_name") var displayName: String? = null,
    @SerializedName("blog_url") var blogUrl: String? = null,
    @SerializedName("rs_account_id") var rsAccountId: Int? = null,
    @SerializedName("email_address") var emailAddress: String? = null
) : Serializable
