package com.cyrorio.liketoknowit.video

/**
 * Shared record of the last playback position per video URL, so a player created for
 * the same URL can resume where the previous one stopped.
 *
 * Memory-only (no persistence).
 */
internal object VideoPositionSync {
    /**
     * The map is not synchronized, so callers must save and consume from one thread.
     */
    private val positions = mutableMapOf<String, Long>()

    fun save(url: String, positionMs: Long) {
        // Empty URLs and positions of zero or less are ignored, so an earlier stored position is
        // kept.
        if (url.isNotEmpty() && positionMs > 0L) {
            positions[url] = positionMs
        }
    }

    /** Returns 0 if no position has been recorded for [url]. Consumes the value. */
    fun consume(url: String): Long = positions.remove(url) ?: 0L
}
