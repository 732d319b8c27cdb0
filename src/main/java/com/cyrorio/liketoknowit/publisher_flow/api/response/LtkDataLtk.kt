/*
 * Holds a Gson-mapped post record and converts it to and from other post models. The three
 * toLtkDataLtk overloads fill the receiver in place from a discover Ltk, a CreatorPostResponse or
 * a models.Ltk, then return it so calls can chain; fields an overload does not set keep their
 * earlier values. toPostV3 and toLtkWithPublisher build new objects instead. Several nested
 * conversions serialize a value with GsonRs.gsonRs and parse it into another class, so they depend
 * on both classes sharing JSON field names.
 */
package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.MediaObject
import com.cyrorio.liketoknowit.publisher_flow.model.IPublisherProduct
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.GsonRs
import common.extensions.KotlinExtensions.nullIfBlank
import java.io.Serializable
import models.CreatorPostResponse
import models.PostV3
import models.Product
import models.Profile

/**
 * Every field is a nullable var defaulting to null, so any key missing from the JSON stays null.
 * Java serialization of this Serializable class also needs each nested field type to be
 * serializable.
 */
data class LtkDataLtk(
        @SerializedName("id") var id: String? = null,
        @SerializedName("hash") var hash: String? = null,
        @SerializedName("status") var status: String? = null,
        @SerializedName("title") var title: String? = null,
        @SerializedName("caption") var caption: String? = null,
        @SerializedName("profile") var profile: LtkProfile? = null,
        @SerializedName("date") var date: LtkDate? = null,
        @SerializedName("products") var products: List<LtkProduct>? = null,
        @SerializedName("syndications") var syndications: List<LtkSyndication>? = null,
        @SerializedName("urban_airship_schedule_url") var urbanAirshipScheduleUrl: String? = null,
        @SerializedName("share_url") var shareUrl: String? = null,
        @SerializedName("is_ltk") var isLtk: Boolean? = null,
        @SerializedName("is_reposted") var isReposted: Boolean? = null,
        @SerializedName("hero_image") var heroImage: String? = null,
        @SerializedName("hero_image_data") var heroImageData: LtkHeroImageData? = null,
        @SerializedName("instagram_user_id") var instagramUserId: String? = null,
        @SerializedName("video_media_id") var videoMediaId: String? = null, // TODO this is a link to cdn data.  Better name?
        @SerializedName("media_object") var mediaObject: MediaObject? = null
) : Serializable {

    /**
     * Replaces products with one LtkProduct per model and passes the zero-based index as its
     * position; an empty input gives an empty list, not null.
     */
    fun products(list: List<IPublisherProduct>) {
        this.products = list.mapIndexed { position, model -> LtkProduct().copy(model, position) }
    }

    /**
     * Null-safe read used when callers need a list even if products was never set.
     */
    fun products(): List<LtkProduct> = products ?: emptyList()

    /**
     * Missing hash, caption, heroImage, shareUrl and status become "", while id and title may stay
     * null. Date is rebuilt holding only published, so any created, scheduled or updated values
     * are discarded.
     */
    fun toLtkDataLtk(ltk: Ltk) = apply {
        this.id = ltk.id
        this.hash = ltk.hash ?: ""
        this.caption = ltk.caption ?: ""
        this.title = ltk.title
        this.heroImage = ltk.heroImage ?: ""
        this.shareUrl = ltk.shareUrl ?: ""
        this.status = ltk.status ?: ""
        this.date = LtkDate().also {
            it.published = ltk.datePublished
        }
        this.videoMediaId = ltk.videoMediaId.nullIfBlank()
        profile = LtkProfile(id = ltk.publisherId)
        // Null productIds leave products null; each id string is wrapped in its own LtkProductId.
        products = ltk.productIds?.map { ltkProductId -> LtkProduct(id = LtkProductId(id = ltkProductId))}
    }

    fun toPostV3(mediaObjects: List<MediaObject>): PostV3 {
        val post = PostV3()
        post.id = id ?: ""
        post.hash = hash ?: ""
        post.caption = caption ?: ""
        post.title = title
        post.heroImage = heroImage ?: ""
        post.shareUrl = shareUrl ?: ""
        post.state = status ?: ""
        post.publishedAt = date?.published
        post.createdAt = date?.created
        post.scheduledAt = date?.scheduled
        post.updatedAt = date?.updated
        // The JSON round trip maps the discover MediaObject onto models.MediaObject by field name,
        // and mapNotNull skips entries that parse to null.
        post.mediaObjects.addAll(mediaObjects.mapNotNull { mediaObject -> GsonRs.gsonRs.fromJson(GsonRs.gsonRs.toJson(mediaObject), models.MediaObject::class.java) }.toMutableList())
        // A null profile serializes to "null", which Gson parses back to null.
        post.profile = GsonRs.gsonRs.fromJson(GsonRs.gsonRs.toJson(profile), Profile::class.java)
        post.products.addAll(
                products?.map { ltkProduct -> GsonRs.gsonRs.fromJson(GsonRs.gsonRs.toJson(ltkProduct), Product::class.java) }?.toMutableList()
                        ?: mutableListOf()
        )
        return post
    }

    fun toLtkDataLtk(post: CreatorPostResponse) = apply {
        id = post.post?.id
        caption = post.post?.caption ?: ""
        title = post.post?.title
        shareUrl = post.post?.shareUrl ?: ""
        status = post.post?.state ?: ""
        date = LtkDate().also {
            it.published = post.post?.publishedAt
        }
        // Null postProducts leave products null; each entry's index becomes its position.
        products = post.postProducts?.mapIndexed { index, postProduct -> LtkProduct().toKtor(from = post, pos = index) }
        // Only the first profile is used; an empty or null list passes null to copy.
        profile = LtkProfile().copy(post.profiles?.getOrNull(0))
        // TODO check method getHeroImage to see if need to look something else
        heroImage = getHeroImage(post)
        // check mediaObjects for a video first (we take the first match)
        var mediaObject = post.mediaObjects?.firstOrNull { it.type == "video" && it.mediaCdnUrl != null }
        // When no video is found, videoMediaId keeps whatever value it already had.
        if (mediaObject != null) {
            videoMediaId = mediaObject.mediaCdnUrl
        } else {
            // if no video exists, take the first picture that is not one of the products' media objects
            val allPostProductMediaIds = post.postProducts?.flatMap { it.mediaObjectIds ?: listOf() }
            // Example: pictures with ids 1 and 2, where a product lists media id 1, gives picture
            // 2. With null postProducts, the first picture is taken.
            mediaObject = post.mediaObjects?.firstOrNull { it.type == "picture" && (allPostProductMediaIds == null || !allPostProductMediaIds.contains(it.id)) }
        }
        mediaObject?.let {
            this@LtkDataLtk.mediaObject = GsonRs.gsonRs.fromJson(it.toJsonString(), MediaObject::class.java)
        }
    }

    /**
     * Unlike the discover Ltk overload, nulls are copied as they are and a blank videoMediaId is
     * kept.
     */
    fun toLtkDataLtk(ltk: models.Ltk) = apply {
        this.id = ltk.id
        this.hash = ltk.hash
        this.caption = ltk.caption
        this.title = ltk.title
        this.heroImage = ltk.heroImage
        this.shareUrl = ltk.shareUrl
        this.status = ltk.status
        this.date = LtkDate().also {
            it.published = ltk.datePublished
        }
        this.videoMediaId = ltk.videoMediaId
        this.products = ltk.productIds?.map { ltkProductId -> LtkProduct(id = LtkProductId(ltkProductId))}
        profile = LtkProfile(id = ltk.publisherId)
    }

    /**
     * Each product id comes from a non-blank ltkProductId, otherwise from the nested id, otherwise
     * "". The publisher carries only the profile id, or "" when there is no profile.
     */
    fun toLtkWithPublisher(mediaObjects: List<MediaObject>?) = LtkWithPublisher().also { input ->
        input.ltk = Ltk(
                id = this.id ?: "",
                hash = this.hash,
                publisherId = this.profile?.id,
                caption = this.caption,
                _heroImage = this.heroImage,
                shareUrl = this.shareUrl,
                status = this.status,
                videoMediaId = this.videoMediaId?.nullIfBlank(),
                productIds = this.products?.map { ltkProduct -> ltkProduct.ltkProductId.nullIfBlank() ?: ltkProduct.id?.id ?: "" }
        )
        val publisher = Publisher(profile = ProfileLegacy())
        publisher.profile.id = this.profile?.id ?: ""
        input.mediaObjects = mediaObjects
        input.publisher = publisher
    }
}
