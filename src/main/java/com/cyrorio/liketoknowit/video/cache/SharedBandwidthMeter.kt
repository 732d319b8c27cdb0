package com.cyrorio.liketoknowit.video.cache

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.SystemClock
import androidx.media3.exoplayer.upstream.BandwidthMeter
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import timber.log.Timber

/**
 * Process-wide [BandwidthMeter] shared across ExoPlayer instances when
 * the feature flag is on; otherwise a fresh meter is built per call.
 *
 * The shared meter is seeded through
 * [DefaultBandwidthMeter.Builder.setInitialBitrateEstimate] with the last estimate
 * persisted to SharedPreferences, and new estimates are persisted (throttled) via a
 * listener.
 */
internal object SharedBandwidthMeter {

    /**
     * Volatile lets the unsynchronized first check see a meter published by another thread.
     */
    @Volatile
    private var meter: DefaultBandwidthMeter? = null

    private const val PREFS_NAME = "android_1377_video_bandwidth"
    private const val PREF_KEY = "last_estimated_bps"
    private const val SAVE_THROTTLE_MS = 15_000L

    @Volatile
    private var lastSaveAtMs: Long = 0L

    /**
     * Always uses the application context, so the shared meter never holds an Activity.
     */
    fun getInstance(context: Context): BandwidthMeter {
        if (!IsFeatureFlag.videoStartupSharedBandwidthMeter()) {
            return DefaultBandwidthMeter.Builder(context.applicationContext).build()
        }
        // Double-checked locking makes sure only one shared meter is ever built.
        meter?.let { return it }
        synchronized(this) {
            meter?.let { return it }
            val instance = build(context.applicationContext)
            meter = instance
            return instance
        }
    }

    private fun build(appContext: Context): DefaultBandwidthMeter {
        val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A value of 0 means nothing has been stored. In that case the meter keeps its built-in
        // initial estimates.
        val persisted = prefs.getLong(PREF_KEY, 0L)
        // Seed the persisted estimate for each of these network types (Media3 network type ids).
        val builder = DefaultBandwidthMeter.Builder(appContext)
        // The same persisted estimate seeds every listed network type, whatever network is active
        // at startup.
        if (persisted > 0L) {
            listOf(2, 5, 10, 9, 7, 4, 3, 6, 8, 0).forEach { networkType ->
                builder.setInitialBitrateEstimate(networkType, persisted)
            }
        }
        val meter = builder.build()
        // Listener callbacks run on the main looper through this Handler.
        meter.addEventListener(Handler(appContext.mainLooper)) { _, _, bitrateEstimate ->
            maybePersist(prefs, bitrateEstimate)
        }
        return meter
    }

    private fun maybePersist(prefs: SharedPreferences, bitrateEstimate: Long) {
        // Non-positive estimates are dropped, because 0 already means "not stored".
        if (bitrateEstimate <= 0) return
        val now = SystemClock.elapsedRealtime()
        // At most one save per 15,000 ms. For example, a save at 10,000 ms blocks further saves
        // until 25,000 ms. The first save is not blocked, because elapsedRealtime is large.
        if (now - lastSaveAtMs < SAVE_THROTTLE_MS) return
        lastSaveAtMs = now
        try {
            // apply() writes asynchronously. A persisting failure is logged and never breaks
            // playback.
            prefs.edit().putLong(PREF_KEY, bitrateEstimate).apply()
        } catch (e: Exception) {
            Timber.w(e, "ANDROID-1377: failed to persist bandwidth estimate")
        }
    }
}
