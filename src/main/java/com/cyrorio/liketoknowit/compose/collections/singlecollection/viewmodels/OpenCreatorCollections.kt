/*
 * Moves from the current screen to a creator's collections: pops one entry, then pushes a newly
 * built CreatorCollectionsDataVM seeded with the profile id and publisher and flagged to show and
 * fetch.
 */
package com.cyrorio.liketoknowit.compose.collections.singlecollection.viewmodels

import androidx.compose.runtime.mutableStateOf

import com.cyrorio.liketoknowit.compose.collections.creatorcollections.viewmodels.CreatorCollectionsDataVM
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import com.cyrorio.liketoknowit.publishers.model.Publisher

internal fun openCreatorCollections(profileId: String, publisher: Publisher) {
    // Leave the current screen before opening the creator's collections.
    Backstack.onAppBack()
    // Built fresh on each call, so no state carries over from an earlier visit.
    val vm = CreatorCollectionsDataVM()
    vm.profileId = profileId
    vm.isCollectionVisible.value = true
    vm.needToFetchData.value = true
    vm.initialPublisher.value = publisher
    Backstack.navigateTo(Screen.CreatorCollections(mutableStateOf(vm)))
}
