package com.cyrorio.liketoknowit.app.memory

import java.util.concurrent.CopyOnWriteArrayList

import timber.log.Timber

/**
 * Central registry of feed-scoped caches. Each cache registers a clear hook here so the memory
 * layer can evict them under pressure without depending on their owners.
 */
object FeedMemoryCaches {
    /**
     * Copy-on-write lets clearAll iterate while another thread registers a hook, without a
     * ConcurrentModificationException.
     */
    private val clearHooks = CopyOnWriteArrayList<() -> Unit>()

    /** Register an eviction hook. */
    fun register(clear: () -> Unit) {
        // Duplicates are not filtered, so registering the same hook twice runs it twice per clear.
        clearHooks.add(clear)
    }

    /**
     * Invoke every registered hook to release retained feed state under memory pressure. A failing
     * hook is logged and skipped so one broken cache never blocks the rest.
     */
    fun clearAll(reason: String) {
        // Hooks run in registration order on the caller's thread; with none registered this does
        // nothing.
        for (hook in clearHooks) {
            runCatching { hook() }.onFailure { error ->
                Timber.w(error, "FeedMemoryCaches: clear hook failed reason=%s", reason)
            }
        }
    }

    /** Test-only: drop all registered hooks so unit tests don't retain cross-test state. */
    internal fun resetForTest() {
        clearHooks.clear()
    }
}
