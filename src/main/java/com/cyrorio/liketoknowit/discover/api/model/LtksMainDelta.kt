/*
 * Holds one parsed feed or search response as flat, id-linked lists of posts (Ltk), profiles,
 * products, media objects, mentions and cover photos, and joins them into one LtkWithPublisher
 * view per post. Activities, posts and profiles are kept in private backing lists, and each read
 * passes them through ProfileBlocker.blockerFilter. The two getLtksWithPublisher variants resolve
 * each post's references through the protected lookup helpers against this delta's own lists. The
 * synchronous variant can fill product details later on the io scope. The callback variant builds
 * everything on the io scope and signals a countdown once per post. fromV3PostsResponse maps a V3
 * posts response into a fresh delta with the same shape.
 */
package com.cyrorio.liketoknowit.discover.api.model

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.compose.postcard.consumableLegacyMediaObjectsForStorytelling
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.MediaObject
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.feed.api.model.ActivityDelta
import com.cyrorio.liketoknowit.publishers.api.ApiResponseLtkId
import com.cyrorio.liketoknowit.publishers.blockprofile.ProfileBlocker
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.wishcollection.api.CountDownToRunWithTimeout
import com.cyrorio.liketoknowit.wishcollection.model.WithMeta

import common.CoroutineScope
import common.api.Api
import common.extensions.KotlinExtensions

import java.io.Serializable
import java.util.ArrayList
import java.util.Locale

import models.PostMention
import models.Products
import models.PostsV3Response
import models.TypeProperties

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import kotlinx.coroutines.launch

/**
 * Delta has the main collection of data in the results.
 */
open class LtksMainDelta : WithMeta(), KoinComponent {

    // Raw lists from the response; the public accessors return them with blocked profiles filtered out.
    @SerializedName("activities")
    private var _activities: MutableList<ActivityDelta>? = null
    /**
     * The alternate name lets Gson fill this list from either an "ltks" or a "posts" key.
     */
    @SerializedName("ltks", alternate = ["posts"])
    private var _ltks: MutableList<Ltk>? = null
    @SerializedName("profiles")
    private var _profiles: MutableList<ProfileLegacy>? = null

    /**
     * A pool shared by all posts; getCoverPhotosForIds picks entries from it by each post's
     * coverPhotoIds.
     */
    @SerializedName("cover_photos")
    var coverPhotos: List<CoverPhotoLite>? = null
    /**
     * A pool shared by all posts; mediaObjectsForLtk selects from it, and returns the whole pool
     * when a post names no media ids.
     */
    @SerializedName("media_objects")
    var mediaObjects: List<MediaObject>? = null
    @SerializedName("mentions")
    var mentions: List<PostMention>? = null
    /**
     * A pool that getProductsByIds searches by case-insensitive id, and that sortLtksByActivity
     * searches by exact id.
     */
    @SerializedName("products")
    var products: List<Product>? = null

    @SerializedName("ltk_search_results")
    var searchLtkIds: List<LtkId>? = null

    /**
     * Lazily injected through Koin; only the callback getLtksWithPublisher uses it, and only when
     * fetchProducts is true.
     */
    private val api: Api by inject()

    /**
     * Unlike the other lists, this one starts empty rather than null, so it stays non-null unless
     * deserialization assigns null.
     */
    @SerializedName("ltk_post_recommendations")
    var recommendationLtkIds: List<ApiResponseLtkId>? = emptyList()

    /**
     * Each read returns the stored activities after filtering by profileId, so blocking applies at
     * access time rather than at parse time.
     */
    var activities: List<ActivityDelta>?
        get() = _activities?.let {
            ProfileBlocker.blockerFilter(it) { item -> item.profileId }
        }
        set(value) {
            _activities = value?.toMutableList()
            // Reads back through the filtering getter
            activities
        }

    /**
     * Filtered by publisherId on read. The setter stores a mutable copy because sortLtksByActivity
     * clears and refills that same list in place.
     */
    var ltks: List<Ltk>?
        get() = _ltks?.let {
            ProfileBlocker.blockerFilter(it) { item -> item.publisherId }
        }
        set(value) {
            _ltks = value?.toMutableList()
            // Reads back through the filtering getter
            ltks
        }

    /** The ids of [ltks], in their order. */
    @get:JvmName("getLtkIdList")
    val ltkIds: List<String>
        get() = ltks?.map { it.id } ?: emptyList()

