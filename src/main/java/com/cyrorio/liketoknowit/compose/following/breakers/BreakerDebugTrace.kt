package com.cyrorio.liketoknowit.compose.following.breakers

/**
 * Optional trace hook for breaker debug instrumentation.
 *
 * Logging is currently a no-op.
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
}
