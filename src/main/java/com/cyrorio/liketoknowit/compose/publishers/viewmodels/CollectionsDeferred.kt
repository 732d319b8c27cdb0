/*
 * Wraps a lifecycle owner and view model so invoking the instance runs the collection data fetch.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.lifecycle.LifecycleOwner

/** Collections fetch. */
internal class CollectionsDeferred(
    private val vm: CreatorShopVM,
    private val owner: androidx.lifecycle.LifecycleOwner,
) {
    suspend operator fun invoke() {
        vm.fetchCollectionDataAsync(owner)
    }
}
