/*
 * Listens for profile ids and has the hydration VM refetch its profile when an id equals its
 * creator id, ignoring case.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import kotlinx.coroutines.flow.FlowCollector

internal class ProfileIdRefetchCollector(private val vm: CreatorShopHydrationVM) : FlowCollector<String> {
    /**
     * A null creator id stays null after trim, so no value matches it.
     */
    override suspend fun emit(value: String) {
        // Only the stored creator id is trimmed, so an incoming value with surrounding spaces
        // never matches.
        if (value.equals(vm.creatorId.value?.trim(), ignoreCase = true)) {
            vm.fetchProfile()
        }
    }
}
