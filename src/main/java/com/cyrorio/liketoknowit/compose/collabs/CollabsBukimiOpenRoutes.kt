package com.cyrorio.liketoknowit.compose.collabs

import timber.log.Timber

/**
 * Pure routing helpers for collabs bukimi deep links.
 *
 * Given a full custom-scheme URL, determines:
 * - Whether to route via native deep link vs the embedded collabs WebView.
 * - Host canonicalization: `campaigns-messaging` → `campaigns/messaging`.
 * - The relative path to load in the WebView, validated by [CollabsWebPathValidator].
 *
 * Messaging (`messaging`, `messaging/...`) maps to `campaigns/messaging`.
 */
object CollabsBukimiOpenRoutes {

    /** Safe default when no relative path can be derived or validation fails. */
    const val SAFE_COLLABS_FALLBACK_PATH: String = "campaigns/collaborations"

    private val COLLABS_WEBVIEW_ROOT_SEGMENTS = setOf(
        "campaigns",
        "campaigns-messaging",
        "messaging",
        "collabs",
        "collabs-profile",
    )

    /** Brand Discovery app deep link roots (`discover`, `productsearch`, `linkninja/...`). */
    private val BRAND_DISCOVERY_OPEN_ROOT_SEGMENTS = setOf(
        "discover",
        "productsearch",
        "linkninja",
    )

    /** True when the part after `://` starts with `notifications`. */
    fun isNotificationsDeepLinkOnly(bukimiUrl: String): Boolean {
        val hostAndPath = bukimiUrl.substringAfter("://", "")
        return hostAndPath.startsWith("notifications")
    }

    fun isBrandDiscoveryOpen(bukimiUrl: String): Boolean {
        val root = firstCustomSchemePathSegment(bukimiUrl) ?: return false
        val scheme = bukimiUrl.substringBefore("://", "").lowercase()
        if (scheme !in setOf("ltkcreator", "com.cyrorio.liketoknowit".lowercase())) return false
        return root.lowercase() in BRAND_DISCOVERY_OPEN_ROOT_SEGMENTS
    }

    /** Absolute Brand Discovery URL built from the path after `discover/` and the original query. */
    fun brandDiscoveryAbsoluteUrl(bukimiUrl: String): String {
        val hostAndPath = stripHostPrefix(bukimiUrl.substringAfter("://", ""))
        val rawPath = hostAndPath.substringBefore('?').trim()
        val query = if (hostAndPath.contains('?')) hostAndPath.substringAfter('?') else ""
        val subpath = when {
            rawPath.equals("discover", ignoreCase = true) -> ""
            rawPath.startsWith("discover/", ignoreCase = true) ->
                rawPath.substring(rawPath.indexOf('/') + 1)
            else -> ""
        }
        val base = "https://catalog-portal.example".trimEnd()
        val path = if (subpath.isEmpty()) base else "$base/$subpath"
        return if (query.isEmpty()) path else "$path?$query"
    }

    /** True when bukimi should use a native deep link instead of the embedded collabs WebView. */
    fun shouldRouteViaNativeDeepLink(bukimiUrl: String): Boolean {
        if (bukimiUrl.isBlank()) return false
        if (isBrandDiscoveryOpen(bukimiUrl)) return false

        val scheme = bukimiUrl.substringBefore("://", "").lowercase()
        if (scheme.isEmpty() || scheme == "http" || scheme == "https") return false

        val root = firstCustomSchemePathSegment(bukimiUrl) ?: return false
        return root.lowercase() !in COLLABS_WEBVIEW_ROOT_SEGMENTS
    }

    private fun firstCustomSchemePathSegment(bukimiUrl: String): String? {
        val scheme = bukimiUrl.substringBefore("://", "").lowercase()
        if (scheme.isEmpty() || scheme == "http" || scheme == "https") return null
        val hostAndPath = bukimiUrl.substringAfter("://", "")
        val afterHost = stripHostPrefix(hostAndPath)
        val rawPath = afterHost.substringBefore('?').trim()
        if (rawPath.isEmpty()) return null
        return rawPath.substringBefore('/')
    }

    /**
     * True for `collabs-profile` and `collabs-profile/...` paths.
     */
    fun isCollabsProfileOpen(bukimiUrl: String): Boolean {
        val hostAndPath = bukimiUrl.substringAfter("://", "")
        val afterHost = stripHostPrefix(hostAndPath)
        val rawPath = afterHost.substringBefore('?')
        return rawPath == "collabs-profile" || rawPath.startsWith("collabs-profile/")
    }

