/*
 * Converts between the API post and profile models and the app's legacy LTK, publisher and
 * publisher-flow response types, all as stateless extension functions. toLegacyLtkWithPublisher
 * builds on toLegacyLtk, and toPostV3 maps back the other way. toLtkDataLtks rebuilds each post
 * from one paged response by looking up its media, cover photos, products and profile by id in the
 * response-level lists. It then picks a displayable hero image through asDisplayableImageUrl.
 */
package com.cyrorio.liketoknowit.utilities.mappers

import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDate
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkProduct
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkProductId
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkProfile
import com.cyrorio.liketoknowit.publisher_flow.api.response.ProfileUser
import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.GsonRs

import common.extensions.KotlinExtensions.nullIfBlank

import models.Attributes
import models.CoverPhoto
import models.MediaObject
import models.PostV3
import models.PostsV3Response
import models.Profile

fun PostV3.toLegacyLtk(): Ltk {
  // Only the first "picture" object supplies the fallback hero URL and the size; with no picture,
  // height and width become 0. The video id comes from the first "video" object, and a blank id
  // becomes null. The last constructor argument is the current epoch millis as a string.
  val mediaObject = mediaObjects?.firstOrNull { it.type == "picture" }
  val ltk = Ltk(
      id,
      hash,
      profileId,
      caption,
      title,
      heroImage?.nullIfBlank() ?: mediaObject?.mediaCdnUrl,
      mediaObject?.typeProperties?.height ?: 0,
      mediaObject?.typeProperties?.width ?: 0,
      shareUrl,
      state,
      publishedAt,
      postProductIds,
      mediaObjects?.firstOrNull { it.type == "video" }?.id?.nullIfBlank(),
      System.currentTimeMillis().toString(),
  )
  ltk.locationDisplayName = location
  ltk.coverPhotoIds = coverPhotoIds?.filterNotNull()
  ltk.mediaObjectIds = mediaObjectIds?.filterNotNull()
  ltk.mentionIds = mentionIds?.filterNotNull()
  // An empty mentions list falls back to mentionsPayload, and an empty result becomes null. A null
  // mentions list stays null with no fallback.
  ltk.mentions = mentions?.ifEmpty { mentionsPayload }?.ifEmpty { null }
  // Appends to whatever list the Ltk constructor created.
  ltk.products.addAll(products.map { Product().fromKtor(it) })
  return ltk
}

fun PostV3.toLegacyLtkWithPublisher(): LtkWithPublisher {
  val ltk = toLegacyLtk()
  // A missing profile still yields a Publisher, built from a default ProfileLegacy.
  val publisher = Publisher(profile?.toLegacy() ?: ProfileLegacy())
  return LtkWithPublisher(ltk, publisher).also { out ->
    val legacyProducts = products.map { Product().fromKtor(it) }
    // Replaces the product list toLegacyLtk already filled rather than adding to it, so products
    // are not doubled. The Ltk gets its own mutable copy.
    out.ltk.products = legacyProducts.toMutableList()
    out.products = legacyProducts
    out.ltk.productIds = postProductIds
    out.mediaObjects = mediaObjects.map { it.toLegacy() }
    // Unlike toLegacyLtk, this never yields null; with both lists empty the result is an empty
    // list.
    out.mentions = mentions.ifEmpty { mentionsPayload ?: emptyList() }
    like?.let {
      // The like is converted by serialising it to JSON and parsing that into the likes Like
      // model.
      out.like = GsonRs.gsonRs.fromJson(it.toJsonString(), com.cyrorio.liketoknowit.likes.model.Like::class.java)
    }
  }
}

fun LtkWithPublisher.toPostV3(): PostV3 {
  // An empty ltk.mediaObjectIds counts as absent, so ids are then taken from the attached media
  // objects.
  val mediaIds = ltk.mediaObjectIds?.takeIf { it.isNotEmpty() } ?: mediaObjects?.map { it.id }
  val post = PostV3(
      id = ltk.id,
      hash = ltk.hash,
      profileId = ltk.publisherId,
      caption = ltk.caption,
      title = ltk.title,
      heroImage = ltk._heroImage,
      shareUrl = ltk.shareUrl,
      state = ltk.status,
      publishedAt = ltk.datePublished,
      postProductIds = ltk.productIds?.toMutableList(),
      updatedAt = ltk.cachedAt.toString(),
      mediaObjectIds = mediaIds?.toMutableList<String?>(),
  )
  // Attributes are created only for a non-blank location; otherwise they stay null.
  post.attributes = ltk.locationDisplayName?.nullIfBlank()?.let {
    Attributes(locationDisplayName = it)
  }
  post.coverPhotoIds = ltk.coverPhotoIds?.toMutableList<String?>()
  post.mentionIds = ltk.mentionIds?.toMutableList<String?>()
  mediaObjects?.forEach { post.mediaObjects.add(it.toKtor()) }
  // The wrapper's mentions win; the Ltk's own mentions are used only when those are null or empty.
  mentions.orEmpty().ifEmpty { ltk.mentions.orEmpty() }.forEach { post.mentions.add(it) }
  coverPhotos?.forEach { cp ->
    post.coverPhotos.add(CoverPhoto(id = cp.id, mediaCdnUrl = cp.mediaCdnUrl))
  }
  post.products.addAll(products?.map { it.toKtor() } ?: emptyList())
  // Overwrites the postProductIds set from ltk.productIds with the attached products' ids, and
  // sets it to null when products is null.
  post.postProductIds = products?.map { it.id }?.toMutableList()
  post.postProductCount = products?.size ?: 0
  return post
}

/**
 * A null id becomes "" and a null rsAccountId becomes 0; every other field is copied as is.
 */
