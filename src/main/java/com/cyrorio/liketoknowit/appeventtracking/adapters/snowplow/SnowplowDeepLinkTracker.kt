/*
 * Sends a DeepLinkReceived event to the app's Snowplow tracker and reports whether it went out,
 * suppressing repeats of the same URL within a short window. The last sent URL and its send time
 * are shared state, read and written only inside the synchronized track call. The clock and the
 * send step are replaceable functions for tests, and resetForTesting restores both and clears the
 * state.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow

import androidx.annotation.VisibleForTesting
import com.cyrorio.liketoknowit.app.RsApplication
import com.snowplowanalytics.snowplow.event.DeepLinkReceived

import timber.log.Timber

object SnowplowDeepLinkTracker {
    private const val DEDUPE_WINDOW_MS = 10_000L

    @Volatile
    private var lastSignature: String? = null

    @Volatile
    private var lastTrackedAtMs: Long = 0L

    @VisibleForTesting
    internal var nowMs: () -> Long = { System.currentTimeMillis() }

    @VisibleForTesting
    internal var trackEvent: (DeepLinkReceived) -> Boolean = { event ->
        RsApplication.appBase.snowplow?.let { tracker ->
            tracker.track(event)
            true
        } ?: false
    }

    /**
     * Tracks a deep-link receipt event and returns whether the event was actually sent.
     * De-duplicates rapid identical events (same URL) inside a short time window.
     *
     * @param fullAppUrl  Full app URL that was opened.
     * @param referrer    Optional previous screen / action.
     */
    @Synchronized
    fun track(fullAppUrl: String, referrer: String? = null): Boolean {
        // A blank URL returns false before any state is read or changed.
        val normalizedUrl = fullAppUrl.takeIf { it.isNotBlank() } ?: return false

        if (shouldSkipDuplicate(normalizedUrl, referrer)) {
            return false
        }

        val event = DeepLinkReceived(normalizedUrl).apply {
            referrer?.takeIf { it.isNotBlank() }?.let { setReferrer(it) }
        }

        // State is not marked when sending fails, so a retry of the same URL is not treated as a
        // duplicate.
        val wasTracked = trackEvent(event)
        if (!wasTracked) {
            Timber.w(
                "[SP-EVENT] deep-link skipped reason=snowplow-unavailable",
            )
            return false
        }

        markTracked(normalizedUrl, referrer)
        SnowplowEventLogger.deepLink(url = normalizedUrl, referrer = referrer)
        return true
    }

    private fun shouldSkipDuplicate(url: String, referrer: String?): Boolean {
        val now = nowMs()
        // Only the URL is compared, so the referrer does not matter. If URL A was sent at t=1000
        // ms, A at 9000 gives 8000, which is in range, so it is skipped. A at 12000 gives 11000,
        // so it is sent. A clock that went backwards gives a negative gap, so the event is sent.
        return url == lastSignature && (now - lastTrackedAtMs) in 0..DEDUPE_WINDOW_MS
    }

    private fun markTracked(url: String, referrer: String?) {
        lastSignature = url
        // Reads the clock again, so the window starts after the send finished.
        lastTrackedAtMs = nowMs()
    }

    @Synchronized
    internal fun resetForTesting() {
        lastSignature = null
        lastTrackedAtMs = 0L
        nowMs = { System.currentTimeMillis() }
        trackEvent = { event ->
            RsApplication.appBase.snowplow?.let { tracker ->
                tracker.track(event)
                true
            } ?: false
        }
    }
}
