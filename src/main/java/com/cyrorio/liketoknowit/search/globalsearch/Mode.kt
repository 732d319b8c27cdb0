/*
 * Defines the set of screen states that search code passes around, for example as the forced mode
 * of setQuery.
 */
package com.cyrorio.liketoknowit.search.globalsearch

/**
 * What the search screen shows: nothing typed yet (EMPTY), suggestions while typing
 * (INCREMENTAL), the field just focused (CLICK_IN) or left (ClICK_OUT), the results (RESULTS),
 * or it is being closed (EXIT).
 */
enum class Mode {
    EMPTY,
    CLICK_IN,
    INCREMENTAL,
    RESULTS,
    ClICK_OUT,
    EXIT,
}
