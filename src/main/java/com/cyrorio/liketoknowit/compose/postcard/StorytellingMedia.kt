/*
 * Classifies a storytelling post by how many of its media items are consumable, and from that
 * count decides whether to show the badge and the pager. It supports two media models: the Ktor
 * `models.MediaObject` and the legacy discover `MediaObject`. When `mediaObjectIds` has non-blank
 * entries, the result is built from those ids in their given order. Otherwise it uses the raw
 * media list, but only if `allowMediaObjectsFallback` is set. Thumbnail ids taken from every media
 * object are excluded, and cover ids are excluded only when no thumbnail ids exist.
 */
package com.cyrorio.liketoknowit.compose.postcard

import models.CoverPhoto
import models.MediaObject

/** Media rows minus thumbnails and optional cover overlap. */
fun classifyKtorStorytelling(
    mediaObjects: List<MediaObject>,
    mediaObjectIds: List<String>?,
    coverPhotoIds: List<String>?,
    coverPhotos: List<CoverPhoto> = emptyList(),
    allowMediaObjectsFallback: Boolean = false,
): StorytellingClassification {
    // Only the Ktor path can take cover ids from `CoverPhoto` objects, and it does so when
    // `coverPhotoIds` has no non-blank entry. The legacy path uses `coverPhotoIds` as given.
    val resolvedCoverIds = resolvedCoverPhotoIdsForStorytelling(coverPhotoIds, coverPhotos)
    // The count can differ from the size of `consumableKtorMediaObjectsForStorytelling`, because
    // with ids present it counts ids, not matched objects.
    val consumableCount = consumableKtorMediaCountForStorytelling(
        mediaObjects = mediaObjects,
        mediaObjectIds = mediaObjectIds,
        coverPhotoIds = resolvedCoverIds,
        allowMediaObjectsFallback = allowMediaObjectsFallback,
    ).coerceAtLeast(0)
    return storytellingClassificationFromConsumableCount(consumableCount)
}

/**
 * A null media list is treated as empty, and covers come only from `coverPhotoIds`.
 */
fun classifyLegacyStorytelling(
    mediaObjects: List<com.cyrorio.liketoknowit.discover.model.MediaObject>?,
    mediaObjectIds: List<String>?,
    coverPhotoIds: List<String>?,
    allowMediaObjectsFallback: Boolean = false,
): StorytellingClassification {
    val consumableCount = consumableLegacyMediaCountForStorytelling(
        mediaObjects = mediaObjects,
        mediaObjectIds = mediaObjectIds,
        coverPhotoIds = coverPhotoIds,
        allowMediaObjectsFallback = allowMediaObjectsFallback,
    ).coerceAtLeast(0)
    return storytellingClassificationFromConsumableCount(consumableCount)
}

/**
 * Both the badge and the pager are judged from the consumable count alone, with the badge forced
 * visible and a cover count of zero (covers are already left out of the consumable count).
 */
private fun storytellingClassificationFromConsumableCount(consumableCount: Int): StorytellingClassification =
    StorytellingClassification(
        consumableMediaCount = consumableCount,
        coverPhotoCount = 0,
        showBadge = shouldShowStorytellingBadge(
            mediaObjectCount = consumableCount,
            storytellingVisibility = BadgeVisibility.Visible,
            coverPhotoCount = 0,
        ),
        showPager = shouldShowStorytellingPager(
            mediaObjectCount = consumableCount,
            coverPhotoCount = 0,
        ) && consumableCount > 1,
    )

/** Ordered Ktor media objects that are not used as thumbnails or covers. */
fun consumableKtorMediaObjectsForStorytelling(
    mediaObjects: List<MediaObject>,
    mediaObjectIds: List<String>?,
    coverPhotoIds: List<String>? = null,
    allowMediaObjectsFallback: Boolean = false,
): List<MediaObject> {
    // The result is empty when no ids are usable and fallback is off, so the exclusion set is
    // never built in that case.
    val ordered = orderedKtorMediaObjects(mediaObjects, mediaObjectIds, allowMediaObjectsFallback)
    if (ordered.isEmpty()) return emptyList()
    val idsToExclude = ktorIdsToExclude(mediaObjects = mediaObjects, coverPhotoIds = coverPhotoIds)
    // Media with a null or blank id are always kept, since no exclusion id can match them.
    return ordered.filter { media ->
        media.id?.takeIf { it.isNotBlank() }?.let { it !in idsToExclude } ?: true
    }
}

fun consumableLegacyMediaObjectsForStorytelling(
    mediaObjects: List<com.cyrorio.liketoknowit.discover.model.MediaObject>?,
    mediaObjectIds: List<String>?,
    coverPhotoIds: List<String>? = null,
    allowMediaObjectsFallback: Boolean = false,
): List<com.cyrorio.liketoknowit.discover.model.MediaObject> {
    val objects = mediaObjects.orEmpty()
    val ordered = orderedLegacyMediaObjects(objects, mediaObjectIds, allowMediaObjectsFallback)
    if (ordered.isEmpty()) return emptyList()
    val idsToExclude = legacyIdsToExclude(objects, coverPhotoIds)
    return ordered.filter { media ->
        media.id?.takeIf { it.isNotBlank() }?.let { it !in idsToExclude } ?: true
    }
}

