package com.cyrorio.liketoknowit.compose.discover

import com.cyrorio.liketoknowit.compose.discoverv2.DiscoverForYouTabSpec
import java.util.UUID
import kotlin.ranges.coerceAtLeast

/**
 * After a feed load, widen the ForYou chip strip if the probed tabs outnumber the current ones,
 * and move to the first tab when the previous selection is no longer present.
 */
internal fun DiscoverDataVM.probeTabsAfterFetch(probeTabs: List<DiscoverForYouTabSpec>) {
    val selectionBefore = discoverFeedSelection.value
    val currentCount = v2DiscoverForYouTabs.value.size
    // Index -1 means the previous selection is absent from the probed tabs.
    val prevIndex = probeTabs.indexOfFirst { it.selection == selectionBefore }
    // The strip is only replaced when it grows, and the probe flag stays set on this early return.
    if (probeTabs.size <= currentCount) return
    val newIndex = prevIndex.coerceAtLeast(0)
    v2DiscoverForYouTabs.value = probeTabs
    v2DiscoverSelectedTabIndex.value = newIndex
    if (prevIndex < 0) {
        // A missing selection falls back to the first tab, and a refresh runs only if that tab's
        // selection differs.
        val remapped = probeTabs[newIndex].selection
        if (remapped != selectionBefore) {
            discoverFeedSelection.value = remapped
            refreshData = true
            refreshKey1.value = UUID.randomUUID().toString()
        }
    }
    shouldProbeForYouTabsAfterFallbackInit = false
}
