/*
 * Both public methods run the same URL pattern over the text and reduce each match to a lowercase
 * http(s) host through java.net.URI. A token that fails to parse, or has no host, is skipped, so
 * it is neither kept in the count nor reported as restricted.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import java.net.URI
import java.util.regex.Pattern

/**
 * Counts caption characters without the URLs on allowlisted hosts, and detects
 * http(s) URLs whose host is not on the allowlist.
 */
internal object CommunityChatLinkParser {
    private val httpsUrlToken = Pattern.compile("(https?://\\S+)(?=\\b)")

    fun characterCountForCaption(
        text: String,
        includeQaOnlyHosts: Boolean,
    ): Int {
        val matcher = httpsUrlToken.matcher(text)
        val keepRanges = mutableListOf<IntRange>()
        while (matcher.find()) {
            val start = matcher.start(1)
            val end = matcher.end(1)
            val token = text.substring(start, end)
            val host = httpUrlHostOrNull(token) ?: continue
            if (ChatLinkDomains.isHostAllowed(host, includeQaOnlyHosts)) {
                keepRanges.add(start until end)
            }
        }
        if (keepRanges.isEmpty()) return text.length
        keepRanges.sortBy { it.first }
        val out = StringBuilder()
        var cursor = 0
        for (r in keepRanges) {
            if (cursor < r.first) {
                out.append(text, cursor, r.first)
            }
            cursor = r.last + 1
        }
        if (cursor < text.length) {
            out.append(text, cursor, text.length)
        }
        return out.length
    }

    fun containsRestrictedUrlDomains(
        text: String,
        includeQaOnlyHosts: Boolean,
    ): Boolean {
        val matcher = httpsUrlToken.matcher(text)
        while (matcher.find()) {
            val token = matcher.group(1) ?: continue
            val host = httpUrlHostOrNull(token) ?: continue
            // Stops at the first host that is not allowed.
            if (!ChatLinkDomains.isHostAllowed(host, includeQaOnlyHosts)) return true
        }
        return false
    }

    private fun httpUrlHostOrNull(raw: String): String? {
        return try {
            val uri = URI(raw.trim())
            val scheme = uri.scheme?.lowercase() ?: return null
            if (scheme != "http" && scheme != "https") return null
            val host = uri.host?.takeIf { it.isNotBlank() } ?: return null
            host.lowercase()
        } catch (_: Exception) {
            null
        }
    }
}
