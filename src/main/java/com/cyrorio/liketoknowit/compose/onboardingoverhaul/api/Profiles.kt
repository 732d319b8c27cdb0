/*
 * Maps an API profile record, with field names bound to the JSON keys through Gson annotations and
 * every field optional. toPublisher turns it into a Publisher that wraps a ProfileLegacy. Missing
 * ids and account ids get default values, and the featured post and intro video are then copied
 * onto the publisher.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.api

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher

data class Profiles(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("avatar_url")
    var avatarUrl: String? = null,
    @SerializedName("intro_video_url")
    var introVideoUrl: String? = null,
    @SerializedName("featured_post_id")
    var featuredPostId: String? = null,
    @SerializedName("display_name")
    var displayName: String? = null,
    @SerializedName("full_name")
    var fullName: String? = null,
    @SerializedName("instagram_name")
    var instagramName: String? = null,
    @SerializedName("blog_name")
    var blogName: String? = null,
    @SerializedName("blog_url")
    var blogUrl: String? = null,
    @SerializedName("rs_account_id")
    var rsAccountId: Int? = null,
    @SerializedName("searchable")
    var searchable: Boolean? = null,
) {
    /**
     * Builds a new Publisher on every read, so edits to the returned object never reach this
     * Profiles.
     */
    val toPublisher: Publisher
        get() {
            val createPublisher = Publisher(
                ProfileLegacy(
                    id = id.orEmpty(),
                    avatarUrl = avatarUrl,
                    blogName = blogName,
                    blogUrl = blogUrl,
                    displayName = displayName,
                    fullName = fullName,
                    instagramName = instagramName,
                    rsAccountId = rsAccountId ?: 0
                )
            ).apply {
                // Inside apply, `this` is the Publisher, so the source must be qualified with
                // this@Profiles or the publisher's own field would be assigned to itself.
                this.featuredPostId = this@Profiles.featuredPostId
                this.introVideoUrl = this@Profiles.introVideoUrl
            }
            return createPublisher
        }
}
