/*
 * Lists the four display states a tabbed search view can be in.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

enum class TabbedSearchViewState {
    EMPTY, INCREMENTAL, SEARCHING, DATA
}