    /**
     * Maps the bukimi path after `://` to a relative WebView path.
     *
     * - **messaging** (`messaging`, `messaging/…`): load `campaigns/messaging`.
     * - **collabs** root (`collabs`) → `collabs`; under `collabs/…` the segment after `collabs/` is treated as a
     *   campaign id: inject `collabsInitialRoute=/campaigns/{id}` on `collabs`.
     * - **collabs-profile** (`collabs-profile`, `collabs-profile/…`): `campaigns/collaborations`.
     * - Other paths unchanged except `campaigns-messaging` → `campaigns/messaging`.
     */
    fun collabsPathForOpen(bukimiUrl: String): String {
        val hostAndPath = bukimiUrl.substringAfter("://", "")
        val afterHost = stripHostPrefix(hostAndPath)
        val rawPath = afterHost.substringBefore('?')
        val query = if (afterHost.contains('?')) afterHost.substringAfter('?') else ""
        val mapped = when {
            rawPath == "messaging" || rawPath.startsWith("messaging/") ->
                "campaigns/messaging"
            rawPath == "collabs" || rawPath == "collabs/" -> {
                if (query.isNotEmpty()) "collabs?$query" else "collabs"
            }
            rawPath.startsWith("collabs/") -> {
                val suffix = rawPath.removePrefix("collabs/").trimEnd()
                val injectedRoute = if (suffix.isEmpty()) null else "/campaigns/$suffix"
                collabsFamilyPathWithInjectedRoute(injectedRoute, query)
            }
            rawPath == "collabs-profile" || rawPath == "collabs-profile/" ||
                rawPath.startsWith("collabs-profile/") ->
                if (query.isNotEmpty()) "campaigns/collaborations?$query"
                else SAFE_COLLABS_FALLBACK_PATH
            else -> afterHost.replaceFirst("campaigns-messaging", "campaigns/messaging", ignoreCase = false)
        }
        if (CollabsWebPathValidator.isValidRelativePath(mapped)) return mapped
        Timber.w(
            "Collabs: collabsPathForOpen rejected invalid relative path, falling back to %s: input=%s mapped=%s",
            SAFE_COLLABS_FALLBACK_PATH,
            bukimiUrl,
            mapped
        )
        return SAFE_COLLABS_FALLBACK_PATH
    }

    /**
     * Drops only a hostname-like first segment (e.g. `host.example.com`).
     *
     * Single-label segments such as `collabsv2` are kept as path roots; [looksLikeHostname] is false unless
     * the segment contains a dot, so those are preserved.
     */
    private fun stripHostPrefix(afterScheme: String): String {
        if (afterScheme.isEmpty()) return afterScheme
        val slash = afterScheme.indexOf('/')
        val authorityOrHost = if (slash < 0) afterScheme else afterScheme.substring(0, slash)
        if (!looksLikeHostname(authorityOrHost)) return afterScheme
        return if (slash < 0) "" else afterScheme.substring(slash + 1)
    }

    private fun looksLikeHostname(segment: String): Boolean {
        if (!segment.contains('.')) return false
        val labels = segment.split('.')
        return labels.size >= 2 && labels.all { it.isNotEmpty() }
    }

    /**
     * [injectedRoute] is a collabs-family web path like `/campaigns/123`, passed as `collabsInitialRoute`
     * ahead of [originalQuery].
     */
    private fun collabsFamilyPathWithInjectedRoute(injectedRoute: String?, originalQuery: String): String =
        when {
            injectedRoute == null && originalQuery.isEmpty() -> "collabs"
            injectedRoute == null -> "collabs?$originalQuery"
            originalQuery.isEmpty() ->
                "collabs?collabsInitialRoute=$injectedRoute"
            else ->
                "collabs?collabsInitialRoute=$injectedRoute&$originalQuery"
        }

    /**
     * Appends the attribution query to `campaigns/messaging` and `campaigns/messaging-conversations` paths;
     * other paths are returned unchanged.
     */
    fun messagingPathWithAttributionQuery(formattedPath: String): String {
        val isMessagingThread =
            formattedPath == "campaigns/messaging" ||
                formattedPath.startsWith("campaigns/messaging/")
        val isMessagingConversations =
            formattedPath == "campaigns/messaging-conversations" ||
                formattedPath.startsWith("campaigns/messaging-conversations/")
        if (!isMessagingThread && !isMessagingConversations) return formattedPath
        return "$formattedPath?sentFrom=influencer_platform&referrer=cmp"
    }
}
