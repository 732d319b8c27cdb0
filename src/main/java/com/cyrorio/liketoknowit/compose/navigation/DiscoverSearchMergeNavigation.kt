package com.cyrorio.liketoknowit.compose.navigation

/**
 * Tab helpers for when the discover tab is merged into search.
 */
object DiscoverSearchMergeNavigation {

    /**
     * With the merge on, every element equal to discoverTab is removed; otherwise the list is
     * returned unchanged.
     */
    fun <T> visibleTabs(tabs: List<T>, discoverTab: T, mergeEnabled: Boolean): List<T> =
        if (mergeEnabled) tabs.filterNot { it == discoverTab } else tabs

    /**
     * Redirects a request for the discover tab to the search tab only while the merge is enabled.
     */
    fun <T> resolvedTab(
        requestedTab: T,
        discoverTab: T,
        searchTab: T,
        mergeEnabled: Boolean
    ): T =
        if (mergeEnabled && requestedTab == discoverTab) searchTab else requestedTab
}
