package com.cyrorio.liketoknowit.video.debug

import android.os.SystemClock
import timber.log.Timber
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

/**
 * Debug-only timing trace for the forward leg of fullscreen video navigation.
 *
 * All emissions are gated behind [isDebug], which is off unless
 * [debugFlagOverride] is set to `true`; otherwise every public entry
 * point returns at its first line.
 *
 * Log format on one grep-able line per emission:
 *
 *   D ForwardLegTrace: surface=<surface> url=<hash> phase=<phase> t=<t>ms +<delta>ms
 *
 * `surface` is the caller-supplied label for the entry point;
 * `phase` is the lifecycle event (see [Phase]); `t` is ms-since-`NAV_START`
 * for this trip; `delta` is the gap from the most recent earlier phase
 * recorded for this trip (0 if none was recorded).
 *
 * URL identity is a truncated SHA-1 hash so phases for the same URL can be
 * correlated without writing the URL itself into Logcat.
 */
object ForwardLegTrace {

    private const val TAG = "ForwardLegTrace"

    /**
     * Lifecycle phase recorded on every emission. The declaration order is
     * the canonical forward-leg sequence and is used to find the delta
     * anchor in [mark].
     */
    enum class Phase {
        /** A forward-leg entry point fired. Logged when a trip starts. */
        NAV_START,

        /** Prepare was called for the URL. */
        PREPARE_CALLED,

        /** The player reached the ready state. */
        STATE_READY,

        /** The player rendered its first frame. */
        FIRST_FRAME,

        /** The player reported that it is playing. */
        IS_PLAYING_TRUE,

        /** The startup cover was hidden. */
        STARTUP_COVER_HIDDEN,

        /** The bootstrap loader was hidden. */
        BOOTSTRAP_LOADER_HIDDEN,

        /** The destination screen / video is fully shown. Final phase of a trip. */
        NAV_END,
    }

    private data class Trip(
        val surface: String,
        val urlHash: String,
        val startedAtMs: Long,
        val phaseAtMs: ConcurrentHashMap<Phase, Long>,
    )

    /** The in-flight trip, or `null` when none is active. */
    @Volatile
    private var current: Trip? = null

    /**
     * Test knob to force the [Timber] emission on. The value is consulted
     * by [isDebug] on every call (so flipping it mid-test takes effect on
     * the very next emission). When `null` (default), tracing is off.
     */
    internal var debugFlagOverride: Boolean? = null

    private val isDebug: Boolean
        get() = debugFlagOverride ?: false

    /**
     * Start a new trip for a forward-leg navigation. [surface] is a
     * stable, human-readable label for the entry point. [url] is hashed
     * with SHA-1 (truncated) so the trip's log lines are correlatable
     * without leaking the URL into Logcat.
     *
     * When tracing is off this is a no-op and does NOT allocate a [Trip].
     */
    fun begin(surface: String, url: String) {
        if (!isDebug) return
        // elapsedRealtime is monotonic and keeps counting through deep sleep, so wall-clock
        // changes do not skew t or delta.
        val now = SystemClock.elapsedRealtime()
        val hash = urlHash(url)
        val trip = Trip(
            surface = surface,
            urlHash = hash,
            startedAtMs = now,
            phaseAtMs = ConcurrentHashMap(),
        )
        // Replaces any in-flight trip unconditionally; phases already recorded on the old trip are
        // dropped with it.
        current = trip
        emit(surface, hash, Phase.NAV_START, 0L, 0L)
    }

    /**
     * Idempotent counterpart to [begin]: sets up a trip without
     * overwriting an existing in-flight one for the SAME URL.
     *
     * Behavioural rules:
     *  - Tracing off: always no-op (same as [begin]).
     *  - No current trip: starts one (same as [begin]).
     *  - Current trip's [Trip.urlHash] matches [url]'s hash: returns
     *    early — the existing trip stays untouched so its prior [mark]
     *    emissions are preserved.
     *  - Current trip's [Trip.urlHash] differs: starts a fresh trip
     *    (same as [begin]).
     */
    fun beginIfAbsent(surface: String, url: String) {
        if (!isDebug) return
        val target = urlHash(url)
        // A null current trip has a null hash, which never equals a computed hash, so this also
        // covers the no-trip case.
        if (current?.urlHash != target) begin(surface, url)
    }

