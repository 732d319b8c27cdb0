/*
 * Process-wide state: updateSearch changes it as screens open, and updateOnDestroy as they close.
 */
package com.cyrorio.liketoknowit.utilities

/**
 * How deep the user is in screens opened from search results, for the search tracking: [level]
 * is -1 outside search, 0 on the results and one more for each screen opened from there.
 */
object SearchResultsInfo {

    var level: Int = -1
        private set

    /** True when the current screen was opened from search results. */
    var fromSearch: Boolean = false
        private set

    /** The LTK opened last from search results. */
    var ltkId: String? = null
        private set

    @JvmName("levelOf")
    fun getLevel(): Int = level

    /**
     * Records a step in search: the LTK [ltkId] opened, whether it came from the results
     * ([fromSearch]), and with [deeper] one level further from them.
     */
    fun updateSearch(ltkId: String? = null, fromSearch: Boolean = false, deeper: Boolean = false) {
        // Example: starting from -1, updateSearch(deeper = true) first enters the results at 0,
        // then steps to 1.
        if (level < 0) level = 0
        if (deeper) level++
        ltkId?.let { this.ltkId = it }
        // This is overwritten on every call, so a call without the flag turns it off; a null ltkId
        // keeps the previous one.
        this.fromSearch = fromSearch
    }

    /** A screen opened from search closed: one level back, out of search below the results. */
    fun updateOnDestroy() {
        // Example: level 1 goes to 0, while at 0 or -1 the user leaves search and the LTK is
        // cleared.
        if (level > 0) level-- else reset()
    }

    fun reset() {
        level = -1
        fromSearch = false
        ltkId = null
    }
}
