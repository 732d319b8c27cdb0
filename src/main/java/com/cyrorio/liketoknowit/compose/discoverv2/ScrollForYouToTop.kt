package com.cyrorio.liketoknowit.compose.discoverv2

import com.cyrorio.liketoknowit.compose.discover.DiscoverDataVM

/**
 * Scrolls the grid so that lazy item 2 sits at the top, shifted by [retapScrollOffsetPx] pixels.
 */
internal suspend fun scrollForYouToTop(vm: DiscoverDataVM, retapScrollOffsetPx: Int) {
    // Index 2 is a fixed position in the grid; if items are added or removed before the feed, this
    // index must change with them.
    vm.gridState.scrollToItem(2, retapScrollOffsetPx)
}
