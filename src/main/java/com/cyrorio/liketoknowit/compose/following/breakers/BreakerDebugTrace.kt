package com.cyrorio.liketoknowit.compose.following.breakers

import timber.log.Timber

/**
 * Optional trace hook for breaker debug instrumentation.
 *
 * [log] is currently a no-op; [debug], [warn] and [error] write to the log.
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
