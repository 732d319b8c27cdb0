/*
 * Gson-only profile for recommendation answers, with no Room mapping and no follow state;
 * rs_account_id is read into accountId, which stays 0 when the key is missing.
 */
package com.cyrorio.liketoknowit.publishers.model

import com.google.gson.annotations.SerializedName

/**
 * A profile as the recommendations endpoint returns it (Gson).
 */
class Profile {
    @SerializedName("id")
    var id: String = ""

    @SerializedName("avatar_url")
    var avatarUrl: String? = null

    @SerializedName("blog_name")
    var blogName: String? = null

    @SerializedName("blog_url")
    var blogUrl: String? = null

    @SerializedName("display_name")
    var displayName: String? = null

    @SerializedName("full_name")
    var fullName: String? = null

    @SerializedName("instagram_name")
    var instagramName: String? = null

    @SerializedName("rs_account_id")
    var accountId: Int = 0
}
