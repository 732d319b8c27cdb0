package com.cyrorio.liketoknowit.compose.publishers.viewmodels

/** Delegates to the hydration followers statistics fetch. */
internal class FollowersStatsDeferred(private val vm: CreatorShopVM) {
    suspend operator fun invoke() {
        // Suspends until the followers statistics fetch returns.
        vm.hydration.fetchFollowersStatisticsAsync()
    }
}
