package com.cyrorio.liketoknowit.video.viewmodels

import com.cyrorio.liketoknowit.app.memory.VideoTransitionMemoryGuard
import java.lang.ref.WeakReference

/**
 * Coordinates player lifecycles across every [ReleasablePool] in the process. The active pool
 * keeps its warm players attached; every other pool drops back to its shell.
 */
object VideoPlayerPoolRegistry {
    private val pools = mutableListOf<WeakReference<ReleasablePool>>()
    private var activeRef: WeakReference<ReleasablePool>? = null

    @Synchronized
    fun register(pool: ReleasablePool) {
        pruneCleared()
        // Identity match keeps one entry per pool, so registering twice never releases a pool
        // twice.
        if (pools.none { it.get() === pool }) {
            pools.add(WeakReference(pool))
        }
    }

    @Synchronized
    fun unregister(pool: ReleasablePool) {
        pools.removeAll { it.get() == null || it.get() === pool }
        // A cleared active reference is dropped too, so a collected pool never stays active.
        if (activeRef?.get() === pool || activeRef?.get() == null) activeRef = null
    }

    /** The active pool, null when none is; assigning a pool is [setActive]. */
    var active: ReleasablePool?
        @Synchronized get() = activeRef?.get()
        @JvmName("assignActive")
        set(value) {
            if (value != null) setActive(value)
        }

    @Synchronized
    fun setActive(pool: ReleasablePool) {
        register(pool)
        val previous = activeRef?.get()
        // activeRef reuses the stored WeakReference for pool, which register just guaranteed is
        // present, so it can only be null if pool was collected meanwhile.
        activeRef = pools.firstOrNull { it.get() === pool }
        // Re-activating the current pool releases nothing; only a switch frees its siblings.
        if (previous === pool) return
        // Leave sibling pools untouched while a transition is in flight.
        if (VideoTransitionMemoryGuard.isTransitionInFlight()) return
        releaseInactive(pool)
    }

    /**
     * Release warm players on every pool except [except] (or on every pool when it is null).
     */
    @Synchronized
    fun releaseAll(except: ReleasablePool? = null) {
        releaseInactive(except)
    }

    /**
     * Release warm players on every pool except the currently active one. Does nothing when
     * there is no active pool.
     */
    @Synchronized
    fun releaseInactivePools() {
        // With no live active pool this returns, unlike releaseAll(null), which would release
        // every pool.
        val active = activeRef?.get() ?: return
        releaseInactive(active)
    }

    private fun releaseInactive(active: ReleasablePool?) {
        pruneCleared()
        // Pools collected between pruning and here yield null and are skipped, never released.
        val live = pools.mapNotNull { it.get() }
        for (pool in selectPoolsToRelease(active, live)) {
            pool.releasePlayersKeepingShell()
        }
    }

    @Synchronized
    private fun pruneCleared() {
        pools.removeAll { it.get() == null }
    }

    /** Currently active pool, if it is still alive. Intended for tests. */
    internal fun activePoolForTest(): ReleasablePool? = activeRef?.get()

    internal fun liveCountForTest(): Int {
        pruneCleared()
        return pools.size
    }

    internal fun resetForTest() {
        pools.clear()
        activeRef = null
    }

    /** Pool that owns warm players (drops them on release while keeping its shell). */
    interface ReleasablePool {
        fun releasePlayersKeepingShell()
    }
}
