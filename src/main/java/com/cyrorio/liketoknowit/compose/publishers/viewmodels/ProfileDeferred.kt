package com.cyrorio.liketoknowit.compose.publishers.viewmodels

/** Delegates to the hydration profile fetch. */
internal class ProfileDeferred(private val vm: CreatorShopVM) {
    suspend operator fun invoke() {
        // Suspends until the profile fetch returns.
        vm.hydration.fetchProfileAsync()
    }
}
