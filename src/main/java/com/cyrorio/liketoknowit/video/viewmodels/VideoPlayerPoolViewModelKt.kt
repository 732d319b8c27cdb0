package com.cyrorio.liketoknowit.video.viewmodels

import kotlin.comparisons.compareValues
import kotlin.math.abs

/**
 * Makes sure the page the user is committed to stays in the set of active pages
 * used for eviction, so its player is not taken out from under it.
 *
 * If [committedPage] is missing from `activePages`, [onPin] is called with the
 * pinned page and the original list, and the page is appended.
 *
 * No-op when committedPage is null and when activePages already contains it.
 */
internal fun safeActivePagesForEviction(
    activePages: List<Int>,
    committedPage: Int?,
    onPin: (pinned: Int, before: List<Int>) -> Unit = { _, _ -> },
): List<Int> {
    // With no committed page there is nothing to pin.
    if (committedPage == null) return activePages
    // Duplicates are never added; the original list instance is returned unchanged.
    if (committedPage in activePages) return activePages
    onPin(committedPage, activePages)
    // A new list is returned with the page at the end, so the caller's list is left as it was.
    return activePages + committedPage
}

/**
 * The inline (non-fullscreen) player freshness rule. A player can only be reused
 * for an item if it is live and is actually playing that item's media URL;
 * otherwise the caller must rebind.
 */
internal fun inlinePlayerIsUsableFor(
    hasLivePlayer: Boolean,
    currentUrl: String,
    requestedUrl: String,
): Boolean = hasLivePlayer && currentUrl == requestedUrl

/**
 * The horizontal (multi-feed) player-set staleness rule. The cached set is stale
 * (must be rebuilt) when the current URLs don't match the requested URLs, or when
 * there is no live player.
 */
internal fun horizontalPlayerIsStale(
    currentUrls: List<String>,
    requestedUrls: List<String>,
    hasLivePlayer: Boolean,
): Boolean = currentUrls != requestedUrls || !hasLivePlayer

/**
 * Picks the indices farther than [keepRadius] from [requestedIndex] for release.
 * Farthest from [requestedIndex] is evicted first.
 */
internal fun evictablesUnderMemoryPressure(
    requestedIndex: Int,
    indices: Collection<Int>,
    keepRadius: Int,
): List<Int> =
    indices
        .filter { abs(it - requestedIndex) > keepRadius }
        .sortedWith { a, b ->
            compareValues(
                abs(b - requestedIndex),
                abs(a - requestedIndex),
            )
        }
