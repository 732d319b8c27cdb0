/*
 * Classifies a notification deeplink string and returns a Result telling the caller to open it
 * natively, open it in the Bukimi web view, or ignore it as blank. translate parses the URL once
 * into path segments and a query with ParsedDeeplink, then tests an ordered chain of segment
 * patterns where the first match wins. Matching routes are either rebuilt onto a new path with
 * rewriteCreatorUrl or passed to bukimiOrNative, which sends publishers to the web view and
 * everyone else to the native route. The object keeps no mutable state.
 */
package com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * Translates notification deeplinks into either a native route or a Bukimi web view route.
 * Native creator routes are rebuilt on [DEFAULT_SCHEME] / [DEFAULT_HOST] — see [rewriteCreatorUrl].
 */
object CreatorNotificationDeeplinkTranslator {

    /**
     * Fallback scheme used by rewriteCreatorUrl and normalizeForBukimi when the raw URL has no
     * text before "://".
     */
    private const val DEFAULT_SCHEME = "ltkcreator"
    /**
     * Fallback host used when the raw URL has no leading part that passes looksLikeHostname.
     */
    private const val DEFAULT_HOST = "creator.app.example"

    /** Creator deeplink path constants. */
    private object DeepLinkPath {
        const val OOS = ""
        const val PDP = ""
        const val LTK = ""
        const val HC = ""
        const val CREATOR_CHAT = "creator-chat"
    }

    /**
     * First segments that go to the web view for publishers and stay native for others; this check
     * runs before the generic folders and productsearch rules, so a segment listed here takes
     * precedence.
     */
    private val BUKIMI_ONLY_SINGLE_SEGMENTS = setOf(
        "overview",
        "coaching-carousel",
        "ltk-community",
        "latest-news",
        "performance-goals",
        "earnings-progress",
        "earnings",
        "analytics",
        "top-performers",
        "top-searches",
        "shop-strategy",
        DeepLinkPath.OOS,
        "account-aboutyou",
        "account-editshop",
        "account-impersonation",
        "personal-information",
        "newpost",
        "newPost",
        DeepLinkPath.LTK,
        "newPostV2",
        "shop-preview",
        "published",
        "drafted",
        "newcollection",
        "newproductcollection",
        DeepLinkPath.HC,
        "allgiftguides",
        "scheduled",
        "linkninja",
        "product-links-open",
        "search-tab-open",
        "advertiser-open",
        "post-insights",
        "draft"
    )

    fun translate(
        rawUrl: String,
        isPublisher: Boolean,
        openUriInWebView: Boolean
    ): Result {
        // Blank input stops here, before any parsing.
        if (rawUrl.isBlank()) return Result.Blank
        val parsed = ParsedDeeplink.from(rawUrl)
        val segments = parsed.segments
        val query = parsed.query

        // With both flags set, the whole URL goes to the web view before any path rule is checked.
        if (openUriInWebView && isPublisher) {
            return Result.BukimiWebView(normalizeForBukimi(rawUrl))
        }

        // Missing segments become empty strings, so the index-based checks below never throw on
        // short paths.
        val firstSegment = segments.getOrNull(0).orEmpty()
        val secondSegment = segments.getOrNull(1).orEmpty()
        val thirdSegment = segments.getOrNull(2).orEmpty()
        val fourthSegment = segments.getOrNull(3).orEmpty()

        if (firstSegment == "notifications" && secondSegment == "settings") return Result.Native(rawUrl)

        if (firstSegment == DeepLinkPath.CREATOR_CHAT && secondSegment.isNotEmpty()) {
            return bukimiOrNative(isPublisher, rawUrl)
        }
        // The second segment becomes the post id, and the third and fourth become URL-encoded
        // retailer and post product ids in the query.
        if (firstSegment == DeepLinkPath.PDP && secondSegment.isNotEmpty() && thirdSegment.isNotEmpty() && fourthSegment.isNotEmpty()) {
            return Result.Native(
                rewriteCreatorUrl(
                    rawUrl,
                    "post/$secondSegment",
                    extraQuery = "retailerProductId=${thirdSegment.urlEncode()}&postProductId=${fourthSegment.urlEncode()}"
                )
            )
        }
        if (firstSegment == DeepLinkPath.OOS && secondSegment.isNotEmpty()) {
            return Result.Native(rewriteCreatorUrl(rawUrl, "products/$secondSegment"))
        }
        // Folders with an id are matched before the bare folders rule further down, which would
        // otherwise send them to favorites.
        if (firstSegment == "folders" && secondSegment.isNotEmpty()) {
            return Result.Native(
                rewriteCreatorUrl(
                    rawUrl,
                    "lists",
                    extraQuery = "listId=${secondSegment.urlEncode()}"
                )
            )
        }
        // Referrals with a list segment are matched before the generic referrals rule.
        if (firstSegment == "referrals" && secondSegment == "list") {
            return bukimiOrNative(isPublisher, rawUrl)
        }
        if (firstSegment == DeepLinkPath.LTK && secondSegment.isNotEmpty()) {
            return bukimiOrNative(isPublisher, rawUrl)
        }
        if (firstSegment in BUKIMI_ONLY_SINGLE_SEGMENTS) {
            return bukimiOrNative(isPublisher, rawUrl)
        }
        if (firstSegment == "folders") {
            return Result.Native(rewriteCreatorUrl(rawUrl, "account/favorites"))
        }
        if (firstSegment == "productsearch" || firstSegment == "productSearch") {
            return Result.Native(rewriteCreatorUrl(rawUrl, "discover"))
        }
        if (firstSegment == DeepLinkPath.HC) {
            return bukimiOrNative(isPublisher, rawUrl)
        }
        if (firstSegment == "referrals") {
            return bukimiOrNative(isPublisher, rawUrl)
        }
        if (firstSegment == "" && secondSegment.isNotEmpty()) {
            if (query.containsAny("insights", "comments")) {
                return bukimiOrNative(isPublisher, rawUrl)
            }
            return Result.Native(rawUrl)
        }
        return Result.Native(rawUrl)
    }