    /**
     * Mark a forward-leg phase. Records `SystemClock.elapsedRealtime() -
     * startedAtMs` as the absolute time-since-nav-start, plus a delta
     * computed against the most recent earlier-ordinal phase already
     * recorded (NOT pure wall-clock order).
     *
     * Idempotent: re-marking the same phase within a trip is dropped.
     *
     * When tracing is off this is a no-op and does NOT read [current].
     */
    fun mark(phase: Phase) {
        if (!isDebug) return
        // Marks arriving before begin or after release are ignored rather than creating a trip.
        val trip = current ?: return
        val now = SystemClock.elapsedRealtime()
        // Example: trip started at elapsedRealtime 10_000, mark at 10_450 gives t=450ms; if
        // STATE_READY was recorded at 300, a FIRST_FRAME delta is +150ms.
        val absolute = now - trip.startedAtMs
        // Use the most recent earlier-ordinal phase recorded for this trip
        // as the delta anchor; a phase that fires out of order can produce
        // a smaller or negative delta.
        val prevMs = mostRecentEarlierPhaseTime(phase, trip.phaseAtMs)
        val delta = absolute - prevMs
        // putIfAbsent is the single atomic check-and-record, so two concurrent marks of the same
        // phase emit at most once; the delta above is computed first but discarded when the phase
        // already exists.
        val previous = trip.phaseAtMs.putIfAbsent(phase, absolute)
        if (previous != null) return // Idempotent — already marked.
        emit(trip.surface, trip.urlHash, phase, absolute, delta)
    }

    /**
     * Return the recorded ms for the most-recent earlier-ordinal phase
     * already in [recorded], or 0 if none was recorded.
     */
    internal fun mostRecentEarlierPhaseTime(target: Phase, recorded: Map<Phase, Long>): Long {
        // Walks ordinals downward from the phase just before target, so NAV_START (ordinal 0) gets
        // an empty range and always anchors at 0.
        for (idx in (target.ordinal - 1) downTo 0) {
            val p = Phase.values()[idx]
            val ms = recorded[p]
            if (ms != null) return ms
        }
        return 0L
    }

    /**
     * Close the current trip so it doesn't carry over into the next
     * navigation.
     *
     * When tracing is off: no-op.
     */
    fun release() {
        if (!isDebug) return
        // Nulling the reference is the whole close; a later mark for the released trip returns at
        // the null check.
        current = null
    }

    private fun emit(
        surface: String,
        urlHash: String,
        phase: Phase,
        absoluteMs: Long,
        deltaMs: Long,
    ) {
        Timber.tag(TAG).d(
            "surface=%s url=%s phase=%s t=%dms +%dms",
            surface, urlHash, phase.name, absoluteMs, deltaMs,
        )
    }

    /**
     * Truncated SHA-1 hash so log lines can be grouped per URL
     * without logging the full URL.
     */
    private const val URL_HASH_BYTES = 6
    private val HEX = "0123456789abcdef".toCharArray()

    private fun urlHash(url: String): String {
        // Blank URLs skip hashing and share one fixed label, so all blank-URL trips look alike and
        // a blank beginIfAbsent keeps any trip begun with a blank URL.
        if (url.isBlank()) return "blank-"
        val digest = MessageDigest.getInstance("SHA-1").digest(url.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(URL_HASH_BYTES * 2)
        // Only the first 6 of SHA-1's 20 digest bytes are used, giving a 12-character lowercase
        // hex string; distinct URLs can collide but rarely.
        for (i in 0 until URL_HASH_BYTES) {
            // Masking with 0xFF turns the signed byte into 0..255, so e.g. byte -1 becomes 255 and
            // prints "ff" rather than indexing HEX with a negative value.
            val b = digest[i].toInt() and 0xFF
            sb.append(HEX[b ushr 4])
            sb.append(HEX[b and 0x0F])
        }
        return sb.toString()
    }

    /**
     * Tests-only reset hook. Drops the in-flight [current] trip and
     * resets [debugFlagOverride] to `null` so each test gets a clean
     * slate.
     */
    internal fun resetForTest() {
        current = null
        debugFlagOverride = null
    }

    /** Tests-only accessor for whether a trip is currently active. */
    internal fun hasActiveTripForTest(): Boolean = current != null
}
