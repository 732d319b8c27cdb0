/*
 * Classifies a failed comment post into a CommentError by matching the HTTP status and the
 * lowercased response text against fixed keywords. Rate-limit checks win over moderation checks. A
 * short detail/message snippet pulled from the body is carried into Generic when neither matches.
 */
package com.cyrorio.liketoknowit.compose.comments

import java.util.Locale

object CommentPostErrorMapper {

    /** Best-effort short message (at most 280 chars) from a quoted "detail" or "message" field in an error body. */
    fun extractJsonQuotedError(raw: String?): String? {
        val text = raw?.trim().orEmpty()
        if (text.isEmpty()) return null
        val candidates =
            sequenceOf(
                Regex("""\"detail\"\s*:\s*\"([^\"]+)"""),
                Regex("""\"message\"\s*:\s*\"([^\"]+)""")
            )
        // "detail" is tried before "message"; a blank capture falls through to the next pattern,
        // and capture stops at the first quote character.
        for (pattern in candidates) {
            val hit = pattern.find(text) ?: continue
            val quoted = hit.groupValues.getOrNull(1)?.trim().orEmpty()
            if (quoted.isNotEmpty()) {
                return quoted.take(280)
            }
        }
        return null
    }

    fun commentErrorFromHttpPostFailure(httpStatus: Int, body: String?): CommentError {
        val jsonSnippet = extractJsonQuotedError(body)
        // Example: status 400 with body {"message":"Rate limit hit"} gives a haystack containing
        // "rate limit hit", so it matches "rate limit".
        val haystack =
            buildString {
                append(httpStatus.toString())
                append(' ')
                if (!body.isNullOrEmpty()) append(body.lowercase(Locale.US))
                append(' ')
                if (jsonSnippet != null) append(jsonSnippet.lowercase(Locale.US))
            }.lowercase(Locale.US)

        // Status 403 counts as a rate limit whatever the body says.
        val isRateLimit =
            httpStatus == 429 ||
                httpStatus == 403 ||
                "too many" in haystack ||
                "rate limit" in haystack ||
                "comment limit" in haystack ||
                ("maximum" in haystack && ("comment" in haystack || "reply" in haystack)) ||
                ("exceeded" in haystack && "comment" in haystack)

        val isBadWord =
            (httpStatus == 422 && ("moderat" in haystack || "language" in haystack)) ||
                "moderat" in haystack ||
                "profan" in haystack ||
                "harmful language" in haystack ||
                "bad word" in haystack

        // A body containing both "too many" and "profan" yields RateLimit.
        return when {
            isRateLimit -> CommentError.RateLimit
            isBadWord -> CommentError.BadWord
            else -> CommentError.Generic(extractJsonQuotedError(body))
        }
    }
}
