/*
 * Installs the ForYou tabs and picks the selected tab: a pending deep-link index wins, then the
 * tab matching the prior selection, else tab 0. refreshData and a fresh refreshKey1 are set when
 * the selection changed or no LTKs are loaded.
 */
package com.cyrorio.liketoknowit.compose.discover

import com.cyrorio.liketoknowit.compose.discoverv2.DiscoverForYouTabSpec
import java.util.UUID

/** Apply ForYou tabs to v2 state (init path) and advance feed if selection changed. */
internal fun DiscoverDataVM.applyTabsOnInit(tabs: List<DiscoverForYouTabSpec>) {
    val before = discoverFeedSelection.value
    v2DiscoverForYouTabs.value = tabs
    // Eight or fewer tabs flags a later probe for more tabs.
    shouldProbeForYouTabsAfterFallbackInit = tabs.size <= 8
    val indexFromSelection = tabs.indexOfFirst { it.selection == before }.takeIf { it >= 0 }
    val indexPendingDeepLink = consumePendingDeepLinkTabIndex(tabs).takeIf { it >= 0 }
    val targetIndex = indexPendingDeepLink ?: indexFromSelection ?: 0
    val spec = tabs[targetIndex]
    v2DiscoverSelectedTabIndex.value = targetIndex
    discoverFeedSelection.value = spec.selection
    if (spec.selection != before || ltksWithPublisher.isEmpty()) {
        refreshData = true
        refreshKey1.value = UUID.randomUUID().toString()
    }
}
