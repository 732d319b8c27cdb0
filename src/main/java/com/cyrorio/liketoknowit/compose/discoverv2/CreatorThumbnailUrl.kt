/*
 * Picks a thumbnail URL for a creator's post by trying sources in order: the cover photo that
 * matches the first cover photo ID, then any cover photo with a URL, then the hero image, then a
 * picture media object. A separate check reports whether the post's video ID matches a media
 * object.
 */
package com.cyrorio.liketoknowit.compose.discoverv2

import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import common.extensions.KotlinExtensions

fun resolveCreatorThumbnailUrl(lwp: LtkWithPublisher): String? {
  lwp.coverPhotos?.takeIf { it.isNotEmpty() }?.let { coverPhotos ->
    lwp.ltk.coverPhotoIds
      ?.firstOrNull()
      ?.takeIf { it.isNotBlank() }
      ?.let { primaryId ->
        coverPhotos.firstOrNull { it.id == primaryId }?.mediaCdnUrl?.takeIf { it.isNotBlank() }
      }?.let { return it }

    // Fallback when the primary ID is missing, blank or unmatched.
    coverPhotos.firstOrNull { !it.mediaCdnUrl.isNullOrBlank() }?.mediaCdnUrl?.let { return it }
  }

  lwp.ltk.heroImage?.takeIf { it.isNotBlank() }?.let { return it }

  // With no cover IDs, any picture with a URL qualifies; otherwise the picture must be one of the
  // covers.
  val coverIds = lwp.ltk.coverPhotoIds?.toSet().orEmpty()
  return lwp.mediaObjects?.firstOrNull { mediaObj ->
    mediaObj.type == "picture" &&
      !mediaObj.mediaCdnUrl.isNullOrBlank() &&
      (coverIds.isEmpty() || coverIds.contains(mediaObj.id))
  }?.mediaCdnUrl
}

fun hasVideo(lwp: LtkWithPublisher): Boolean {
  // A blank or missing video ID means no video, without searching the media objects.
  val videoMediaId = with(KotlinExtensions) { lwp.ltk.videoMediaId?.nullIfBlank() } ?: return false
  return Ltk.findMediaObject(lwp.mediaObjects, videoMediaId) != null
}
