/*
 * Listens for edited profiles and has the creator shop hydration VM fetch its profile again
 * whenever the edited profile is the creator on screen.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile

import kotlinx.coroutines.flow.FlowCollector

internal class ProfileEditedRefetchCollector(private val vm: CreatorShopHydrationVM) : FlowCollector<PublisherProfile> {
    override suspend fun emit(value: PublisherProfile) {
        // Profiles without an id are ignored; matching is case-insensitive against the shown
        // creator id.
        val id = value.id ?: return
        // With no creator id set, the comparison is against null and never matches, so nothing is
        // fetched.
        if (id.equals(vm.creatorId.value, ignoreCase = true)) {
            vm.fetchProfile()
        }
    }
}
