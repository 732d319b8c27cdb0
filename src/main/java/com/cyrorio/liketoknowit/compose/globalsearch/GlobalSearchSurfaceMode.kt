/*
 * Two alternative values for the global search surface mode, stacked or tabbed.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

enum class GlobalSearchSurfaceMode {
    STACKED,

    TABBED,
}
