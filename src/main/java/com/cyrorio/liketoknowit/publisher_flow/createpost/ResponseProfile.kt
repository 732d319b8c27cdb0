/*
 * Holds a profile record decoded from JSON, where each Gson @SerializedName annotation maps a
 * snake_case key such as avatar_url onto a camelCase property.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var that defaults to null, so a key missing from the payload stays
 * null instead of failing. Implementing java.io.Serializable lets instances go through Java object
 * serialization.
 */
@kotlinx.serialization.Serializable
data class ResponseProfile(
	@SerializedName("avatar_upload_url")
	var avatarUploadUrl: String? = null,
	@SerializedName("avatar_url")
	var avatarUrl: String? = null,
	@SerializedName("bg_image_url")
	var bgImageUrl: String? = null,
	@SerializedName("bg_upload_url")
	var bgUploadUrl: String? = null,
	@SerializedName("bio")
	var bio: String? = null,
	@SerializedName("blog_name")
	var blogName: String? = null,
	@SerializedName("blog_url")
	var blogUrl: String? = null,
	@SerializedName("classification")
	var classification: Classification? = null,
	@SerializedName("display_name")
	var displayName: String? = null,
	@SerializedName("full_name")
	var fullName: String? = null,
	@SerializedName("id")
	var id: String? = null,
	@SerializedName("instagram_name")
	var instagramName: String? = null,
	@SerializedName("rs_account_id")
	var rsAccountId: Int? = null,
	@SerializedName("searchable")
	var searchable: Boolean? = null
) :
	java.io.Serializable
