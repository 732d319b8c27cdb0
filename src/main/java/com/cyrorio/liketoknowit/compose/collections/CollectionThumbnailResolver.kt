/*
 * Builds the thumbnail image URLs shown for a collection. Display item ids are mapped to items,
 * then through each item's externalId to a post, and each post yields at most one URL. Ids that
 * match no item, no post or no usable URL are dropped, so the result can be shorter than the id
 * list.
 */
package com.cyrorio.liketoknowit.compose.collections

import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.collections.api.responses.Collection
import com.cyrorio.liketoknowit.collections.api.responses.Items
import models.PostV3

/**
 * The featured id comes first, followed by at most two latest ids that do not match it under eq.
 */
fun collectionDisplayItemIds(collection: Collection): List<String> {
    return buildList {
        collection.featuredItemId?.let { add(it) }
        collection.latestItemIds
            ?.asSequence()
            ?.filter { !it.eq(collection.featuredItemId) }
            ?.take(2)
            ?.forEach(this::add)
    }
}

fun resolveCollectionThumbnailUrl(post: PostV3): String? {
    val coverPhotos = post.coverPhotos.orEmpty().filterNotNull()
    val preferredCoverPhotoId = post.coverPhotoIds.orEmpty()
        .firstOrNull()
        ?.takeIf { it.isNotBlank() }
    // The first cover photo id is matched against photo ids ignoring case, and a blank id skips
    // this step.
    val preferredCoverPhoto = preferredCoverPhotoId?.let { coverPhotoId ->
        coverPhotos.firstOrNull { it.id.equals(coverPhotoId, ignoreCase = true) }
    }
    // The fallback order is: the preferred cover photo, any cover photo with a non-blank URL, then
    // the hero image.
    preferredCoverPhoto?.mediaCdnUrl?.takeIf { it.isNotBlank() }?.let { return it }
    coverPhotos.firstOrNull { !it.mediaCdnUrl.isNullOrBlank() }?.mediaCdnUrl?.let { return it }
    post.heroImage?.takeIf { it.isNotBlank() }?.let { return it }

    // Video thumbnails first, then the first picture with a usable URL
    val mediaPicture = post.mediaObjects.firstOrNull { it.type == "video" }
        ?.thumbnails
        ?.firstOrNull { !it.mediaCdnUrl.isNullOrBlank() }
        ?.mediaCdnUrl
        ?: post.mediaObjects.firstOrNull { it.type == "picture" && !it.mediaCdnUrl.isNullOrBlank() }?.mediaCdnUrl

    return mediaPicture
}

fun resolveCollectionThumbnailUrls(
    collection: Collection,
    featuredItems: List<Items>,
    latestItems: List<Items>,
    posts: List<PostV3>,
): List<String> {
    val allItems = featuredItems + latestItems
    // Output order follows the display ids, and when several items or posts match, the first one
    // wins.
    return collectionDisplayItemIds(collection)
        .mapNotNull { itemId ->
            allItems.firstOrNull { it.itemId.eq(itemId) }?.externalId
        }
        .mapNotNull { externalId ->
            posts.firstOrNull { it.id.eq(externalId) }
        }
        .mapNotNull(::resolveCollectionThumbnailUrl)
}
