package com.cyrorio.liketoknowit.compose.onboardingoverhaul.api

import com.cyrorio.liketoknowit.discover.model.Ltk
import com.google.gson.annotations.SerializedName

/**
 * A post of the onboarding data; every field is nullable with a null default, so Gson can build it
 * when any JSON key is absent.
 */
data class Ltks(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("hash")
    var hash: String? = null,
    @SerializedName("profile_id")
    var profileId: String? = null,
    @SerializedName("caption")
    var caption: String? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("hero_image")
    var heroImage: String? = null,
    @SerializedName("hero_image_height")
    var heroImageHeight: Int? = null,
    @SerializedName("hero_image_width")
    var heroImageWidth: Int? = null,
    @SerializedName("share_url")
    var shareUrl: String? = null,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("date_published")
    var datePublished: String? = null,
    @SerializedName("product_ids")
    var productIds: List<String>? = null,
    @SerializedName("video_media_id")
    var videoMediaId: String? = null,
) {
    /**
     * Builds a new Ltk on each read; changes to the result never flow back into this object.
     */
    val toLtk: Ltk
        get() = Ltk(
            id = id.orEmpty(),
            hash = hash,
            publisherId = profileId,
            caption = caption,
            title = title,
            _heroImage = heroImage,
            heroImageHeight = heroImageHeight ?: 0,
            heroImageWidth = heroImageWidth ?: 0,
            shareUrl = shareUrl,
            status = status,
            datePublished = datePublished,
            productIds = productIds,
            videoMediaId = videoMediaId,
        )
}
