package com.cyrorio.liketoknowit.compose.navigation

import java.util.concurrent.atomic.AtomicBoolean

/**
 * One-shot flag: [consume] returns the pending value and clears it.
 */
object HomeFeedSearchGlobalOpenSkip {
    private val pendingSkipAfterAuth = AtomicBoolean(false)
    fun setPending(pending: Boolean) {
        pendingSkipAfterAuth.set(pending)
    }

    /**
     * getAndSet makes the read and clear atomic, so only one of two concurrent callers sees true.
     */
    fun consume(): Boolean = pendingSkipAfterAuth.getAndSet(false)
}
