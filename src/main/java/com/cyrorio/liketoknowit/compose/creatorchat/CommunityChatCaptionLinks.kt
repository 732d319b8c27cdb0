package com.cyrorio.liketoknowit.compose.creatorchat

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle

/**
 * Parses post captions for markdown `[label](url)` links and bare http(s) URLs and builds annotated text;
 * only links on an allowlisted host are underlined and carry a [URL_ANNOTATION_TAG] annotation.
 */
object CommunityChatCaptionLinks {
    const val URL_ANNOTATION_TAG = "URL"

    /**
     * Group 1 is the label, where a backslash escapes any character so `\]` does not end it; group
     * 2 is the URL up to the first `)`, so URLs containing `)` are cut short.
     */
    private val markdownLinkRegex = Regex("\\[((?:\\\\.|[^\\]])*)]\\(([^)]+)\\)")
    private val bareHttpUrlRegex = Regex("https?://[^\\s]+")

    data class DetectedLink(
        val range: IntRange,
        val label: String,
        val url: String,
        val isDomainAllowed: Boolean,
    )

    /** Undoes markdown backslash escapes inside link labels (e.g. `\]`, `\\`). */
    internal fun unescapeMarkdownLinkText(label: String): String {
        val out = StringBuilder(label.length)
        var i = 0
        while (i < label.length) {
            val c = label[i]
            // A trailing lone backslash has nothing to escape and is kept as is; e.g. `a\]b`
            // becomes `a]b`, `a\` stays `a\`.
            if (c == '\\' && i + 1 < label.length) {
                out.append(label[i + 1])
                i += 2
            } else {
                out.append(c)
                i++
            }
        }
        return out.toString()
    }

    /**
     * Finds markdown `[label](url)` and bare http(s) URLs (non-overlapping), sorted by position.
     * Every link is included; the domain allowlist only affects whether it is rendered as a link.
     */
    fun detectAllLinks(text: String, includeQaOnlyHosts: Boolean): List<DetectedLink> {
        if (text.isEmpty()) return emptyList()
        val result = mutableListOf<DetectedLink>()
        val markdownRanges = mutableListOf<IntRange>()

        markdownLinkRegex.findAll(text).forEach { m ->
            val rawLabel = m.groupValues[1]
            val decodedLabel = unescapeMarkdownLinkText(rawLabel)
            val label =
                decodedLabel.takeIf { it.isNotBlank() } ?: m.groupValues[2].trim()
            val url = m.groupValues[2].trim()
            val allowed = ChatLinkDomains.urlHostAllowed(url, includeQaOnlyHosts)
            // Converts the regex's inclusive range to an exclusive-end form; the values are
            // identical, e.g. 3..9 becomes 3 until 10.
            val range = m.range.first until (m.range.last + 1)
            markdownRanges.add(range)
            result.add(DetectedLink(range, label, url, allowed))
        }

        // Markdown links are collected first so a URL inside `[label](url)` is not reported a
        // second time as a bare URL.
        bareHttpUrlRegex.findAll(text).forEach { m ->
            val r = m.range.first until (m.range.last + 1)
            if (markdownRanges.any { overlaps(it, r) }) return@forEach
            val cleanedUrl = m.value.trimEnd(')', '.', ',', ';', '!', ']')
            // The regex requires a non-space after `//`, but that character can itself be
            // punctuation, leaving nothing after trimming.
            if (cleanedUrl.isEmpty()) return@forEach
            val tokenTrimmed = m.value.length - cleanedUrl.length
            val adjustedEnd = m.range.last + 1 - tokenTrimmed
            val range = m.range.first until adjustedEnd
            val allowed = ChatLinkDomains.urlHostAllowed(cleanedUrl, includeQaOnlyHosts)
            result.add(DetectedLink(range, cleanedUrl, cleanedUrl, allowed))
        }

        // Markdown and bare links are found in two passes, so they are merged by start position
        // for left-to-right rendering.
        return result.sortedBy { it.range.first }
    }

    private fun overlaps(
        a: IntRange,
        b: IntRange,
    ): Boolean = a.first < (b.last + 1) && b.first < (a.last + 1)

    /**
     * Renders links on allowed hosts as underlined text annotated with their URL;
     * links on other hosts keep only their label as plain text.
     */
    fun buildAnnotatedCaption(
        text: String,
        includeQaOnlyHosts: Boolean,
        linkColor: Color,
    ): AnnotatedString {
        val links = detectAllLinks(text, includeQaOnlyHosts)
        if (links.isEmpty()) return AnnotatedString(text)
        return buildAnnotatedString {
            var cursor = 0
            for (ph in links) {
                if (cursor < ph.range.first) {
                    // Text between links is copied verbatim.
                    append(text.substring(cursor, ph.range.first))
                }
                if (ph.isDomainAllowed) {
                    pushStringAnnotation(URL_ANNOTATION_TAG, ph.url)
                    withStyle(SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline)) {
                        append(ph.label)
                    }
                    pop()
                } else {
                    append(ph.label)
                }
                // Skips the whole matched source, so markdown syntax and trimmed punctuation are
                // replaced by the label.
                cursor = ph.range.last + 1
            }
            if (cursor < text.length) {
                append(text.substring(cursor))
            }
        }
    }
}
