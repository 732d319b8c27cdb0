package com.cyrorio.liketoknowit.appeventtracking

/**
 * Tracks last “page” string from [TrackingInfo.trackNavigationName] prefix, previous page as
 * **referrer**, and a resettable **root-referrer** for common entry screens.
 *
 * Thread-safe.
 */
object NavigationSessionContext {

    const val PAGE_KEY = "page"
    const val REFERRER_KEY = "referrer"
    const val ROOT_REFERRER_KEY = "root-referrer"

    /** Tab root and related entry pages that reset `root-referrer` to the current screen. */
    private val rootReferrers = setOf(
        "deeplink",
        "home-feed",
        "discover",
        "watch-tab",
        "notifications",
        "you",
        "activity-main-page",
        "favorites",
    )

    private val lock = Any()

    private var pendingReferrer: String? = null
    private var page: String = "home-feed"
    private var referrer: String = "home-feed"
    private var rootReferrer: String = "home-feed"

    private var pendingDeeplinkRootHandoff: Boolean = false

    /**
     * Sets [rootReferrer] to `"deeplink"` and keeps it through the next screen navigation.
     */
    fun onDeeplinkOpened() {
        synchronized(lock) {
            rootReferrer = "deeplink"
            pendingDeeplinkRootHandoff = true
        }
    }

    /**
     * Pins [rootReferrer] to `watch-tab`.
     */
    fun pinRootReferrerWatchTab() {
        synchronized(lock) {
            rootReferrer = "watch-tab"
        }
    }

    /**
     * Pins [rootReferrer] to `activity-main-page`.
     */
    fun pinRootReferrerActivityCenter() {
        synchronized(lock) {
            rootReferrer = "activity-main-page"
        }
    }

    /**
     * Parse [trackNavigationName] (e.g. `home-feed`, `page/discover`, `product-details/similar-product`).
     */
    fun updateFromTrackNavigationName(trackNavigationName: String) {
        // Two-segment keys such as "product-details/checkout-start" are tried first; otherwise
        // the first segment goes through the one-segment mapping.
        updateFromLegacySlug(pageSlugFromTrackNavigationName(trackNavigationName))
    }

    /**
     * Leading slashes and a "page/" prefix are dropped, then only the first path segment is kept,
     * e.g. "/page/discover/x" gives "discover".
     */
    private fun slugFromTrackNavigationName(trackNavigationName: String): String {
        val trimmed = trackNavigationName.trim().trimStart('/')
        return if (trimmed.startsWith("page/")) {
            trimmed.removePrefix("page/").substringBefore('/')
        } else {
            trimmed.substringBefore('/')
        }
    }

    /** Legacy page string for [trackNavigationName], as used for [page]/[referrer]. */
    fun pageSlugFromTrackNavigationName(trackNavigationName: String): String {
        val twoSegment = twoSegmentSlug(trackNavigationName)
        val mapped = mapToLegacy(twoSegment)
        return if (mapped != twoSegment) mapped else mapToLegacy(slugFromTrackNavigationName(trackNavigationName))
    }

    private fun twoSegmentSlug(trackNavigationName: String): String =
        trackNavigationName.trim().trimStart('/').removePrefix("page/").split('/').take(2).joinToString("/")

    /** Maps current app slugs to legacy page strings when they differ. */
    fun mapToLegacy(currentSlug: String): String =
        when (currentSlug) {
            "product-details/checkout-start" -> "buyNow"
            "product-details" -> "product"
            "influencer-account" -> "you"
            "full-bleed-video" -> "daily-drops/player"
            "recommended-creators" -> "creator-social-recommendations"
            "friends-list" -> "friends"
            "cart-loaded/checkout-start" -> "cart"
            "single-ltk" -> "post"
            "publisher" -> "shop"
            "contacts-list" -> "contacts"
            "consumer-account" -> "you"
            else -> currentSlug
        }

    private fun updateFromLegacySlug(legacy: String) {
        synchronized(lock) {
            // Referrer is the page recorded by the previous update; on the first update after
            // start or reset it equals the new page itself.
            val prevForReferrer = pendingReferrer ?: legacy
            page = legacy
            referrer = prevForReferrer
            // The deeplink handoff skips exactly one root update, so "deeplink" survives the first
            // screen reached from the link even if that screen is a root page.
            if (pendingDeeplinkRootHandoff) {
                pendingDeeplinkRootHandoff = false
            } else if (rootReferrers.contains(legacy)) {
                rootReferrer = legacy
            }
            // Stored after page and referrer are set so the next update sees this page as its
            // referrer.
            pendingReferrer = legacy
        }
    }

    /** Returns a snapshot of page, referrer and root-referrer. */
    fun snapshot(): Map<String, String> =
        synchronized(lock) {
            // The map is built inside the lock, so page, referrer and root-referrer always come
            // from the same update.
            mapOf(
                PAGE_KEY to page,
                REFERRER_KEY to referrer,
                ROOT_REFERRER_KEY to rootReferrer,
            )
        }

    fun rootReferrer(): String = synchronized(lock) { rootReferrer }

    /** Resets breadcrumbs to defaults. */
    fun reset() {
        synchronized(lock) {
            pendingReferrer = null
            page = "home-feed"
            referrer = "home-feed"
            rootReferrer = "home-feed"
            pendingDeeplinkRootHandoff = false
        }
    }
}