    /**
     * Filtered by the profile's own id, so getPublisherById and sortLtksByActivity can only match
     * profiles that pass the blocker.
     */
    var profiles: List<ProfileLegacy>?
        get() = _profiles?.let {
            ProfileBlocker.blockerFilter(it) { item -> item.id }
        }
        set(value) {
            _profiles = value?.toMutableList()
            // Reads back through the filtering getter
            profiles
        }

    /**
     * Lowercases the id of every post returned by ltks using the default locale, then reads ltks
     * again for the result.
     */
    val ltksWithLowerCaseIds: List<Ltk>? get() {
        ltks?.forEach { item -> item.id = item.id.lowercase(Locale.getDefault()) }
        return ltks
    }

    // Rebuilds the ltks list in the order of the activities
    fun sortLtksByActivity() {
        // Builds a new post order that follows the activities. For example, activities [a2, a1]
        // over posts [a1, a2] give [a2, a1]. An activity whose postId matches no post adds
        // nothing, and a post named by two activities is added twice.
        val sortedLtks = ArrayList<Ltk>()
        activities?.forEach { activity ->
            val currentLtks = _ltks ?: return@forEach
            // The search runs over the unfiltered _ltks and uses exact, case-sensitive id
            // equality.
            val ltk = currentLtks.firstOrNull { it.id == activity.postId }
            // Product ids that have no entry in the products pool are skipped.
            ltk?.productIds?.forEach { productId ->
                products?.firstOrNull { it.id == productId }?.let { ltk.products.add(it) }
            }
            val profile = profiles?.firstOrNull{it.id == activity.profileId}
            // An activity with no profileId passes an empty string.
            profile?.followerFlow?.updateProfileId(activity.profileId ?: "")
            profile?.let{ltk?.publisher = Publisher(it)}
            ltk?.let { sortedLtks.add(it) }
        }
        // The list object held in _ltks is cleared and refilled, not replaced. When _ltks is null,
        // nothing is stored.
        _ltks?.let { ltksListRef ->
            ltksListRef.clear()
            ltksListRef.addAll(sortedLtks)
            ProfileBlocker.blockerFilter(ltksListRef) { item -> item.publisherId }
        }
    }

    /**
     * Returns the joined list at once. With fetchProductDetails true, product details arrive later
     * on the io scope and change the returned objects after this method has returned.
     */
    open fun getLtksWithPublisher(fetchProductDetails: Boolean = true): List<LtkWithPublisher> {
        val ltkWithPublishers = ArrayList<LtkWithPublisher>()
        ltks?.forEach { ltk ->
            ltk.id = ltk.id.lowercase(Locale.getDefault())
            val ltkWithPublisher = LtkWithPublisher().apply {
                this.ltk = ltk
                // The publisher is found by case-insensitive publisherId; it is null when the
                // profile is absent or blocked.
                if (this.publisher == null) {
                    publisher = getPublisherById(ltk.publisherId)
                }
                products = getProductsByIds(ltk.productIds)
                mediaObjects = mediaObjectsForLtk(ltk)
                mentions = mentionsForLtk(ltk)
                coverPhotos = getCoverPhotosForIds(ltk.coverPhotoIds)
            }
            val existingLTK = ltkWithPublishers
                    .firstOrNull { it.ltk.publisherId == ltk.publisherId }

            ltkWithPublishers.add(ltkWithPublisher)
        }
        if (fetchProductDetails) {
            CoroutineScope.ioScope.launch {
                val productDetailIds = ArrayList<String>()
                ltkWithPublishers.forEach{
                    // Only entries flagged needsProductDetails contribute ids, and products with a
                    // null productDetailsId are dropped.
                    val ids =
                        it.products?.takeIf { _ -> it.needsProductDetails }
                            ?.mapNotNull { it.productDetailsId }
                            ?: emptyList()
                    productDetailIds.addAll(ids)
                }
                com.cyrorio.liketoknowit.discover.model.Product().fetchProductDetails(productDetailIds) {
                    ltkWithPublishers.forEach { ltkWithPublisher ->
                        ltkWithPublisher.products?.forEach { product ->
                            if (product.productDetails == null)
                                // Both sides are compared by stripped legacy id. Products that
                                // already have details keep them.
                                product.productDetails = it.firstOrNull {
                                    KotlinExtensions.getStrippedLegacyId(it.id) ==
                                            KotlinExtensions.getStrippedLegacyId(product.productDetailsId)
                                }
                        }
                    }
                }
            }
        }
        return ltkWithPublishers
    }

