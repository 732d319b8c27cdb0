package com.cyrorio.liketoknowit.compose.publishers.viewmodels

/** Delegates to the hydration recent posts fetch. */
internal class RecentPostsDeferred(private val vm: CreatorShopVM) {
    suspend operator fun invoke() {
        // Suspends until the recent posts fetch returns.
        vm.hydration.fetchRecentPostsAsync()
    }
}
