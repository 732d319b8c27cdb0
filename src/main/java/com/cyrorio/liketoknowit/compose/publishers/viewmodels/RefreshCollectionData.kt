/*
 * Launches vm.fetchCollectionDataAsync(owner) in the given scope and returns the Job, so the
 * caller can wait on or cancel this refresh.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun refreshCollectionData(
    scope: CoroutineScope,
    vm: CreatorShopVM,
    owner: LifecycleOwner
): Job {
    return scope.launch {
        vm.fetchCollectionDataAsync(owner)
    }
}
