@file:JvmName("HomeFeedSegmentKt")

package com.cyrorio.liketoknowit.compose.following

/** True when any [HomeFeedSegment.Interest] still carries a blank title. */
fun List<HomeFeedSegment>.hasBlankInterestTitle(): Boolean =
    any { it is HomeFeedSegment.Interest && it.title.isBlank() }

/** True when the list contains no [HomeFeedSegment.Interest] chip. */
fun List<HomeFeedSegment>.hasNoDynamicInterestChips(): Boolean =
    none { it is HomeFeedSegment.Interest }

/** Replaces blank interest titles with [resolveTitle]'s result, when that result is not blank. */
fun List<HomeFeedSegment>.withResolvedInterestTitles(
    resolveTitle: (String, String) -> String,
): List<HomeFeedSegment> = map { segment ->
    if (segment is HomeFeedSegment.Interest && segment.title.isBlank()) {
        // The second argument is always the blank current title, since only blank-titled chips
        // reach here.
        val resolved = resolveTitle(segment.interestId, segment.title)
        // A blank resolution keeps the original instance, so the chip still reports a blank title
        // and can be resolved again later.
        if (resolved.isNotBlank()) HomeFeedSegment.Interest(segment.interestId, resolved) else segment
    } else {
        segment
    }
}
