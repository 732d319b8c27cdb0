/*
 * Combines and deduplicates tab specs by a normalized selection key, and turns a tab URL or path
 * into a hashtag selection.
 */
@file:JvmName("DiscoverForYouTabsLoaderKt")

package com.cyrorio.liketoknowit.compose.discoverv2

import java.net.URI

/**
 * PS-first merge: keep PS tab metadata first, then append fallback-only tabs that are missing by selection.
 */
internal fun mergePsTabsWithFallback(
    fromPs: List<DiscoverForYouTabSpec>,
    fallback: List<DiscoverForYouTabSpec>,
): List<DiscoverForYouTabSpec> = dedupeBySelection(fromPs + fallback)

/**
 * distinctBy keeps the first tab for each key. Because the merge passes the service tabs before
 * the fallback tabs, the service tabs win any collision.
 */
internal fun dedupeBySelection(tabs: List<DiscoverForYouTabSpec>): List<DiscoverForYouTabSpec> =
    tabs.distinctBy { selectionStableKey(it.selection) }

/**
 * Keys ignore case and surrounding whitespace: a hashtag "#Summer " keys as "tag:summer". For
 * custom activities, a null id or rank and an empty one give the same key.
 */
private fun selectionStableKey(s: DiscoverFeedSelection): String = when (s) {
    DiscoverFeedSelection.GlobalFeatured -> "global_featured"
    is DiscoverFeedSelection.Hashtag -> "tag:${s.slugSansHash.trim().removePrefix("#").lowercase()}"
    is DiscoverFeedSelection.CustomActivities -> {
        val ft = s.feedTypeKey.trim().lowercase()
        val fid = s.feedId?.trim()?.lowercase().orEmpty()
        val rank = s.rank?.trim()?.lowercase().orEmpty()
        "feed:$ft|$fid|$rank"
    }
}

/**
 * Best-effort mapping of a tab URL or path to a hashtag selection.
 */
internal fun discoverSelectionFromUrl(url: String): DiscoverFeedSelection? {
    val raw = url.trim()
    if (raw.isEmpty()) return null
    // A bare "#tag" is handled before URI parsing, because the URI class would read it as a
    // fragment with an empty path.
    if (raw.startsWith("#")) {
        val t = raw.removePrefix("#").trim()
        return if (t.isNotEmpty()) DiscoverFeedSelection.Hashtag(t) else null
    }
    // Input without a scheme gets a placeholder host so that URI can parse it. Only the path is
    // read afterward.
    val normalized = when {
        raw.contains("://") -> raw
        raw.startsWith("/") -> "https://ltk.local$raw"
        else -> "https://ltk.local/$raw"
    }
    // A malformed URI gives null instead of throwing.
    val uri = runCatching { URI(normalized) }.getOrNull() ?: return null
    // The last non-empty path segment is used. For "/categories/home", the previous segment is
    // "categories" and "home" lacks the "ltk" prefix, so the slug becomes "ltkhome". For
    // "/shop/ltkhome", the slug stays unchanged.
    val parts = uri.path.orEmpty().split("/").map { it.trim() }.filter { it.isNotEmpty() }
    val last = parts.lastOrNull() ?: return null
    val candidate = last.trim().removePrefix("#")
    if (candidate.isEmpty()) return null
    val prev = parts.dropLast(1).lastOrNull()?.lowercase()
    val slug = if (prev == "categories" && !candidate.startsWith("ltk", ignoreCase = true)) {
        "ltk$candidate"
    } else {
        candidate
    }
    return DiscoverFeedSelection.Hashtag(slug)
}
