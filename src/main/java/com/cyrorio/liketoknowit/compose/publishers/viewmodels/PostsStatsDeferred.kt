package com.cyrorio.liketoknowit.compose.publishers.viewmodels

/** Delegates to the hydration posts statistics fetch. */
internal class PostsStatsDeferred(private val vm: CreatorShopVM) {
    suspend operator fun invoke() {
        // Suspends until the posts statistics fetch returns.
        vm.hydration.fetchPostsStatisticsAsync()
    }
}
