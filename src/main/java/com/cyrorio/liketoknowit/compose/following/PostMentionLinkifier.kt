/*
 * Turns a caption into styled text in which each handle of an unblocked creator or brand mention
 * becomes a span tagged with its deep link. findMentionMatches finds handle occurrences that do
 * not overlap, and buildCaptionWithMentions joins the plain and mention segments with their
 * styles. mentionUrlAtOffset reads the tag back at a given text offset.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.cyrorio.liketoknowit.publishers.blockprofile.ProfileBlocker
import java.util.Locale
import models.PostMention

private const val MENTION_URL_TAG = "MENTION_URL"

internal fun buildCaptionWithMentions(
    caption: String,
    mentions: List<PostMention>?,
    textStyle: SpanStyle,
    mentionStyle: SpanStyle
): AnnotatedString {
    val matches = findMentionMatches(caption, mentions)
    if (matches.isEmpty()) {
        return buildAnnotatedString {
            withStyle(textStyle) { append(caption) }
        }
    }
    // Matches are sorted and do not overlap, so one pass with a cursor copies each caption
    // character exactly once, and gaps before, between and after matches get textStyle.
    return buildAnnotatedString {
        var current = 0
        for (match in matches) {
            if (current < match.start) {
                withStyle(textStyle) { append(caption.substring(current, match.start)) }
            }
            // The annotation covers only the mention text, so mentionUrlAtOffset returns a URL
            // only for offsets inside a handle.
            pushStringAnnotation(MENTION_URL_TAG, match.url)
            withStyle(mentionStyle) { append(caption.substring(match.start, match.endExclusive)) }
            pop() 
            current = match.endExclusive
        }
        if (current < caption.length) {
            withStyle(textStyle) { append(caption.substring(current)) }
        }
    }
}

internal fun mentionUrlAtOffset(text: AnnotatedString, offset: Int): String? {
    return text
        .getStringAnnotations(MENTION_URL_TAG, offset, offset)
        .firstOrNull()
        ?.item
}

private fun findMentionMatches(
    caption: String,
    mentions: List<PostMention>?
): List<MentionMatch> {
    if (caption.isBlank() || mentions.isNullOrEmpty()) {
        return emptyList()
    }

    // Targets keep the order of the mentions. A mention is dropped if it lacks an id or handle, is
    // blocked, or has another profile type. Handles get a leading @, so "anna" and "@anna" both
    // search for "@anna".
    val targets = mentions
        .asSequence()
        .mapNotNull { mention ->
            val profileId = mention.profileId?.trim().orEmpty()
            val handle = mention.handle?.trim().orEmpty()
            if (profileId.isBlank() || handle.isBlank()) {
                return@mapNotNull null
            }
            if (isBlockedProfile(profileId)) {
                return@mapNotNull null
            }
            val normalizedHandle = if (handle.startsWith("@")) handle else "@$handle"
            val url = when (mention.profileType?.trim()?.lowercase(Locale.ROOT)) {
                "creator" -> "ltk://profile/$profileId"
                "brand" -> "ltk://brands/$profileId"
                else -> return@mapNotNull null
            }
            normalizedHandle to url
        }
        .toList()

    if (targets.isEmpty()) {
        return emptyList()
    }

    val matches = mutableListOf<MentionMatch>()
    for ((handle, url) in targets) {
        var searchIndex = 0
        while (searchIndex < caption.length) {
            // The search ignores case, and a hit counts only if the characters on both sides are
            // not letters, digits or underscore. For example, "@ann" inside "@anna" fails the
            // right boundary, and the search resumes one character later.
            val start = caption.indexOf(handle, searchIndex, ignoreCase = true)
            if (start < 0) {
                break
            }
            val endExclusive = start + handle.length
            val leftBoundary = start == 0 || !caption[start - 1].isHandleCharacter()
            val rightBoundary = endExclusive == caption.length || !caption[endExclusive].isHandleCharacter()
            if (leftBoundary && rightBoundary) {
                matches += MentionMatch(start = start, endExclusive = endExclusive, url = url)
                searchIndex = endExclusive
            } else {
                searchIndex = start + 1
            }
        }
    }

    if (matches.isEmpty()) {
        return emptyList()
    }

    // Sorting by start and then longest first makes the greedy pass keep the longer of two handles
    // at the same position, such as "@a.b" over "@a" in "@a.b". A later match that overlaps a kept
    // one is dropped, including a duplicate of the same span.
    val ordered = matches.sortedWith(compareBy<MentionMatch> { it.start }.thenByDescending { it.endExclusive })
    val result = mutableListOf<MentionMatch>()
    for (match in ordered) {
        val overlaps = result.any { it.start < match.endExclusive && match.start < it.endExclusive }
        if (!overlaps) {
            result += match
        }
    }
    return result
}

private fun Char.isHandleCharacter(): Boolean = this == '_' || isLetterOrDigit()

/**
 * Safe check for whether a profile ID is blocked.
 * [ProfileBlocker] may throw [IllegalStateException].
 *
 * Caption mention linkification should not crash the app - treat as not blocked on failure.
 */
private fun isBlockedProfile(profileId: String): Boolean {
    return try {
        ProfileBlocker.isBlocked(profileId)
    } catch (_: IllegalStateException) {
        false
    }
}

private data class MentionMatch(
    val start: Int,
    val endExclusive: Int,
    val url: String
)
