package com.cyrorio.liketoknowit.compose.consumerprofile

/** One-shot deeplink targets for Consumer Profile; each consume call clears the pending value. */
object ConsumerProfileDeeplinkStore {
    /**
     * Null means no segment is pending, so consumeSegment returns null until setSegment runs
     * again.
     */
    private var pendingSegment: Int? = null
    private var pendingScrollProfileTabRowToTop: Boolean = false

    fun setSegment(index: Int) {
        pendingSegment = index
    }

    /**
     * A second call returns null, so each segment request is applied once.
     */
    fun consumeSegment(): Int? {
        val s = pendingSegment
        pendingSegment = null
        return s
    }

    /** Flags a pending scroll of the profile tab row to the top. */
    fun requestScrollProfileTabRowToTop() {
        pendingScrollProfileTabRowToTop = true
    }

    /**
     * Returns true only on the first call after a request and resets the flag.
     */
    fun consumeScrollProfileTabRowToTop(): Boolean {
        val v = pendingScrollProfileTabRowToTop
        pendingScrollProfileTabRowToTop = false
        return v
    }
}
