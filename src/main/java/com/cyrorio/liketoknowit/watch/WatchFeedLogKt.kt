/*
 * Formats watch feed state into short strings for logging.
 */
package com.cyrorio.liketoknowit.watch

import android.net.Uri
import models.flows.video.flows.AllCreatorsVideosFlow

/**
 * Returns the first non-blank of name, location and interest, or "?" when the filter is null or
 * all three are blank.
 */
internal fun WatchLocationFilter?.watchFilterTabLabelForLog(): String =
    this?.let { filter ->
        sequenceOf(filter.name, filter.location, filter.interest).firstOrNull { it.isNotBlank() }
    } ?: "?"

internal fun AllCreatorsVideosFlow?.watchProfileMediaPairsSummary(): String {
    // A null flow or creator list yields "". Each video adds at most ten characters of its URL
    // path, and an empty entry when it has no media URL.
    val profiles = this?.creators?.value ?: return ""
    return profiles.flatMap { creator ->
        creator.videos.value.map { creatorVideo ->
            creatorVideo.mediaObject?.mediaCdnUrl
                ?.let { url -> Uri.parse(url).path ?: "" }
                ?.take(10)
                .orEmpty()
        }
    }.joinToString(", ")
}
