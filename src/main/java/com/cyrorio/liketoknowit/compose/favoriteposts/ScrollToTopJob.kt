package com.cyrorio.liketoknowit.compose.favoriteposts

private class ScrollToTopJob(
    private val state: FavoritePostsVM
) {
    /**
     * Scrolls the grid to the top and clears the pending scroll-to-top request.
     */
    operator fun invoke() {
        // The request flag is cleared right after the scroll call, so one request triggers one
        // scroll.
        state.scrollToTop {}
        state.scrollToTopRequested.value = false
    }
}