    /**
     * Builds the same joined view, but entirely on the io scope, and hands the list to runWhenDone
     * through the countdown.
     */
    open fun getLtksWithPublisher(
        fetchProducts: Boolean = false,
        runWhenDone: (ltksWithPublishers: List<LtkWithPublisher>) -> Unit
    ) {
        val ltkWithPublishers = ArrayList<LtkWithPublisher>()
        // The countdown is sized to the number of visible posts and is decremented once after each
        // post is added; runWhenDone receives the same list object being filled.
        val countDown = CountDownToRunWithTimeout (ltks?.size ?: 0) { runWhenDone(ltkWithPublishers) }

        CoroutineScope.ioScope.launch {
            ltks?.forEach { ltk ->
                ltk.id = ltk.id.lowercase(Locale.getDefault())
                val ltkWithPublisher = LtkWithPublisher().apply {
                    this.ltk = ltk
                     publisher = getPublisherById(ltk.publisherId)
                    if (fetchProducts) {
                        val products = Products()
                        // The post's products are fetched from the API and parsed from the
                        // returned JSON string, replacing the pool lookup. A post without
                        // productIds sends an empty list.
                        products.fromJsonString(api.product.fetchProductsByIds(ltk.productIds ?: emptyList(), true) as String)
                        this.products = products.products?.map { Product().fromKtor(it) } ?: emptyList()
                    } else {
                        this.products = getProductsByIds(ltk.productIds)
                    }
                    mediaObjects = mediaObjectsForLtk(ltk)
                    mentions = mentionsForLtk(ltk)
                    coverPhotos = getCoverPhotosForIds(ltk.coverPhotoIds)
                }
                val existingLTK = ltkWithPublishers
                    .firstOrNull { it.ltk.publisherId == ltk.publisherId }

                ltkWithPublishers.add(ltkWithPublisher)
                countDown.decrement()
            }
        }
    }

    /**
     * Returns null, not an empty list, in three cases: there is no pool, there are no non-blank
     * ids, or nothing matches. For example, ids ["c1", " "] over a pool of c1 and c2 give [c1].
     */
    protected fun getCoverPhotosForIds(ids: List<String>?): List<CoverPhotoLite>? {
        val coverPhotos = coverPhotos ?: return null
        val coverPhotoIds = ids?.filter { it.isNotBlank() }?.toSet() ?: emptySet()
        if (coverPhotoIds.isEmpty()) return null

        return coverPhotos.filter { coverPhotoIds.contains(it.id) }.takeIf { it.isNotEmpty() }
    }

    protected fun mediaObjectsForLtk(ltk: Ltk): List<MediaObject>? {
        // Falls back to the entire media pool when the post has no media ids or only blank ones.
        val ids = ltk.mediaObjectIds?.filter { it.isNotBlank() } ?: return mediaObjects
        if (ids.isEmpty()) return mediaObjects
        // Otherwise selection goes to consumableLegacyMediaObjectsForStorytelling, with the pool,
        // the non-blank media ids and the post's cover photo ids.
        return consumableLegacyMediaObjectsForStorytelling(mediaObjects, ids, ltk.coverPhotoIds)
    }

    protected fun mentionsForLtk(ltk: Ltk): List<PostMention>? {
        // Mentions embedded in the post win whenever they are non-empty; the id lookup below runs
        // only when they are missing or empty.
        ltk.mentions?.let { preferred ->
            if (preferred.isNotEmpty()) return preferred
        }
        // Ids are trimmed and lowercased with Locale.ROOT on both sides, so " M1 " in the post
        // matches a mention whose id is "m1". Ids that are blank after trimming are dropped.
        val mentionIds = ltk.mentionIds
            ?.mapNotNull { mentionId ->
                mentionId.trim().lowercase(Locale.ROOT).takeIf { it.isNotEmpty() }
            }
            ?.toSet()
            ?: emptySet()
        if (mentionIds.isEmpty()) return null

        return (mentions ?: emptyList())
            .filter { mention ->
                mention.id?.trim()?.lowercase(Locale.ROOT)?.let { id -> mentionIds.contains(id) } == true
            }
            .takeIf { it.isNotEmpty() }
    }

