/*
 * Each function looks up a liked post's ids in a sideloaded list, taking the first match that
 * ignores case and dropping ids with no match. They differ in the ids they use and in what they
 * return: media objects in order, cover photos found directly, or cover photos built from a media
 * object's id and CDN url.
 */
package com.cyrorio.liketoknowit.likes

import com.cyrorio.liketoknowit.discover.api.model.CoverPhotoLite
import com.cyrorio.liketoknowit.discover.model.MediaObject

/**
 * Media of a liked post, picked from a likes response's sideloaded lists by the post's ids (ids match ignoring case).
 */

/** The post's media objects in [idOrder]; without an order, its cover photos and then its video. */
internal fun resolvedLikeMediaObjects(
    mediaObjects: List<MediaObject>,
    idOrder: List<String>?,
    coverPhotoIds: List<String>?,
    videoMediaId: String?,
): List<MediaObject> {
    // A non-empty order wins and an empty one counts as none; otherwise the cover ids come first
    // and then the video, so covers [a, b] and video v give [a, b, v].
    val ids = idOrder?.takeIf { it.isNotEmpty() } ?: (coverPhotoIds.orEmpty() + listOfNotNull(videoMediaId))
    // distinct keeps an object listed twice from appearing twice in the result.
    return ids.distinct().mapNotNull { id -> mediaObjects.firstOrNull { it.id.equals(id, true) } }
}

/** The post's cover photos from the sideloaded cover photo list; null when none of its ids is found there. */
internal fun resolvedLikeCoverPhotosFromSideload(
    coverPhotos: List<CoverPhotoLite>,
    coverPhotoIds: List<String>?,
): List<CoverPhotoLite>? =
    coverPhotoIds.orEmpty()
        .mapNotNull { id -> coverPhotos.firstOrNull { it.id.equals(id, true) } }
        .takeIf { it.isNotEmpty() }

/** The post's cover photos made from its media objects (the video's when it has no cover photo ids); null when none is found. */
internal fun resolvedLikeCoverPhotos(
    mediaObjects: List<MediaObject>,
    coverPhotoIds: List<String>?,
    videoMediaId: String?,
): List<CoverPhotoLite>? =
    (coverPhotoIds?.takeIf { it.isNotEmpty() } ?: listOfNotNull(videoMediaId))
        .mapNotNull { id -> mediaObjects.firstOrNull { it.id.equals(id, true) } }
        .map { CoverPhotoLite(it.id, it.mediaCdnUrl) }
        .takeIf { it.isNotEmpty() }
