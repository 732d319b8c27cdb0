package com.cyrorio.liketoknowit.featureflag

import com.cyrorio.liketoknowit.featureflag.openfeature.OpenFeatureClient
import timber.log.Timber

/**
 * Caches [OpenFeatureClient] boolean flags used by the low-data mode
 * so callers don't issue an OpenFeature call per decision.
 *
 * Call [refresh] to re-read all flags in one batch. The read-through
 * accessors return the cached value without touching [OpenFeatureClient].
 * Defaults are `true` for the granular `android-1547-*` switches and
 * `false` for `force-low-data-mode`; they apply before the first refresh
 * and for any key missing from the batch result.
 */
object LowDataFlagSnapshot {

    /**
     * Insertion-ordered map of every key read in one batch, each paired with the value used when
     * the flag can't be resolved.
     */
    private val lowDataBooleanDefaults: LinkedHashMap<String, Boolean> = linkedMapOf(
        "force-low-data-mode" to false,
        "android-1547-low-data-images" to true,
        "android-1547-low-data-video-quality" to true,
        "android-1547-low-data-skip-deep-warm" to true,
        "android-1547-low-data-pagination" to true,
        "android-1547-low-data-measured-throughput" to true,
        "android-1547-low-data-skip-all-preload" to true,
    )

    /**
     * Volatile so a snapshot built on one thread is seen whole by readers on others; each refresh
     * swaps in a new immutable object rather than mutating fields.
     */
    @Volatile
    private var snapshot: Snapshot = Snapshot()

    fun forceLowDataMode(): Boolean = snapshot.forceLowDataMode

    fun lowDataImages(): Boolean = snapshot.lowDataImages

    fun lowDataVideoQuality(): Boolean = snapshot.lowDataVideoQuality

    fun lowDataSkipDeepWarm(): Boolean = snapshot.lowDataSkipDeepWarm

    fun lowDataPagination(): Boolean = snapshot.lowDataPagination

    fun lowDataMeasuredThroughput(): Boolean = snapshot.lowDataMeasuredThroughput

    fun lowDataSkipAllPreload(): Boolean = snapshot.lowDataSkipAllPreload

    fun refresh(source: String) {
        // One batch call reads all seven flags at once; the accessors never call the client
        // themselves.
        val batch = OpenFeatureClient.getBooleanValuesBatch(lowDataBooleanDefaults)
        // The fallbacks here repeat the values in lowDataBooleanDefaults and the Snapshot
        // defaults; change all three together or a missing key will disagree with the pre-refresh
        // value.
        snapshot = Snapshot(
            forceLowDataMode = batch["force-low-data-mode"] ?: false,
            lowDataImages = batch["android-1547-low-data-images"] ?: true,
            lowDataVideoQuality = batch["android-1547-low-data-video-quality"] ?: true,
            lowDataSkipDeepWarm = batch["android-1547-low-data-skip-deep-warm"] ?: true,
            lowDataPagination = batch["android-1547-low-data-pagination"] ?: true,
            lowDataMeasuredThroughput =
                batch["android-1547-low-data-measured-throughput"] ?: true,
            lowDataSkipAllPreload = batch["android-1547-low-data-skip-all-preload"] ?: true,
        )
        // The source string only labels the log line; it doesn't change which flags are read.
        Timber.v("LowDataFlagSnapshot: refreshed from %s", source)
    }

    private data class Snapshot(
        val forceLowDataMode: Boolean = false,
        val lowDataImages: Boolean = true,
        val lowDataVideoQuality: Boolean = true,
        val lowDataSkipDeepWarm: Boolean = true,
        val lowDataPagination: Boolean = true,
        val lowDataMeasuredThroughput: Boolean = true,
        val lowDataSkipAllPreload: Boolean = true,
    )
}
