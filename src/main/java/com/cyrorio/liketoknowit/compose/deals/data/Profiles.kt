/*
 * Gson model for one profile in a deals response, mapping snake_case JSON keys such as
 * display_name and avatar_url onto camelCase properties.
 */
package com.cyrorio.liketoknowit.compose.deals.data

import com.google.gson.annotations.SerializedName

/**
 * All text fields default to null and searchable defaults to false, so an instance built without
 * arguments carries no profile data; rsAccountId is the only numeric field.
 */
data class Profiles(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("display_name")
    var displayName: String? = null,
    @SerializedName("instagram_name")
    var instagramName: String? = null,
    @SerializedName("blog_name")
    var blogName: String? = null,
    @SerializedName("blog_url")
    var blogUrl: String? = null,
    @SerializedName("full_name")
    var fullName: String? = null,
    @SerializedName("rs_account_id")
    var rsAccountId: Int? = null,
    @SerializedName("avatar_url")
    var avatarUrl: String? = null,
    @SerializedName("avatar_upload_url")
    var avatarUploadUrl: String? = null,
    @SerializedName("searchable")
    var searchable: Boolean = false,
    @SerializedName("bio")
    var bio: String? = null,
    @SerializedName("bg_image_url")
    var bgImageUrl: String? = null,
    @SerializedName("bg_upload_url")
    var bgUploadUrl: String? = null
)
