/*
 * Applies a finished saved-products fetch only if its generation still equals
 * savedProductsFetchGeneration. A stale completion returns early without touching the list.
 * Otherwise the list is replaced or merged, the last wished product is prepended if missing, and
 * loading flags are cleared. Recently shopped items are then fetched and any queued clean fetch
 * runs.
 */
package com.cyrorio.liketoknowit.compose.favoriteproduct

import com.cyrorio.liketoknowit.wishcollection.model.Wish
import timber.log.Timber

fun FavoriteProductsVM.fetchWishesUpdate(fetchGeneration: Int, isCleanFetch: Boolean) {
        if (fetchGeneration != savedProductsFetchGeneration) {
            Timber.d(
                "FavoriteProductsVM.fetchWishes dropped stale completion gen=%s current=%s",
                fetchGeneration,
                savedProductsFetchGeneration,
            )
            return
        }
        // A clean fetch takes the data as is, without removing duplicates.
        if (isCleanFetch) {
            wishes.clear()
            wishes.addAll(favoriteProductsViewModel.data)
        } else {
            // Old entries precede new ones, so a repeated productId keeps the existing wish.
            val merged = mutableListOf<Wish>().apply {
                addAll(wishes)
                addAll(favoriteProductsViewModel.data)
            }.distinctBy { it.productId }
            wishes.clear()
            wishes.addAll(merged)
        }
        // Runs before showContent is set, so any wish it prepends counts toward a non-empty grid.
        prependLastWishedProductToSavedGridIfMissing()
        showContent.value = wishes.isNotEmpty()
        showEmptySearchContent.value = false
        isRefresh.value = false
        isFetching = false
        isLoadingMore.value = false
        staticLoaderState.isLoaderVisible.value = false
        fetchRecentlyShopped()
        // Runs last, after isFetching has been reset to false.
        runPendingSavedProductsCleanFetchIfNeeded()
    }
