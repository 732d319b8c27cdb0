package com.cyrorio.liketoknowit.compose.following.breakers

import timber.log.Timber

/**
 * Optional trace hook for breaker debug instrumentation.
 *
 * [log] is currently a no-op; invoke, [debug], [warn] and [error] write to the log.
 */
internal object BreakerDebugTrace {
    /** Identifies one debug verification run. */
    var runId: String = ""

    /**
     * Trace hook for one breaker debug event; does nothing at present.
     */
    fun log(
        hypothesisId: String,
        location: String,
        message: String,
        data: Map<String, Any> = emptyMap(),
    ) {
    }

    /** Trace hook for a snapshot of the feed's state; does nothing at present, like [log]. */
    fun log(data: Map<String, Any>) {
    }

    /** Logs a snapshot of the feed's state at debug level. */
    operator fun invoke(data: Map<String, Any>) {
        Timber.d("BreakerDebugTrace[$runId] $data")
    }

    /** Logs the snapshot that [data] builds at debug level; [data] runs only when a tree logs. */
    operator fun invoke(data: () -> Map<String, Any>) {
        if (Timber.treeCount > 0) invoke(data())
    }

    /** Logs a breaker event of [surface]/[module] at debug level. */
    fun debug(surface: String, module: String, detail: String, data: Map<String, Any> = emptyMap()) {
        Timber.d(format(surface, module, detail, data))
    }

    /** Logs a breaker event of [surface]/[module] at warning level. */
    fun warn(surface: String, module: String, detail: String, data: Map<String, Any> = emptyMap()) {
        Timber.w(format(surface, module, detail, data))
    }

    /** Logs a failed breaker event of [surface]/[module] at error level. */
    fun error(surface: String, module: String, detail: String, data: Map<String, Any> = emptyMap()) {
        Timber.e(format(surface, module, detail, data))
    }

    private fun format(surface: String, module: String, detail: String, data: Map<String, Any>): String =
        "BreakerDebugTrace[$runId] $surface/$module: $detail $data"
}