    /**
     * The first profile whose id equals profileId, ignoring case, becomes the Publisher. A null
     * profileId matches nothing, and the result is null.
     */
    protected fun getPublisherById(profileId: String?): Publisher? {
        return profiles?.firstOrNull{ it.id.equals(profileId, true) }?.let { Publisher(it) }
    }

    /**
     * Keeps the order of ids and drops ids with no match. A repeated id yields the same product
     * twice.
     */
    protected fun getProductsByIds(ids: List<String>?): List<Product> { // ids -> Product
        return ids?.mapNotNull { id ->
            products?.firstOrNull { it.id.equals(id, true) }
        } ?: emptyList()
    }


    companion object {
        /**
         * VIDEO is checked in fromV3PostsResponse when picking videoMediaId.
         */
        const val PICTURE = "picture"
        const val VIDEO = "video"
    }

    /**
     * Flattens the productIds of the visible posts in post order, keeping duplicates; posts with
     * null productIds add nothing.
     */
    open fun getProductIds(): Array<String> {
        return ltks?.flatMap {
            it.productIds ?: emptyList()
        }?.toTypedArray() ?: emptyArray()
    }

    open fun getLtkIds(): Array<String> {
        return ltks?.map { it.id }?.toTypedArray() ?: emptyArray()
    }

    /**
     * Ids of the profiles left after blocker filtering.
     */
    open val publisherIds: Array<String> get() {
        return profiles?.map { it.id }?.toTypedArray() ?: emptyArray()
    }

