/*
 * Holds one post as decoded by Gson, where the serialized names and alternates let differently
 * keyed payloads fill the same fields. An instance is filled by the constructor, by a member
 * fromKtor overload that overwrites this object in place and returns it, or by the companion
 * fromKtor, which builds a new one through a JSON round trip. heroImage is delegated to
 * MirrorAsState with a getter and setter over _heroImage, so both names read and write one stored
 * string. Fields marked Transient are skipped by both Java serialization and Gson.
 */
package com.cyrorio.liketoknowit.discover.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.MirrorAsState
import com.cyrorio.liketoknowit.publishers.model.Publisher
import common.extensions.KotlinExtensions.nullIfBlank
import common.format
import models.PostMention
import models.PostV3
import java.io.Serializable

@Suppress("DEPRECATION")
class Ltk : Serializable {

    @JvmField
    @SerializedName("id")
    var id: String

    @JvmField
    @SerializedName("hash")
    var hash: String?

    @JvmField
    @SerializedName("profile_id")
    var publisherId: String?

    @JvmField
    @SerializedName("caption")
    var caption: String?

    @JvmField
    @SerializedName("title")
    var title: String?

    @JvmField
    @SerializedName("hero_image")
    var _heroImage: String?
    @delegate:Transient
    var heroImage: String? by MirrorAsState({ _heroImage }, { _heroImage = it })

    /**
     * Gson uses the no-argument constructor when one exists, so a payload without this key leaves
     * the constructor default of 0.
     */
    @JvmField
    @SerializedName("hero_image_height")
    var heroImageHeight: Int

    @JvmField
    @SerializedName("hero_image_width")
    var heroImageWidth: Int

    @JvmField
    @SerializedName("share_url")
    var shareUrl: String?

    @JvmField
    @SerializedName("status")
    var status: String?

    @JvmField
    @SerializedName("date_published", alternate = ["published_at"])
    var datePublished: String?

    @JvmField
    @SerializedName("product_ids", alternate = ["post_product_ids"])
    var productIds: List<String>?

    @JvmField
    @SerializedName("video_media_id")
    var videoMediaId: String?

    @SerializedName("advertiser_parent_id")
    var advertiserParentId: String? = null

    /**
     * The alternate also accepts the camelCase key, so payloads using either spelling land here.
     */
    @SerializedName("location_display_name", alternate = ["locationDisplayName"])
    var locationDisplayName: String? = null

    /**
     * None of these four lists is a constructor parameter; of the fromKtor overloads shown, only
     * the PostV3 one fills them, and it turns an empty result into null.
     */
    @SerializedName("media_object_ids")
    var mediaObjectIds: List<String>? = null

    @SerializedName("mention_ids")
    var mentionIds: List<String>? = null

    @SerializedName("mentions")
    var mentions: List<PostMention>? = null

    @SerializedName("cover_photo_ids")
    var coverPhotoIds: List<String>? = null

    /**
     * The value comes from either cached_at or updated_at, whichever key the payload carries.
     */
    @JvmField
    @SerializedName("cached_at", alternate = ["updated_at"])
    var cachedAt: String?

    @Transient
    var products = mutableListOf<Product>()

    /**
     * Starts null on every construction and is never restored by Gson or Java deserialization.
     */
    @Transient
    var publisher: Publisher? = null

    /**
     * Leaves location, media objects, mentions and cover photos at null and products at an empty
     * list.
     */
    constructor(
        id: String = "",
        hash: String? = null,
        publisherId: String? = null,
        caption: String? = null,
        title: String? = null,
        _heroImage: String? = null,
        heroImageHeight: Int = 0,
        heroImageWidth: Int = 0,
        shareUrl: String? = null,
        status: String? = null,
        datePublished: String? = null,
        productIds: List<String>? = null,
        videoMediaId: String? = null,
        cachedAt: String? = null,
        advertiserParentId: String? = null
    ) {
        this.id = id
        this.hash = hash
        this.publisherId = publisherId
        this.caption = caption
        this.title = title
        this._heroImage = _heroImage
        this.heroImageHeight = heroImageHeight
        this.heroImageWidth = heroImageWidth
        this.shareUrl = shareUrl
        this.status = status
        this.datePublished = datePublished
        this.productIds = productIds
        this.videoMediaId = videoMediaId
        this.cachedAt = cachedAt
        this.advertiserParentId = advertiserParentId
    }

    // Parameterless constructor with all defaults
    constructor() : this("")

    // Equality is based on the id only
    override fun equals(other: Any?): Boolean = (other as? Ltk)?.let { item ->
        id.eq(item.id)
    } ?: false

