package com.cyrorio.liketoknowit.compose.ltkheroimage

/**
 * Returns this URL if it is not blank and does not point to a video, otherwise null.
 * A URL counts as a video when it is in [knownVideoUrls] or contains .mp4/.m3u8.
 */
internal fun String?.asDisplayableHeroCandidate(knownVideoUrls: Set<String>): String? {
    // Blank or null input yields null, so callers never receive an empty string.
    val url = this?.takeIf { it.isNotBlank() } ?: return null
    val lower = url.lowercase()
    if (knownVideoUrls.contains(url)) return null
    // The extension check is case-insensitive and matches anywhere in the URL, including query
    // strings.
    if (lower.contains(".mp4") || lower.contains(".m3u8")) return null
    return url
}