    /**
     * Map a V3 posts response into the legacy delta model.
     */
    fun fromV3PostsResponse(postV3Response: PostsV3Response): LtksMainDelta {
        // Results go into a new delta; none of the receiver's own lists are read or changed.
        val delta = LtksMainDelta()
        val ltks = ArrayList<Ltk>()
        val mediaObjects = ArrayList<MediaObject>()
        val profiles = ArrayList<ProfileLegacy>()
        val products = ArrayList<Product>()
        val meta = Meta()

        postV3Response.mediaObjects?.forEach { response ->
            val mediaObject = MediaObject().apply {
                // A media object without an id gets an empty string as its id.
                id = response.id ?: ""
                brandedMediaCdnUrl = response.brandedMediaCdnUrl
                mediaCdnUrl = response.mediaCdnUrl
                state = response.state
                thumbnailIds = response.thumbnailIds
                type = response.type
                // A TypeProperties is always attached; it keeps its defaults when the response has
                // no type properties.
                typeProperties = TypeProperties().apply {
                    response.typeProperties?.let { properties ->
                        mimeType = properties.mimeType
                        durationMilliseconds = properties.durationMilliseconds
                        width = properties.width
                        height = properties.height
                        resolution = properties.resolution
                        hasAudioChannel = properties.hasAudioChannel
                    }
                }
            }
            mediaObjects.add(mediaObject)
        }
        delta.mediaObjects = mediaObjects
        delta.mentions = postV3Response.mentions
        // Cover photos without a non-blank id are dropped.
        delta.coverPhotos = postV3Response.coverPhotos?.mapNotNull { photo ->
            photo.id?.takeIf { it.isNotBlank() }?.let { CoverPhotoLite(it, photo.mediaCdnUrl) }
        }

        postV3Response.posts?.forEach { response ->
            val ltk = Ltk().apply {
                id = response.id
                shareUrl = response.shareUrl
                publisherId = response.profileId
                caption = response.caption
                title = response.title
                datePublished = response.publishedAt
                locationDisplayName = response.attributes?.locationDisplayName
                    ?.let(KotlinExtensions::nullIfBlank)
                productIds = response.postProductIds?.filterNotNull()
                coverPhotoIds = response.coverPhotoIds?.filterNotNull()
                mediaObjectIds = response.mediaObjectIds?.filterNotNull()
                // Ids are trimmed, blank ones are removed, and an empty result becomes null, which
                // leaves mentionsForLtk without ids to match.
                mentionIds = response.mentionIds
                    ?.mapNotNull { it?.trim()?.takeIf { id -> id.isNotEmpty() } }
                    ?.takeIf { it.isNotEmpty() }
                mentions = response.mentionsPayload
                val coverPhotoId = response.coverPhotoIds?.firstOrNull()
                // The hero image tries four sources in turn: the post's own heroImage; a "picture"
                // media object whose id is the first cover photo id; a cover photo with that id;
                // and the first "picture" among the post's mediaObjectIds. A blank url counts as
                // missing and moves on to the next source.
                heroImage = response.heroImage
                    ?.let(KotlinExtensions::nullIfBlank)
                    ?: postV3Response.mediaObjects
                        ?.firstOrNull { mediaObject ->
                            mediaObject.id == coverPhotoId && mediaObject.type == "picture"
                        }
                        ?.mediaCdnUrl
                        ?.let(KotlinExtensions::nullIfBlank)
                    ?: postV3Response.coverPhotos
                        ?.firstOrNull { coverPhoto ->
                            coverPhoto.id == coverPhotoId
                        }
                        ?.mediaCdnUrl
                        ?.let(KotlinExtensions::nullIfBlank)
                        ?:
                    postV3Response.mediaObjects
                        ?.firstOrNull { mediaObject ->
                            mediaObject.id in (response.mediaObjectIds ?: emptyList<String>()) &&
                                mediaObject.type == "picture"
                        }
                        ?.mediaCdnUrl
                        ?.let(KotlinExtensions::nullIfBlank)
                val videoMediaObjectId = response.mediaObjectIds?.firstOrNull()
                // Set only when the post's first media object id names a media object of type
                // VIDEO; otherwise it is null.
                videoMediaId = postV3Response.mediaObjects
                    ?.firstOrNull { mediaObject ->
                        mediaObject.id == videoMediaObjectId && mediaObject.type == VIDEO
                    }
                    ?.id
                    ?.let(KotlinExtensions::nullIfBlank)
            }
            ltks.add(ltk)
        }
        // Assigning through the setter means the blocker filter applies when ltks is read later.
        delta.ltks = ltks

        postV3Response.profiles?.forEach { response ->
            profiles.add(ProfileLegacy.fromNewProfile(response))
        }
        delta.profiles = profiles

        // Maps stripped product reference ids to product detail ids. References missing either
        // value are dropped, and when a reference id repeats, toMap keeps the last entry.
        val productReferenceDetailsById = postV3Response.productReferences
            ?.mapNotNull { reference ->
                val id = KotlinExtensions.getStrippedLegacyId(reference.id)
                val productDetailsId = KotlinExtensions.nullIfBlank(reference.productDetailId)
                if (id.isBlank() || productDetailsId == null) null else id to productDetailsId
            }
            ?.toMap()
            ?: emptyMap()

        postV3Response.products?.forEach { response ->
            val product = Product().apply {
                id = response.id
                hyperlink = response.linkUrl
                ltkId = response.postId
                productReferenceId = response.productRefId
                // The product's own productDetailsId is preferred; otherwise the detail id is
                // looked up by its stripped productRefId in the map above.
                productDetailsId = KotlinExtensions.nullIfBlank(
                    KotlinExtensions.nullIfBlank(response.productDetailsId)
                        ?: productReferenceDetailsById[KotlinExtensions.getStrippedLegacyId(response.productRefId)]
                )
                retailerDisplayName = response.retailerDisplayName
                matching = response.matchType
                retailerId = response.retailerId
                // The image comes from the media object named by the product's first
                // mediaObjectId, falling back to the first entry of response.imageUrl.
                imageUrl = postV3Response.mediaObjects
                    ?.firstOrNull { mediaObject ->
                        mediaObject.id == response.mediaObjectIds?.firstOrNull()
                    }
                    ?.mediaCdnUrl ?: response.imageUrl?.firstOrNull()
            }
            products.add(product)
        }
        delta.products = products

        // The response's next value becomes lastId. Without response meta, the delta still gets an
        // empty Meta.
        postV3Response.meta?.let { responseMeta ->
            meta.lastId = responseMeta.next
            meta.nextUrl = responseMeta.nextUrl
            meta.limit = responseMeta.limit
        }
        delta.meta = meta
        return delta
    }

    /**
     * Wraps one entry of ltk_search_results, read from its "ltk_id" key.
     */
    inner class LtkId(
        @SerializedName("ltk_id")
        var ltkId: String? = null
    ) : Serializable
}
