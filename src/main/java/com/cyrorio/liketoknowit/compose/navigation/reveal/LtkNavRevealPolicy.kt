package com.cyrorio.liketoknowit.compose.navigation.reveal

import androidx.compose.runtime.Composable

/**
 * Defines per-screen reveal behavior for LTK navigation transitions.
 */
sealed interface LtkNavRevealPolicy {

    /**
     * No reveal suppression — content is visible immediately.
     */
    data object None : LtkNavRevealPolicy

    /**
     * Suppresses content visibility on first load, showing a skeleton until
     * initial content is ready.
     *
     * @param revealKey Stable routing key for one-time reveal tracking.
     * @param isRevealComplete Returns true if this entry has already been revealed.
     * @param isContentReady Returns true when initial content is loaded.
     * @param markRevealComplete Called once the reveal completes.
     * @param skeleton Composable rendered during skeleton-driven reveal.
     * @param minShowMs Minimum skeleton display duration in milliseconds (default 280ms).
     * @param maxShowMs Maximum skeleton wait before forced reveal in milliseconds (default 1200ms).
     */
    class FirstLoadSkeleton(
        val revealKey: String,
        val isRevealComplete: () -> Boolean,
        val isContentReady: () -> Boolean,
        val markRevealComplete: () -> Unit,
        val skeleton: @Composable () -> Unit,
        val minShowMs: Long = DEFAULT_MIN_SHOW_MS,
        val maxShowMs: Long = DEFAULT_MAX_SHOW_MS
    ) : LtkNavRevealPolicy

    /**
     * Shared defaults for FirstLoadSkeleton, so the skeleton shows for at least 280 ms and at most
     * 1200 ms before the reveal is forced.
     */
    companion object {
        /**
         * Lower bound, which stops the skeleton from flashing for a single frame when content is
         * already ready.
         */
        const val DEFAULT_MIN_SHOW_MS: Long = 280L
        /**
         * Upper bound, so a screen whose content never becomes ready is still revealed after 1.2
         * seconds.
         */
        const val DEFAULT_MAX_SHOW_MS: Long = 1200L
    }
}
