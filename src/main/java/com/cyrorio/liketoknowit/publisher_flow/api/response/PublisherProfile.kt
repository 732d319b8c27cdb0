/*
 * Models a creator profile as read from and sent to the creator APIs, with two ways to move its
 * data. copy overwrites this mutable instance field by field from another profile. copyToProfile
 * converts it to the consumer-side ProfileLegacy, dropping the upload URLs, the mime types and the
 * searchable flag, and turning a missing account id into 0. aboutYou is another name for bio, so
 * both always hold the same value.
 */
package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A creator profile as the creator tools read and write it. [aboutYou] is the profile's bio; the
 * two mime types are sent when a new avatar or background image is to be uploaded, and the
 * server then answers with the upload URLs.
 */
data class PublisherProfile(
    @SerializedName("id") var id: String? = null,
    @SerializedName("display_name") var displayName: String? = null,
    @SerializedName("instagram_name") var instagramName: String? = null,
    @SerializedName("blog_name") var blogName: String? = null,
    @SerializedName("blog_url") var blogUrl: String? = null,
    @SerializedName("full_name") var fullName: String? = null,
    @SerializedName("rs_account_id") var rsAccountId: Int? = null,
    @SerializedName("avatar_url") var avatarUrl: String? = null,
    @SerializedName("avatar_upload_url") var avatarUploadUrl: String? = null,
    @SerializedName("searchable") var searchable: Boolean? = null,
    @SerializedName("bio") var bio: String? = null,
    @SerializedName("bg_image_url") var bgImageUrl: String? = null,
    @SerializedName("bg_upload_url") var bgUploadUrl: String? = null,
    @SerializedName("image_mime_type") var avatarMimeType: String? = null,
    @SerializedName("bg_image_mime_type") var bgMimeType: String? = null
) : Serializable {

    /**
     * Has no backing field, so only bio is written to and read from JSON.
     */
    var aboutYou: String?
        get() = bio
        set(value) {
            bio = value
        }

    /**
     * Overwrites this instance with the values of [profile] and returns it.
     */
    fun copy(profile: PublisherProfile?): PublisherProfile {
        // Every field is assigned, so a null profile clears all of them. This overload sits beside
        // the data class's generated copy but, unlike it, changes and returns this instance
        // instead of building a new one.
        id = profile?.id
        displayName = profile?.displayName
        instagramName = profile?.instagramName
        blogName = profile?.blogName
        blogUrl = profile?.blogUrl
        fullName = profile?.fullName
        rsAccountId = profile?.rsAccountId
        avatarUrl = profile?.avatarUrl
        avatarUploadUrl = profile?.avatarUploadUrl
        searchable = profile?.searchable
        bio = profile?.bio
        bgImageUrl = profile?.bgImageUrl
        bgUploadUrl = profile?.bgUploadUrl
        avatarMimeType = profile?.avatarMimeType
        bgMimeType = profile?.bgMimeType
        return this
    }

    /** This profile as the consumer side shows a creator (a missing id becomes ""). */
    fun copyToProfile(): ProfileLegacy = ProfileLegacy(
        id = id ?: "",
        avatarUrl = avatarUrl,
        blogName = blogName,
        blogUrl = blogUrl,
        displayName = displayName,
        fullName = fullName,
        instagramName = instagramName,
        rsAccountId = rsAccountId ?: 0,
        bio = bio,
        bgImageUrl = bgImageUrl,
    )
}