fun consumableKtorMediaCountForStorytelling(
    mediaObjects: List<MediaObject>,
    mediaObjectIds: List<String>?,
    coverPhotoIds: List<String>? = null,
    allowMediaObjectsFallback: Boolean = false,
): Int {
    // With ids present, each non-excluded id counts, including ids with no matching media object
    // and repeated ids. Example: ids `[a, x]`, one object `a` whose `thumbnailIds` are `[b]`. The
    // exclusion set is `{b}`, so the count is 2, while the object list would hold only `a`.
    val ids = mediaObjectIds?.filter { it.isNotBlank() }.orEmpty()
    // Null or all-blank ids go through the object-list path, so the count is 0 unless fallback is
    // allowed.
    if (ids.isEmpty()) {
        return consumableKtorMediaObjectsForStorytelling(
            mediaObjects = mediaObjects,
            mediaObjectIds = mediaObjectIds,
            coverPhotoIds = coverPhotoIds,
            allowMediaObjectsFallback = allowMediaObjectsFallback,
        ).size
    }
    val idsToExclude = ktorIdsToExclude(mediaObjects = mediaObjects, coverPhotoIds = coverPhotoIds)
    return ids.count { it !in idsToExclude }
}

fun consumableLegacyMediaCountForStorytelling(
    mediaObjects: List<com.cyrorio.liketoknowit.discover.model.MediaObject>?,
    mediaObjectIds: List<String>?,
    coverPhotoIds: List<String>? = null,
    allowMediaObjectsFallback: Boolean = false,
): Int {
    // Same id-counting rule as the Ktor count: unmatched and repeated ids each count once per
    // occurrence.
    val ids = mediaObjectIds?.filter { it.isNotBlank() }.orEmpty()
    if (ids.isEmpty()) {
        return consumableLegacyMediaObjectsForStorytelling(
            mediaObjects = mediaObjects,
            mediaObjectIds = mediaObjectIds,
            coverPhotoIds = coverPhotoIds,
            allowMediaObjectsFallback = allowMediaObjectsFallback,
        ).size
    }
    // A null media list yields no thumbnail ids, so the cover ids become the whole exclusion set.
    val idsToExclude = legacyIdsToExclude(mediaObjects.orEmpty(), coverPhotoIds)
    return ids.count { it !in idsToExclude }
}

/**
 * Example: `coverPhotoIds` `[" "]` filters to empty and becomes null, so the ids of `coverPhotos`
 * are used. If those are also empty, the result is null.
 */
fun resolvedCoverPhotoIdsForStorytelling(
    coverPhotoIds: List<String>?,
    coverPhotos: List<CoverPhoto>,
): List<String>? =
    coverPhotoIds?.filter { it.isNotBlank() }?.ifEmpty { null }
        ?: coverPhotos.mapNotNull { it.id?.takeIf { id -> id.isNotBlank() } }.takeIf { it.isNotEmpty() }

private fun orderedKtorMediaObjects(
    mediaObjects: List<MediaObject>,
    mediaObjectIds: List<String>?,
    allowMediaObjectsFallback: Boolean,
): List<MediaObject> {
    val ids = mediaObjectIds?.filter { it.isNotBlank() }.orEmpty()
    if (ids.isEmpty()) {
        // With fallback, the media list keeps its own order and no id matching happens.
        return if (allowMediaObjectsFallback) mediaObjects else emptyList()
    }
    // For a duplicate object id, the last object wins, and a repeated id in `mediaObjectIds`
    // yields that object again.
    val byId = mediaObjects.associateBy { it.id }
    return ids.mapNotNull { byId[it] }
}

private fun orderedLegacyMediaObjects(
    mediaObjects: List<com.cyrorio.liketoknowit.discover.model.MediaObject>,
    mediaObjectIds: List<String>?,
    allowMediaObjectsFallback: Boolean,
): List<com.cyrorio.liketoknowit.discover.model.MediaObject> {
    val ids = mediaObjectIds?.filter { it.isNotBlank() }.orEmpty()
    if (ids.isEmpty()) {
        return if (allowMediaObjectsFallback) mediaObjects else emptyList()
    }
    // Ids without a matching object are dropped here, unlike in the count path.
    val byId = mediaObjects.associateBy { it.id }
    return ids.mapNotNull { byId[it] }
}

private fun ktorIdsToExclude(
    mediaObjects: List<MediaObject>,
    coverPhotoIds: List<String>?,
): Set<String> {
    // Thumbnails are gathered from all media objects, not only those named in `mediaObjectIds`.
    val idsToExclude = mediaObjects
        .flatMap { media ->
            val thumbnailIds = media.thumbnailIds.orEmpty()
            // The Ktor model also takes ids from its thumbnail objects, while the legacy model
            // reads only `thumbnailIds`.
            val thumbnailIdsFromThumbs = media.thumbnails.orEmpty()
                .mapNotNull { it.id?.takeIf { id -> id.isNotBlank() } }
            thumbnailIds + thumbnailIdsFromThumbs
        }
        .filter { it.isNotBlank() }
        .toSet()
    // Covers act only as a fallback. With thumbnails `{t1}` and covers `{c1}`, the exclusion set
    // is `{t1}` and `c1` still counts as consumable.
    val coverIdsFallback = if (idsToExclude.isEmpty()) {
        coverPhotoIds?.filter { it.isNotBlank() }.orEmpty().toSet()
    } else {
        emptySet()
    }
    return idsToExclude + coverIdsFallback
}

private fun legacyIdsToExclude(
    mediaObjects: List<com.cyrorio.liketoknowit.discover.model.MediaObject>,
    coverPhotoIds: List<String>?,
): Set<String> {
    val idsToExclude = mediaObjects
        .flatMap { media -> media.thumbnailIds.orEmpty() }
        .filter { it.isNotBlank() }
        .toSet()
    // Same fallback rule as the Ktor path: cover ids are excluded only when no thumbnail id was
    // found.
    val coverIdsFallback = if (idsToExclude.isEmpty()) {
        coverPhotoIds?.filter { it.isNotBlank() }.orEmpty().toSet()
    } else {
        emptySet()
    }
    return idsToExclude + coverIdsFallback
}
