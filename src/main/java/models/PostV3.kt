/*
 * Models a post decoded from API JSON, together with client-side state that is never serialized:
 * the related profile, products, media, cover photos, mentions, like and comment data. The likes
 * count and video-like flag are exposed as StateFlows, written either through a coroutine on the
 * main scope or directly. copyFrom overwrites this instance's content with another's, so existing
 * references and their collectors stay live. mergeContentPreservingEngagement wraps copyFrom and
 * keeps the local engagement values. JSON comes in either through the generated serializer or
 * through fromJsonObject, which reads a subset of keys by hand.
 */
package models

import common.CoroutineScope
import common.extensions.KotlinExtensions.unwrapString
import common.extensions.KotlinExtensions.unwrapInt
import common.extensions.KotlinExtensions
import common.format
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/**
 * Equality, hashCode and copy() use only the constructor properties. Two posts with the same
 * payload therefore compare equal even when their likes or related lists differ, and copy() starts
 * with empty related lists and zero counts.
 */
@Serializable
data class PostV3(
    var attributes: Attributes? = null,
    
    var caption: String? = null,
    
    @SerialName("contributor_id")
    var contributorId: String? = null,
    
    @SerialName("cover_photo_ids")
    var coverPhotoIds: MutableList<String?>? = null,
    
    @SerialName("created_at")
    var createdAt: String? = null,
    
    var id: String = "",
    
    @SerialName("is_publishable")
    var isPublishable: Boolean? = null,
    
    @SerialName("media_object_ids")
    var mediaObjectIds: MutableList<String?>? = null,
    
    @SerialName("mention_ids")
    var mentionIds: MutableList<String?>? = null,
    
    @SerialName("mentions")
    var mentionsPayload: MutableList<PostMention>? = null,
    
    @SerialName("pending_validation_at")
    var pendingValidationAt: String? = null,
    
    @SerialName("pinned_at")
    var pinnedAt: String? = null,
    
    @SerialName("post_product_count")
    var postProductCount: Int? = null,
    
    @SerialName("post_product_ids")
    var postProductIds: MutableList<String>? = null,
    
    @SerialName("post_scheduler_type")
    var postSchedulerType: String? = null,
    
    @SerialName("profile_id")
    var profileId: String? = null,
    
    @SerialName("published_at")
    var publishedAt: String? = null,
    
    @SerialName("repost_apex_parent_id")
    var repostApexParentId: String? = null,
    
    @SerialName("repost_parent_id")
    var repostParentId: String? = null,
    
    @SerialName("scheduled_at")
    var scheduledAt: String? = null,
    
    @SerialName("scheduled_for")
    var scheduledFor: String? = null,
    
    @SerialName("share_url")
    var shareUrl: String? = null,
    
    var state: String? = null,
    
    var tags: MutableList<String?>? = null,
    
    var title: String? = null,
    
    var type: String? = null,
    
    @SerialName("updated_at")
    var updatedAt: String? = null,
    
    @SerialName("hero_image")
    var heroImage: String? = null,
    
    var hash: String? = null
) {
    // MARK: - Transient Fields
    
    /** Related profile */
    @Transient
    var profile: Profile? = null
    
    /** Related products */
    @Transient
    val products = mutableListOf<Product>()
    
    /** Related media objects */
    @Transient
    val mediaObjects = mutableListOf<MediaObject>()
    
    /** Related cover photos */
    @Transient
    val coverPhotos = mutableListOf<CoverPhoto>()
    
    /** Related mentions */
    @Transient
    val mentions = mutableListOf<PostMention>()
    
    /** Reactive likes count */
    @Transient
    val _likesCount = MutableStateFlow(0)
    // Read-only view for collectors, while writes go through _likesCount. As with any StateFlow,
    // setting a value equal to the current one emits nothing.
    @Transient
    val likesCount: StateFlow<Int> = _likesCount.asStateFlow()
    
    /** Like attached to this post (if any) */
    @Transient
    var like: Like? = null
    
    /** Updates likes count asynchronously on the main scope */
    fun updateLikesCount(value: Int) {
        // The write happens only once the launched coroutine runs on the main scope, so reading
        // likesCount right after this call may still return the old value.
        CoroutineScope.mainScope.launch {
            _likesCount.value = value
        }
    }
    
    /** Sets likes count immediately without async dispatch */
    fun setLikesCountImmediate(value: Int) {
            // Writes synchronously on the calling thread, so the new value is visible as soon as
            // this returns.
            _likesCount.value = value
    }

	/** Location display name, or null when missing or blank. */
	val location: String?
		get() = attributes?.locationDisplayName?.let { value ->
			value.takeIf { it.isNotBlank() }
		}
    
    /** Comment count */
    @Transient
    var commentCount: Int? = null
    
    /** Reactive like state for video posts */
    @Transient
    val _hasLikedVideo = MutableStateFlow(false)
    @Transient
    val hasLikedVideo: StateFlow<Boolean> = _hasLikedVideo.asStateFlow()
    
    /** Updates like state asynchronously on the main scope */
    fun updateHasLikedVideo(value: Boolean) {
        // The write is deferred in the same way as updateLikesCount: hasLikedVideo changes only
        // when the coroutine runs.
        CoroutineScope.mainScope.launch {
            _hasLikedVideo.value = value
        }
    }
    
    /** Sets like state immediately without async dispatch */
    fun setHasLikedVideoImmediate(value: Boolean) {
            _hasLikedVideo.value = value
    }

	/** Merge refreshed content from another instance into the current one while preserving local ephemeral engagement state. */
	fun mergeContentPreservingEngagement(from: PostV3) {
		// Engagement is snapshotted because copyFrom overwrites the counter and flag with the
		// incoming values. Example: a local count of 5 merged with a refresh carrying 4 reads 5
		// again afterwards, and collectors may briefly see 4. commentCount is not preserved and
		// takes the incoming value.
		val preservedLikesCount = _likesCount.value
		val preservedHasLiked = _hasLikedVideo.value
		val preservedLike = like
		copyFrom(from)
		_likesCount.value = preservedLikesCount
		_hasLikedVideo.value = preservedHasLiked
		like = preservedLike
	}

    /** Copy content from another PostV3 instance into this one */
    fun copyFrom(from: PostV3) {
        profile = from.profile
        // The related lists are vals, so they are refilled in place rather than replaced, and any
        // holder of these list objects sees the new contents.
        products.clear()
        products.addAll(from.products)
        mediaObjects.clear()
        mediaObjects.addAll(from.mediaObjects)
        mentions.clear()
        mentions.addAll(from.mentions)
        coverPhotos.clear()
        coverPhotos.addAll(from.coverPhotos)
        // Engagement state is overwritten here too, so callers that want to keep the local values
        // go through mergeContentPreservingEngagement.
        _likesCount.value = from.likesCount.value
        _hasLikedVideo.value = from.hasLikedVideo.value
        commentCount = from.commentCount
        // From here the payload fields, including attributes and the nullable id lists, are
        // assigned by reference. Both instances share those objects afterwards, so mutating one
        // list also changes the other's.
        attributes = from.attributes
        caption = from.caption
        contributorId = from.contributorId
        coverPhotoIds = from.coverPhotoIds
        createdAt = from.createdAt
        val oldId = this.id
        // oldId is read before this assignment because the heroImage rule below compares the
        // pre-copy id with the incoming one.
        id = from.id
        isPublishable = from.isPublishable
        mediaObjectIds = from.mediaObjectIds
        mentionIds = from.mentionIds
        mentionsPayload = from.mentionsPayload
        pendingValidationAt = from.pendingValidationAt
        pinnedAt = from.pinnedAt
        postProductCount = from.postProductCount
        postProductIds = from.postProductIds
        postSchedulerType = from.postSchedulerType
        profileId = from.profileId
        publishedAt = from.publishedAt
        repostApexParentId = from.repostApexParentId
        repostParentId = from.repostParentId
        scheduledAt = from.scheduledAt
        scheduledFor = from.scheduledFor
        shareUrl = from.shareUrl
        state = from.state
        tags = from.tags
        title = from.title
        type = from.type
        updatedAt = from.updatedAt
        hash = from.hash
        // For the same post, only overwrite heroImage if incoming provides a value
        if ((oldId == from.id && from.heroImage != null) || (oldId != from.id)) {
            // A different post always replaces heroImage, even with null, while the same post
            // keeps its value when the incoming one is null. Example: p1 with image x merged with
            // p1 carrying null keeps x, but merged with p2 carrying null it becomes null.
            heroImage = from.heroImage
        }
    }

    // MARK: - Serialization Methods
    
    fun toJsonString(): String {
        // Encodes with the shared format, and the @Transient fields such as likes and related
        // objects are left out of the output.
        return format.encodeToString(serializer(), this)
    }
    
    companion object {
        /**
         * Create a PostV3 instance from a JsonObject.
         * 
         * @param jsonObject The JsonObject containing the PostV3 data
         * @return PostV3 instance if parsing is successful, null otherwise
         */
        fun fromJsonObject(jsonObject: JsonObject): PostV3? {
            // Any exception while reading, such as jsonArray on a key whose value is not an array,
            // is caught and makes the whole result null.
            return try {
                // An absent id-list key yields an empty list here rather than the null constructor
                // default.
                val coverPhotoIds = mutableListOf<String?>()
                val postProductIds = mutableListOf<String>()
                val mediaObjectIds = mutableListOf<String?>()
                val mentionIds = mutableListOf<String?>()

                jsonObject["cover_photo_ids"]?.jsonArray?.forEach { el ->
                    coverPhotoIds.add(el.jsonPrimitive.unwrapString())
                }
                jsonObject["post_product_ids"]?.jsonArray?.forEach { el ->
                    postProductIds.add(el.jsonPrimitive.unwrapString())
                }
                jsonObject["media_object_ids"]?.jsonArray?.forEach { el ->
                    mediaObjectIds.add(el.jsonPrimitive.unwrapString())
                }
                jsonObject["mention_ids"]?.jsonArray?.forEach { el ->
                    mentionIds.add(el.jsonPrimitive.unwrapString())
                }

                // Only the listed keys are read, so state, createdAt, attributes, mentionsPayload
                // and the other properties keep their defaults, and a missing id becomes an empty
                // string. Example: {"id": "p1", "cover_photo_ids": ["a"]} gives id p1,
                // coverPhotoIds [a], empty postProductIds and null state.
                PostV3(
                    id = jsonObject["id"]?.jsonPrimitive?.let { it.unwrapString() } ?: "",
                    profileId = jsonObject["profile_id"]?.jsonPrimitive?.let { it.unwrapString() },
                    type = jsonObject["type"]?.jsonPrimitive?.let { it.unwrapString() },
                    title = jsonObject["title"]?.jsonPrimitive?.let { it.unwrapString() },
                    publishedAt = jsonObject["published_at"]?.jsonPrimitive?.let { it.unwrapString() },
                    caption = jsonObject["caption"]?.jsonPrimitive?.let { it.unwrapString() },
                    shareUrl = jsonObject["share_url"]?.jsonPrimitive?.let { it.unwrapString() },
                    postProductCount = jsonObject["post_product_count"]?.jsonPrimitive?.let { it.unwrapInt() },
                    coverPhotoIds = coverPhotoIds,
                    postProductIds = postProductIds,
                    mediaObjectIds = mediaObjectIds,
                    mentionIds = mentionIds,
                    heroImage = jsonObject["hero_image"]?.jsonPrimitive?.let { it.unwrapString() },
                    hash = jsonObject["hash"]?.jsonPrimitive?.let { it.unwrapString() }
                )
            } catch (e: Exception) {
                null
            }
        }
    }
    
    // This is a member, unlike fromJsonObject, and it returns a new decoded PostV3 while leaving
    // the receiver unchanged. Decoding errors reach the caller instead of becoming null, and the
    // transient fields start at their initial values.
    fun fromJsonString(jsonString: String): PostV3 {
        return format.decodeFromString(serializer(), jsonString)
    }
}
