/*
 * Starts a non-clean wishes fetch when a false value arrives, no load-more is running, the search
 * text is blank, and the relevant wish list still has a next cursor.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.runtime.State

import kotlinx.coroutines.flow.FlowCollector

internal class WishesLoadMoreCollector(
    private val vm: ConsumerProfileTabVM,
    private val savedProductsSearchTextDelegate: State<String>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // When a public profile wishes user id is set, the next cursor comes from the public
        // profile wish list meta; otherwise it comes from the regular meta.
        val targetWishesNextMeta =
            if (!vm.favoriteProductsState.publicProfileWishesUserId.isNullOrBlank()) {
                vm.favoriteProductsState.favoriteProductsViewModel.publicProfileWishListMeta?.next
            } else {
                vm.favoriteProductsState.favoriteProductsViewModel.meta?.next
            }
        val areThereMoreItems = !targetWishesNextMeta.isNullOrEmpty()
        val isSearching = savedProductsSearchTextDelegate.value.isNotBlank()
        val shouldLoadMore =
            !value &&
                !vm.favoriteProductsState.isLoadingMore.value &&
                areThereMoreItems &&
                !isSearching
        if (shouldLoadMore) {
            vm.favoriteProductsState.isLoadingMore.value = true
            vm.favoriteProductsState.fetchWishes(isCleanFetch = false)
        }
    }
}