fun Profile.toLegacy(): ProfileLegacy = ProfileLegacy(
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
    hasActivatedChat = hasActivatedChat,
    hasGroupChat = hasGroupChat,
)

/**
 * A null id becomes ""; typeProperties is not carried into the legacy object.
 */
fun MediaObject.toLegacy(): com.cyrorio.liketoknowit.discover.model.MediaObject =
    com.cyrorio.liketoknowit.discover.model.MediaObject(
        id = id ?: "",
        brandedMediaCdnUrl = brandedMediaCdnUrl,
        mediaCdnUrl = mediaCdnUrl,
        state = state,
        thumbnailIds = thumbnailIds,
        type = type,
        createdAt = createdAt,
        updatedAt = updatedAt,
    )

fun com.cyrorio.liketoknowit.discover.model.MediaObject.toKtor(): MediaObject =
    MediaObject(
        id = id,
        type = type,
        state = state,
        createdAt = createdAt,
        updatedAt = updatedAt,
        mediaCdnUrl = mediaCdnUrl,
        brandedMediaCdnUrl = brandedMediaCdnUrl,
        typeProperties = typeProperties,
        thumbnailIds = thumbnailIds,
    )

fun PostsV3Response.toLtkDataLtks(): List<LtkDataLtk> {
  val out = ArrayList<LtkDataLtk>()
  // associateBy keeps the last entry for a duplicate id.
  val mediaById = (mediaObjects ?: emptyList()).associateBy { it.id }
  val coverById = (coverPhotos ?: emptyList()).associateBy { it.id }
  posts?.forEach { post ->
    val ltk = LtkDataLtk().apply {
      id = post.id
      status = post.state
      caption = post.caption
      shareUrl = post.shareUrl
      title = post.title
      date = LtkDate().apply {
        created = post.createdAt
        published = post.publishedAt
        updated = post.updatedAt
        scheduled = post.scheduledFor
      }
    }
    // Ids that have no media object in the response are dropped, and mediaObjectIds order is kept.
    val postMedia = (post.mediaObjectIds ?: emptyList()).mapNotNull { mediaById[it] }
    val video = postMedia.firstOrNull { it.type == "video" }
    // The first cover id that resolves wins; only when none resolve is the post's own first
    // embedded cover used.
    val heroPhoto = (post.coverPhotoIds ?: emptyList())
      .mapNotNull { coverById[it] }
      .firstOrNull()
      ?: post.coverPhotos?.firstOrNull()
    // The first thumbnail id that resolves in the response media supplies the URL.
    val videoThumb = video?.thumbnailIds
      ?.asSequence()
      ?.mapNotNull { mediaById[it] }
      ?.firstOrNull()
      ?.mediaCdnUrl
    // Falls back to the media entry whose id matches the post's first cover id.
    val image = postMedia.firstOrNull { it.type == "picture" }
      ?: mediaById[post.coverPhotoIds?.firstOrNull()]
    // Each candidate is filtered in turn. For example, a cover URL ending in ".mp4" gives null, so
    // the picture's URL is used next.
    ltk.heroImage = heroPhoto?.mediaCdnUrl.asDisplayableImageUrl()
      ?: image?.mediaCdnUrl.asDisplayableImageUrl()
      ?: post.heroImage.asDisplayableImageUrl()
      ?: videoThumb.asDisplayableImageUrl()
    ltk.mediaObject = image?.toLegacy()
    ltk.videoMediaId = video?.id
    // Products are matched by postId, and a null product list gives an empty list. Each image is
    // the first product media id, searched in the response's media list, or "" when none matches.
    ltk.products = products?.filter { it.postId == post.id }?.map { product ->
      LtkProduct().apply {
        val productMedia = product.mediaObjectIds?.firstOrNull()
        val image = mediaObjects?.firstOrNull { it.id == productMedia }
        id = LtkProductId(product.productRefId)
        ltkProductId = product.id
        theImageUrl = image?.mediaCdnUrl ?: ""
        position = product.position
        matching = product.matchType
        this.retailerId = product.retailerId
        this.retailerDisplayName = product.retailerDisplayName
        retailer = product.retailerDisplayName ?: ""
      }
    } ?: arrayListOf()
    // Without a matching profile, ltk.profile keeps whatever LtkDataLtk set by default.
    val p = profiles?.firstOrNull { it.id == post.profileId }
    if (p != null) {
      ltk.profile = LtkProfile().apply {
        id = p.id
        displayName = p.displayName
        avatarUrl = p.avatarUrl
      }
    }
    out.add(ltk)
  }
  return out
}

// Returns the trimmed URL, or null when it is blank or points to a video stream.
private fun String?.asDisplayableImageUrl(): String? {
  val value = this?.trim().orEmpty()
  if (value.isBlank()) return null
  val lower = value.lowercase()
  // The check is case-insensitive and matches anywhere in the string, so ".MP4" or a ".m3u8" query
  // suffix also rejects the URL.
  if (lower.contains(".mp4") || lower.contains(".m3u8")) return null
  return value
}

/**
 * A field-for-field copy; nulls are passed through unchanged.
 */
fun Profile.toPublisherProfile(): PublisherProfile = PublisherProfile(
    id = id,
    displayName = displayName,
    instagramName = instagramName,
    blogName = blogName,
    blogUrl = blogUrl,
    fullName = fullName,
    rsAccountId = rsAccountId,
    avatarUrl = avatarUrl,
    avatarUploadUrl = avatarUploadUrl,
    searchable = searchable,
    bio = bio,
    bgImageUrl = bgImageUrl,
    bgUploadUrl = bgUploadUrl,
)

fun models.ProfileUser.toProfileUser(): ProfileUser =
    ProfileUser(
        id = id,
        profileId = profileId,
        rsUserId = rsUserId?.toString(),
        sigilId = sigilId,
        status = status,
    )
