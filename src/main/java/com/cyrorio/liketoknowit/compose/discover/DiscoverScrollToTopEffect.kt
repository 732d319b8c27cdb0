/*
 * Scrolls the discover grid to the top when requested, then clears the request flag so it runs
 * once.
 */
package com.cyrorio.liketoknowit.compose.discover

internal suspend fun discoverScrollToTopEffect(
    state: DiscoverDataVM,
) {
    if (state.scrollToTopRequested.value) {
        state.scrollToTop(){}
        state.scrollToTopRequested.value = false
    }
}
