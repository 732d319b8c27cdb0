package com.cyrorio.liketoknowit.compose.publishers.debug

import android.os.SystemClock
import androidx.annotation.VisibleForTesting
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap

object CreatorAuditTrace {

    private const val TAG = "ANDROID-1424-CREATOR-AUDIT"

    /**
     * Timing markers for the creator surfaces (profile, shop, followers list,
     * creator collections and single collection).
     */
    enum class Phase {
        CREATOR_PROFILE_ENTER,
        CREATOR_PROFILE_VM_INIT,
        CREATOR_PROFILE_FETCH_PROFILE_BEGIN,
        CREATOR_PROFILE_FETCH_PROFILE_END,
        CREATOR_PROFILE_FIRST_FRAME,

        CREATOR_SHOP_ENTER,
        CREATOR_SHOP_VM_INIT,
        CREATOR_SHOP_FETCH_TRENDING_BEGIN,
        CREATOR_SHOP_FETCH_TRENDING_END,
        CREATOR_SHOP_FETCH_RECENT_BEGIN,
        CREATOR_SHOP_FETCH_RECENT_END,
        CREATOR_SHOP_FIRST_FRAME,

        FOLLOWERS_LIST_ENTER,
        FOLLOWERS_LIST_VM_INIT,
        FOLLOWERS_LIST_FETCH_BEGIN,
        FOLLOWERS_LIST_FETCH_END,
        FOLLOWERS_LIST_FIRST_FRAME,

        CREATOR_COLLECTIONS_ENTER,
        CREATOR_COLLECTIONS_VM_INIT,
        CREATOR_COLLECTIONS_FETCH_BEGIN,
        CREATOR_COLLECTIONS_FETCH_END,
        CREATOR_COLLECTIONS_FIRST_FRAME,

        SINGLE_COLLECTION_ENTER,
        SINGLE_COLLECTION_VM_INIT,
        SINGLE_COLLECTION_FETCH_BEGIN,
        SINGLE_COLLECTION_FETCH_END,
        SINGLE_COLLECTION_FIRST_FRAME,
    }

    // When set, decides whether marks are recorded; otherwise tracing is off.
    @VisibleForTesting
    internal var debugFlagOverride: Boolean? = null

    @Volatile private var baselineMs: Long = -1L

    private val phaseAtMs = ConcurrentHashMap<Phase, Long>()

    // Cached so the incremental-delta lookup does not allocate on every mark().
    private val phaseEntries: List<Phase> = Phase.entries

    private fun isDebug(): Boolean = debugFlagOverride ?: false

    fun mark(phase: Phase) {
        if (!isDebug()) return
        // The first mark of a phase wins; a repeat, such as from recomposition, is a no-op and
        // keeps the first time.
        if (phaseAtMs.containsKey(phase)) return   // first cold-enter wins; recompositions no-op
        val now = SystemClock.elapsedRealtime()
        // Times are measured from the first mark of any phase, e.g. baseline 1000 and now 1350
        // gives t=350ms.
        val sinceStartMs = now - ensureBaseline(now)
        // The delta is taken against the nearest earlier phase in declaration order, not against
        // the last mark in time; with none recorded it equals the absolute time.
        val sincePreviousMs = sinceStartMs - mostRecentEarlierPhaseTime(phase, phaseAtMs)
        // putIfAbsent settles a race between two threads marking the same phase, so only the
        // winner logs.
        if (phaseAtMs.putIfAbsent(phase, sinceStartMs) == null) {
            log(phase, sinceStartMs, sincePreviousMs)
        }
    }

    // The first mark sets the baseline; later marks reuse it.
    private fun ensureBaseline(nowMs: Long): Long {
        // The fast path reads the volatile field without a lock; the double check under the lock
        // keeps one baseline when the first marks race.
        val current = baselineMs
        if (current >= 0L) return current
        return synchronized(this) {
            if (baselineMs < 0L) {
                baselineMs = nowMs
            }
            baselineMs
        }
    }

    // Walks backwards from the phase just before `target` and returns the time of the nearest
    // recorded one, or 0 if none was recorded.
    internal fun mostRecentEarlierPhaseTime(
        target: Phase,
        recorded: Map<Phase, Long>,
    ): Long {
        // Walks backwards through declaration order, so it can cross into another surface's
        // phases.
        for (i in target.ordinal - 1 downTo 0) {
            val earlier = recorded[phaseEntries[i]] ?: continue
            return earlier
        }
        return 0L
    }

    private fun log(phase: Phase, absoluteMs: Long, deltaMs: Long) {
        Timber.tag(TAG).d("phase=%s t=%dms +%dms", phase.name, absoluteMs, deltaMs)
    }

    // Test-only: reset between cases.
    internal fun resetForTest() {
        // -1 marks the baseline as unset, so the next mark sets a fresh baseline.
        baselineMs = -1L
        phaseAtMs.clear()
        debugFlagOverride = null
    }

    // Test-only: the phases recorded so far.
    internal fun recordedPhasesForTest(): Set<Phase> = phaseAtMs.keys.toSet()

    // Test-only: the recorded absolute-since-start ms value for `phase`, or null if it was
    // never marked.
    internal fun absoluteMsForTest(phase: Phase): Long? = phaseAtMs[phase]
}
