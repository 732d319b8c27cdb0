/*
 * Turns a user-activities response, where related entities arrive as flat side lists, into posts
 * with those entities attached. Data is decoded with fromJsonString and optionally deep-copied
 * with copyAll. inflatePosts then walks posts in order, taking products, media objects, cover
 * photos and product references from shared running cursors, and matching mentions, profiles and
 * comment counts by id. Usable comment counts are also handed to the injected CommentCountStore.
 * Apart from mentions, which are cleared first, inflatePosts appends to each post's lists instead
 * of replacing them.
 */
package api.activities

import api.comments.CommentCountStore
import common.Repo
import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import models.Activity
import models.ActivityCommentCount
import models.CoverPhoto
import models.MediaObject
import models.Meta
import models.PostMention
import models.PostV3
import models.Product
import models.ProductDetail
import models.ProductReference
import models.ProductV3
import models.Profile
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Every list is nullable and defaults to empty, so a missing JSON key decodes as empty, while an
 * explicit null stays null.
 */
@Serializable
data class UserActivitiesVM(
    var activities: List<Activity>? = emptyList(),
    @SerialName("cover_photos") var coverPhotos: List<CoverPhoto>? = emptyList(),
    @SerialName("media_objects") var mediaObjects: List<MediaObject>? = emptyList(),
    var mentions: List<PostMention>? = emptyList(),
    var meta: Meta? = Meta(),
    var posts: List<PostV3>? = emptyList(),
    @SerialName("product_details") var productDetails: List<ProductDetail>? = emptyList(),
    @SerialName("product_references") var productReferences: List<ProductReference>? = emptyList(),
    var products: List<ProductV3>? = emptyList(),
    var profiles: List<Profile>? = emptyList(),
    @SerialName("comment_counts"
    ) var commentCounts: List<ActivityCommentCount>? = emptyList()
                         ): KoinComponent {

    /**
     * Both dependencies are delegated Koin lookups outside the constructor, so the data-class copy
     * and equality ignore them.
     */
    val repo: Repo by inject()
    private val commentCountStore: CommentCountStore by inject()
    fun toJsonString(): String = format.encodeToString(serializer(), this)

    /**
     * Copies each element with its own copy(), so the new lists and their elements are separate
     * from this instance's. A null list stays null in the copy.
     */
    fun copyAll(): UserActivitiesVM {
        val newActivities = activities?.map { it.copy() }
        val newCoverPhotos = coverPhotos?.map { it.copy() }
        val newMediaObjects = mediaObjects?.map { it.copy() }
        val newMentions = mentions?.map { it.copy() }
        val newMeta = meta?.copy()
        val newPosts = posts?.map { it.copy() }
        val newProductDetails = productDetails?.map { it.copy() }
        val newProductReferences = productReferences?.map { it.copy() }
        val newProducts = products?.map { it.copy() }
        val newProfiles = profiles?.map { it.copy() }
        val newCommentCounts = commentCounts?.map { it.copy() }
        return UserActivitiesVM(
            activities = newActivities,
            coverPhotos = newCoverPhotos,
            mediaObjects = newMediaObjects,
            mentions = newMentions,
            meta = newMeta,
            posts = newPosts,
            productDetails = newProductDetails,
            productReferences = newProductReferences,
            products = newProducts,
            profiles = newProfiles,
            commentCounts = newCommentCounts
            )
    }


    companion object {

        fun fromJsonString(jsonString: String): UserActivitiesVM {
            return format.decodeFromString(serializer(), jsonString)
        }

        /**
         * Round-trips through JSON so that fields with matching serial names carry over to
         * Product, then sets the three fields that differ. For example, matchType "exact" becomes
         * matching "EXACT".
         */
        fun setProductInfo(from: ProductV3): Product =
            Product().fromJsonString(from.toJsonString()).apply {
                matching = from.matchType?.uppercase()
                hyperlink = from.linkUrl
                ltkId = from.postId
            }
    }

    /**
     * Only "picture" media set the image, so when a product has several pictures the last one
     * wins.
     */
    private fun setProductImageUrlIf(product: Product, mediaObject: MediaObject) {
        if(mediaObject.type == "picture") {
            product.imageUrl = mediaObject.mediaCdnUrl
        }
    }

    fun inflatePosts() {
        // Ids are trimmed and lowercased so lookups ignore case and padding. Blank or null ids are
        // dropped, and for duplicate ids the last mention wins.
        val mentionById = mentions.orEmpty()
            .mapNotNull { mention ->
                mention.id?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }?.let { it to mention }
            }
            .toMap()
        val commentCountByPost = commentCounts.orEmpty()
            .mapNotNull { count ->
                val postId = count.postId?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
                // Entries without a count, or with a blank id, are discarded.
                val commentCount = count.commentCount ?: return@mapNotNull null
                if (postId == null) null else (postId to commentCount)
            }
            .toMap()
        posts?.apply {
            // The flat related lists are consumed in order, one entry per referenced id, using running indices
            var mediaObjectIndex = 0
            var productIndex = 0
            var coverPhotoIndex = 0
            var productReferenceIndex = 0
            forEach { post ->
                post.postProductIds?.forEach { postProductId ->
                    products?.getOrNull(productIndex++)?.let {
                        val product = Companion.setProductInfo(it)
                        post.products.add(product)

                        it.mediaObjectIds?.forEach { productMediaObjectId ->
                            mediaObjects?.getOrNull(mediaObjectIndex++)?.let { mediaObject ->
                                setProductImageUrlIf(product, mediaObject)
                            }
                        }
                    }
                }

                post.mediaObjectIds?.forEach { postMediaObjectId ->
                    mediaObjects?.getOrNull(mediaObjectIndex++)?.let {
                        post.mediaObjects.add(it)
                    }
                }
                // Mention ids are normalised the same way as the lookup keys and deduplicated, so
                // each mention is attached once.
                post.mentions.clear()
                val mentionIds = post.mentionIds.orEmpty()
                    .mapNotNull { it?.trim()?.lowercase()?.takeIf { id -> id.isNotEmpty() } }
                    .distinct()
                mentionIds.forEach { mentionId ->
                    mentionById[mentionId]?.let { post.mentions.add(it) }
                }
                // The post's embedded mention payload is used only when no id matched.
                if (post.mentions.isEmpty()) {
                    post.mentionsPayload.orEmpty().forEach { payloadMention ->
                        post.mentions.add(payloadMention)
                    }
                }

                post.coverPhotoIds?.forEach { postCoverPhotoId ->
                    coverPhotos?.getOrNull(coverPhotoIndex++)?.let {
                        post.coverPhotos.add(it)
                    }
                }

                // One reference is consumed per product actually added to this post, so skipped
                // products do not advance this cursor.
                post.products.forEach { product ->
                    val productDetailsId =
                        productReferences?.getOrNull(productReferenceIndex++)?.productDetailId
                    product.productDetailsId = productDetailsId
                }

                // Set to null when no profile id matches.
                post.profile = profiles?.find { it.id == post.profileId }
                // An existing hero image is kept. Otherwise the first cover photo is preferred
                // over the first picture media object.
                if (post.heroImage == null) {
                    val coverPhotoUrl = post.coverPhotos.firstOrNull()?.mediaCdnUrl
                    val mediaObjectUrl = post.mediaObjects.firstOrNull { it.type == "picture" }?.mediaCdnUrl
                    post.heroImage = coverPhotoUrl ?: mediaObjectUrl
                }
                // Uses the same normalisation as the map keys, and yields null when no count
                // exists for the post.
                post.commentCount = commentCountByPost[post.id.trim().lowercase()]
            }
        }
        // The store is not called when no usable counts arrived.
        if(commentCountByPost.isNotEmpty()) {
            commentCountStore.setAll(commentCountByPost)
        }
    }
}
