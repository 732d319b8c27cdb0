/*
 * Five tabbed global search sections, whose declaration order fixes their ordinal values.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

enum class GlobalSearchTabbedSection {
    ASK,
    TOP_RESULTS,

    CREATORS,
    POSTS,
    BRANDS,
}
