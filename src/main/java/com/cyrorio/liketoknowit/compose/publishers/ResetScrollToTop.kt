/*
 * Scrolls the grid to its first item, then clears the pending scroll-to-top request flag.
 */
package com.cyrorio.liketoknowit.compose.publishers

import com.cyrorio.liketoknowit.compose.publishers.viewmodels.CreatorsScreenVM

suspend fun resetScrollToTop(state: CreatorsScreenVM) {
    state.gridState.scrollToItem(0)
    state.scrollToTopRequested.value = false
}
