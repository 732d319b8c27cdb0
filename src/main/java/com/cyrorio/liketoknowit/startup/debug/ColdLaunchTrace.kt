package com.cyrorio.liketoknowit.startup.debug

import android.os.SystemClock
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap

/**
 * Per-phase cold-launch timing instrumentation.
 *
 * Emits a Timber line per [Phase] at the first call of [mark] for that phase,
 * carrying the absolute time since the first observed mark AND the delta from
 * the most recently-recorded earlier phase. First-call-wins idempotency (via
 * [ConcurrentHashMap.putIfAbsent]) means subsequent re-marks of the same phase
 * are silent no-ops.
 *
 * Tag: ANDROID-1433-COLD-LAUNCH-AUDIT, so the stream can be isolated in logcat.
 *
 * [mark] only records and emits while [debugFlagOverride] is true.
 */
object ColdLaunchTrace {

    enum class Phase {
        // App-layer
        APP_INITIAL_INITIALIZATIONS_BEGIN,
        APP_INITIAL_INITIALIZATIONS_END,
        APP_STARTUP_DISPATCH_BEGIN,
        APP_STARTUP_DISPATCH_END,
        APP_ON_CREATE_END,

        // Splash
        SPLASH_ON_CREATE_BEGIN,
        SPLASH_ON_CREATE_END,
        SPLASH_ESTABLISH_SESSION_BEGIN,
        SPLASH_BRANCH_INIT_DONE,
        SPLASH_FINISH,

        // Home
        HOME_ON_CREATE_BEGIN,
        HOME_INITIALIZE_BEGIN,
        HOME_INITIALIZE_END,
        HOME_SET_VIEWS_BEGIN,
        HOME_SET_CONTENT_END,
        HOME_ON_CREATE_END,
        HOME_POST_CREATE_BEGIN,
        HOME_SHOW_VIEWS_BEGIN,
        HOME_FETCH_PROFILES_BEGIN,
        HOME_FETCH_PROFILES_END,

        // Following data loading
        FOLLOWING_VM_INIT,
        FOLLOWING_FETCH_DATA_BEGIN,
        FOLLOWING_SHOW_BANNER_BEGIN,
        FOLLOWING_SHOW_BANNER_END,
        FOLLOWING_FETCH_INFLUENCER_BEGIN,
        FOLLOWING_FETCH_INFLUENCER_END,
        FOLLOWING_FETCH_RECENTLY_SHOPPED_BEGIN,
        FOLLOWING_FETCH_RECENTLY_SHOPPED_END,
        FOLLOWING_FETCH_ACTIVITIES_BEGIN,
        FOLLOWING_FETCH_ACTIVITIES_END,

        // Following UI
        FOLLOWING_FIRST_FRAME_VISIBLE,

        // Spinner state
        FOLLOWING_SPINNER_CLEARED_HAPPY_PATH,
        FOLLOWING_SPINNER_FORCE_CLEAR_10S,
        FOLLOWING_SPINNER_FORCE_CLEAR_EXTENDED,
        FOLLOWING_SPINNER_FORCE_CLEAR_30S_NO_DATA,
    }

    /**
     * Enables tracing when true; when null or false, [mark] is a no-op.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    internal var debugFlagOverride: Boolean? = null

    /**
     * [SystemClock.elapsedRealtime] of the first [mark]; the zero reference
     * for every absolute time. -1 until set by [ensureBaseline].
     */
    @Volatile
    private var baselineMs: Long = -1L

    /**
     * Values are ms relative to baselineMs, not raw elapsedRealtime.
     */
    private val phaseAtMs = ConcurrentHashMap<Phase, Long>()

    /**
     * The tag is fixed, so filtering logcat on it isolates this stream.
     */
    private const val TAG = "ANDROID-1433-COLD-LAUNCH-AUDIT"

    /**
     * Record the first occurrence of [phase] and log it, if tracing is enabled.
     */
    fun mark(phase: Phase) {
        if (isDebug()) {
            val now = SystemClock.elapsedRealtime()
            // The first mark of any phase fixes the baseline, so that phase logs t=0ms with a
            // delta of 0.
            val base = ensureBaseline(now)
            val absoluteMs = now - base
            // Earlier is by declaration order, not by wall-clock order. If phases fire out of
            // order, the delta is taken from whichever earlier-declared phase was recorded and can
            // be negative.
            val prev = mostRecentEarlierPhaseTime(phase, phaseAtMs)
            val deltaMs = absoluteMs - prev
            // Under a race, two threads may both compute times, but only the first putIfAbsent
            // logs. The loser's values are discarded, so each phase is emitted at most once.
            if (phaseAtMs.putIfAbsent(phase, absoluteMs) == null) {
                log(phase, absoluteMs, deltaMs)
            }
        }
    }

    private fun isDebug(): Boolean {
        val override = debugFlagOverride
        // A null override counts as disabled, so tracing is off unless something explicitly sets
        // it to true.
        return if (override != null) override else false
    }

    private fun ensureBaseline(nowMs: Long): Long {
        // This fast path reads the volatile field without locking. Once set, the baseline never
        // changes until resetForTest.
        if (baselineMs >= 0L) return baselineMs
        synchronized(this) {
            // The double check inside the lock keeps two concurrent first marks from installing
            // different baselines.
            if (baselineMs < 0L) baselineMs = nowMs
            return baselineMs
        }
    }

    /**
     * Reverse-walk from [target].ordinal - 1 down to 0 (inclusive) and return
     * the time of the first recorded phase found. Returns 0L if no earlier
     * phase has been recorded yet — that becomes the delta for the very first
     * emit.
     */
    internal fun mostRecentEarlierPhaseTime(target: Phase, recorded: Map<Phase, Long>): Long {
        // For the first declared phase the range is empty (0 - 1 downTo 0), so the result is 0L.
        for (i in target.ordinal - 1 downTo 0) {
            val v = recorded[phaseEntries[i]]
            if (v != null) return v
        }
        return 0L
    }

    private fun log(phase: Phase, absoluteMs: Long, deltaMs: Long) {
        Timber.tag(TAG).d("phase=%s t=%dms +%dms", phase.name, absoluteMs, deltaMs)
    }

    // Test-only accessors.

    private val phaseEntries: List<Phase> = Phase.entries

    /** Test-only: reset all state between Tests. */
    @Suppress("MemberVisibilityCanBePrivate")
    internal fun resetForTest() {
        // -1 puts the baseline back to unset, so the next mark after a reset starts a new zero
        // reference.
        baselineMs = -1L
        phaseAtMs.clear()
        debugFlagOverride = null
    }

    /** Test-only: snapshot of which phases have been recorded. */
    internal fun recordedPhasesForTest(): Set<Phase> = phaseAtMs.keys.toSet()

    /** Test-only: zero-baseline-relative absolute ms for a phase. Returns null if not recorded. */
    internal fun absoluteMsForTest(phase: Phase): Long? = phaseAtMs[phase]
}
