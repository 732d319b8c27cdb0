package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import models.CoverPhoto
import models.MediaObject
import models.PostV3

/**
 * Copy of a search result [PostV3] with the given hero image, media objects and cover photos.
 */
internal fun PostV3.toSearchResultCellSnapshot(
    imageUrl: String,
    cellMediaObjects: List<MediaObject>,
    cellCoverPhotos: List<CoverPhoto>,
): PostV3 = PostV3().apply {
    // copyFrom runs first so the explicit assignments below override the copied values.
    copyFrom(this@toSearchResultCellSnapshot)
    // Like is set again explicitly after copying.
    like = this@toSearchResultCellSnapshot.like
    heroImage = imageUrl
    // Clearing before adding replaces the lists instead of appending to whatever copyFrom left.
    mediaObjects.clear()
    mediaObjects.addAll(cellMediaObjects)
    coverPhotos.clear()
    coverPhotos.addAll(cellCoverPhotos)
}
