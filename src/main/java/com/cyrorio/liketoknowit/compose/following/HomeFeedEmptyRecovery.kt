package com.cyrorio.liketoknowit.compose.following

/**
 * Timing constants for the home feed empty-state recovery.
 */
internal object HomeFeedEmptyRecovery {
    /** Delay before the first auto-retry when a response lands as empty (ms). */
    const val EMPTY_RETRY_BASE_DELAY_MS: Long = 1_500L

    /**
     * Upper bound on the backoff multiplier applied to
     * [EMPTY_RETRY_BASE_DELAY_MS].
     */
    const val EMPTY_RETRY_MAX_BACKOFF_MULTIPLIER: Int = 3

    /** How long we suppress the empty-state surfaces after the first empty response (ms). */
    const val EMPTY_STATE_GRACE_MS: Long = 15_000L

    /** Per-tab stagger for the cascade items that are not the first paint tab. */
    const val CASCADE_STAGGER_MS: Long = 1_000L
}