    private fun bukimiOrNative(isPublisher: Boolean, rawUrl: String): Result {
        return if (isPublisher) Result.BukimiWebView(normalizeForBukimi(rawUrl)) else Result.Native(rawUrl)
    }

    private fun normalizeForBukimi(rawUrl: String): String {
        // URLs that already carry a scheme separator are returned unchanged; other URLs get the
        // default scheme and host prepended.
        if (rawUrl.isBlank() || rawUrl.contains("://")) return rawUrl
        val path = rawUrl.trimStart(*charArrayOf())
        return "$DEFAULT_SCHEME://$DEFAULT_HOST/$path"
    }

    /**
     * Rebuilds the URL onto [path], keeping its scheme and host when usable and merging
     * [extraQuery] in front of the original query.
     */
    private fun rewriteCreatorUrl(rawUrl: String, path: String, extraQuery: String = ""): String {
        val scheme = rawUrl.substringBefore("://", "").ifEmpty { DEFAULT_SCHEME }
        val afterScheme = rawUrl.substringAfter("://", rawUrl)
        val host = afterScheme.substringBefore('/').let { candidate ->
            if (candidate.looksLikeHostname()) candidate else DEFAULT_HOST
        }
        // The extra parameters come first and the original query follows, so "listId=abc" plus
        // "x=1" gives "listId=abc&x=1"; empty parts are dropped, so no stray "&" appears.
        val mergedQuery = buildList {
            extraQuery.takeIf { it.isNotEmpty() }?.let { add(it) }
            rawUrl.substringAfter('?', "").takeIf { it.isNotEmpty() }?.let { add(it) }
        }.joinToString("&")
        return buildString {
            append(scheme)
            append("://")
            append(host)
            append('/')
            append(path)
            if (mergedQuery.isNotEmpty()) {
                append('?')
                append(mergedQuery)
            }
        }
    }

    /**
     * Compares only the parameter names, the text before each "=", so a key that appears only in a
     * value does not count; an empty query is false.
     */
    private fun String.containsAny(vararg keys: String): Boolean {
        if (isEmpty()) return false
        val keySet = split(*charArrayOf()).map { it.substringBefore('=') }.toSet()
        return keys.any { it in keySet }
    }

    sealed interface Result {
        /**
         * URL for native handling, either the raw URL or one rebuilt by rewriteCreatorUrl.
         */
        data class Native(val url: String) : Result
        /** URL opened in the Bukimi web view; relative URLs get [DEFAULT_SCHEME] and [DEFAULT_HOST] prepended. */
        data class BukimiWebView(val url: String) : Result
        /**
         * Returned only for a blank raw URL.
         */
        object Blank : Result
    }

    private data class ParsedDeeplink(
        val segments: List<String>,
        val query: String
    ) {
        companion object {
            fun from(rawUrl: String): ParsedDeeplink {
                // The scheme is dropped first, then a leading host is removed, so segments hold
                // only the path; the query is everything after the first "?".
                val afterScheme = rawUrl.substringAfter("://", rawUrl)
                val path = afterScheme.stripHostPrefix()
                val pathPart = path.substringBefore('?')
                val query = if (path.contains('?')) path.substringAfter('?') else ""
                val segments = pathPart.trim(*charArrayOf()).split(*charArrayOf()).filter(String::isNotEmpty)
                return ParsedDeeplink(segments, query)
            }

            private fun String.stripHostPrefix(): String {
                // The text before the first "/" is removed only when it looks like a hostname; a
                // string made only of a host leaves an empty path.
                if (isEmpty()) return this
                val firstSlash = indexOf('/')
                val candidate = if (firstSlash < 0) this else substring(0, firstSlash)
                if (!candidate.looksLikeHostname()) return this
                if (firstSlash < 0) return ""
                return substring(firstSlash + 1)
            }
        }
    }
}

private fun String.looksLikeHostname(): Boolean {
    // Text without a dot is rejected at once, so single words such as "folders" are never taken
    // for hosts.
    if (!contains('.')) return false
    val labels = split(*charArrayOf())
    return labels.size >= 2 && labels.all(String::isNotEmpty)
}

/**
 * Uses form encoding in UTF-8, so spaces become "+" and reserved characters are percent-escaped.
 */
private fun String.urlEncode(): String =
    URLEncoder.encode(this, StandardCharsets.UTF_8.name())
