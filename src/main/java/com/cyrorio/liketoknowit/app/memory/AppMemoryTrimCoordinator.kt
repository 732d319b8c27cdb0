package com.cyrorio.liketoknowit.app.memory

import android.content.ComponentCallbacks2
import com.cyrorio.liketoknowit.appeventtracking.datadog.DatadogMemoryPressure

/**
 * Ordered response to unified heap-pressure signals.
 */
internal class AppMemoryTrimCoordinator(
    private val trimGlide: (Int) -> Unit,
    private val clearCoilMemoryCache: () -> Unit,
    private val clearVideoPreload: () -> Unit,
    private val releaseVideoCache: () -> Unit,
    private val onLowGlideMemory: () -> Unit,
    private val captureSnapshot: (reason: String) -> Unit,
    private val isVideoTransitionInFlight: () -> Boolean = { false },
    private val releaseNonActivePools: () -> Unit = {},
    // Releases the retained feed caches; a no-op unless wired.
    private val clearFeedCaches: () -> Unit = {},
    // Drops the disposable persistent network cache; a no-op unless wired.
    private val clearPersistentNetworkCache: () -> Unit = {}
) {
    // Called for every trim level; Glide gets the raw level first and does its own level
    // filtering, so it runs even during a video transition.
    fun onTrimMemory(level: Int, source: String) {
        DatadogMemoryPressure.trim(level, source)
        trimGlide(level)
        // Sampled once so both cache gates below see the same answer even if the transition ends
        // mid-call.
        val videoTransitionInFlight = isVideoTransitionInFlight()

        // UI_HIDDEN and above covers the app leaving the screen and every background level; a
        // video transition in flight defers the Coil clear to avoid blanking frames it still
        // needs.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN &&
            !videoTransitionInFlight
        ) {
            clearCoilMemoryCache()
        }

        // Video and feed state is only dropped once the process is in the background list, since
        // foreground levels below this value would force a visible re-load.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND && !videoTransitionInFlight) {
            clearVideoPreload()
            releaseVideoCache()
            clearFeedCaches()
        }

        // The snapshot runs last so it reflects memory after every release above.
        captureSnapshot("trim:$source:$level")
    }

    /**
     * Proactive foreground heap pressure: releases caches that re-hydrate on demand (Coil memory,
     * primed player, non-active pools, Glide memory, feed caches, persistent network cache).
     */
    fun onForegroundPressure() {
        // Skip entirely while a video transition is in flight.
        if (isVideoTransitionInFlight()) return
        clearCoilMemoryCache()
        clearVideoPreload()
        releaseNonActivePools()
        onLowGlideMemory()
        clearFeedCaches()
        // The persistent network cache is disposable and re-fetches on miss.
        clearPersistentNetworkCache()
        captureSnapshot("foreground-pressure")
    }

    /**
     * Low-memory signal: release every cache.
     */
    fun onLowMemory(source: String) {
        // Unlike the other two entry points, nothing here checks the video transition: low memory
        // releases everything unconditionally.
        DatadogMemoryPressure.lowMemory(source)
        onLowGlideMemory()
        clearCoilMemoryCache()
        clearVideoPreload()
        releaseVideoCache()
        clearFeedCaches()
        clearPersistentNetworkCache()
        captureSnapshot("low:$source")
    }
}