    /**
     * Compares the content fields of two posts, unlike [equals] which compares the ids only.
     *
     * @param other The Ltk to compare with this one
     * @return if all compared fields are equivalent
     */
    infix fun deepEquals(other: Ltk): Boolean {
        // Product ids are joined with the default ", " separator, so ["a","b"] becomes "a, b";
        // order matters, and a null list and an empty list both become "" and compare equal.
        // publisherId, cachedAt and the other unlisted fields are not compared.
        return this.id.eq(other.id, true) &&
                this.hash.eq(other.hash, true) &&
                this.caption.eq(other.caption, true) &&
                this.title.eq(other.title, true) &&
                this.heroImage.eq(other.heroImage, true) &&
                this.heroImageHeight == other.heroImageHeight &&
                this.heroImageWidth == other.heroImageWidth &&
                this.shareUrl.eq(other.shareUrl, true) &&
                this.status.eq(other.status, true) &&
                this.datePublished.eq(other.datePublished, true) &&
                (this.productIds?.joinToString { it } ?: "").eq(other.productIds?.joinToString { it } ?: "") &&
                this.videoMediaId.eq(other.videoMediaId, true)
    }

    /**
     * Hashes the id only, ignoring case, so that it agrees with [equals].
     */
    override fun hashCode(): Int {
        return id.lowercase().hashCode()
    }

    /**
     * Blank or missing source strings become "" rather than null, except videoMediaId, which
     * becomes null when blank. Fields not copied here, such as title, keep whatever this instance
     * already held.
     */
    fun fromKtor(ltk: models.Ltk) = apply {
        id = ltk.id
        _heroImage = ltk.heroImage ?: ""
        caption = ltk.caption ?: ""
        hash = ltk.hash ?: ""
        productIds = ltk.productIds ?: emptyList()
        datePublished = ltk.datePublished ?: ""
        heroImageHeight = ltk.heroImageHeight
        heroImageWidth = ltk.heroImageWidth
        publisherId = ltk.publisherId ?: ""
        shareUrl = ltk.shareUrl ?: ""
        status = ltk.status ?: ""
        videoMediaId = ltk.videoMediaId?.nullIfBlank()
    }

    /**
     * Unlike the member overloads, this builds a new Ltk by writing the source as JSON with the
     * shared serialization format and decoding it with Gson. The JSON names of the source must
     * therefore match the serialized names here.
     */
    companion object {
        // Converts via a JSON round trip
        fun fromKtor(ltk: models.Ltk): Ltk = Gson().fromJson(format.encodeToString(models.Ltk.serializer(), ltk), Ltk::class.java)

        /**
         * Returns the first media object whose id matches ignoring case, or null when the list is
         * null or nothing matches.
         */
        fun findMediaObject(mediaObjects: List<MediaObject>?, mediaId: String?) : MediaObject? {
            return mediaObjects?.find { it.id.equals(mediaId, true) }
        }
    }

    /**
     * Hero dimensions come from the first media object of type "picture", so a post with no
     * picture gets 0 by 0; the video id comes from the first object of type "video".
     */
    fun fromKtor(postV3 : PostV3) = apply {
        val picture = postV3.mediaObjects.firstOrNull { it.type == "picture" }
        val movie = postV3.mediaObjects.firstOrNull { it.type == "video" }
        id = postV3.id
        _heroImage = postV3.heroImage ?: ""
        caption = postV3.caption ?: ""
        hash = postV3.hash ?: ""
        productIds = postV3.postProductIds ?: emptyList()
        datePublished = postV3.publishedAt ?: ""
        heroImageHeight = picture?.typeProperties?.height ?: 0
        heroImageWidth = picture?.typeProperties?.width ?: 0
        // Unlike the neighbouring fields, profileId is copied without a "" fallback.
        publisherId = postV3.profileId
        shareUrl = postV3.shareUrl ?: ""
        status = postV3.state ?: ""
        videoMediaId = movie?.id?.let { it.nullIfBlank() }
        // Blank entries are dropped and the empty result is turned into null, so ["", "m1"] gives
        // ["m1"] and [" "] gives null, the same as an absent list.
        mediaObjectIds = postV3.mediaObjectIds?.filterNot { it.isNullOrBlank() }?.filterNotNull()?.takeIf { it.isNotEmpty() }
        locationDisplayName = postV3.location
        // only mentions with a profile id are kept
        mentionIds = postV3.mentionIds?.filterNot { it.isNullOrBlank() }?.filterNotNull()?.takeIf { it.isNotEmpty() }
        // A non-empty mentions list is preferred over mentionsPayload, and an empty list is used
        // if neither is present. Mentions without a profile id are then dropped, and if none
        // remain the field is null.
        mentions = (postV3.mentions.takeUnless { it.isEmpty() }
            ?: postV3.mentionsPayload
            ?: emptyList())
            .filter { !it.profileId.isNullOrBlank() }
            .takeUnless { it.isEmpty() }
        // Cover photo ids follow the same rule as media object ids: blank entries are dropped, and
        // an empty result becomes null.
        coverPhotoIds = postV3.coverPhotoIds?.filterNot { it.isNullOrBlank() }?.filterNotNull()?.takeIf { it.isNotEmpty() }
    }

    /** The post's id, under the name the post and search code read it by. */
    val ltkId: String
        get() = id
}
