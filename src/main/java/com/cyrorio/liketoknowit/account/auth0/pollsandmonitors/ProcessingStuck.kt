/*
 * Counts how many times the stuck flag was set to true and reports when that count reaches ten.
 */
package com.cyrorio.liketoknowit.account.auth0.pollsandmonitors

/**
 * Counts the poll passes that found the token refresh stuck; after [MAX_TIMES] the poll clears
 * the busy state and starts over.
 */
class ProcessingStuck {
    private var isStuck = false
    private var times = 0

    fun isProcessingStuck(): Boolean = isStuck

    fun setProcessingStuck(value: Boolean) {
        isStuck = value
        // Only setting true counts. Setting false clears the flag but keeps the count, so only
        // reset zeroes it.
        if (value) times++
    }

    fun isProcessingStuckTimes(): Int = times

    /**
     * Worked example: the tenth call with true makes this true.
     */
    val checkedMaxTimes: Boolean
        get() = times >= MAX_TIMES

    fun reset() {
        isStuck = false
        times = 0
    }

    companion object {
        const val MAX_TIMES = 10
    }
}
