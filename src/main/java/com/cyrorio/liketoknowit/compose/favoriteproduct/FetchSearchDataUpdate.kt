/*
 * Copies the search results held by favoriteProductsViewModel into wishes, keeping one per
 * productId. It mirrors the model's content and empty flags and ends the refresh.
 */
package com.cyrorio.liketoknowit.compose.favoriteproduct

import com.cyrorio.liketoknowit.app.AppConfig

    fun FavoriteProductsVM.fetchSearchDataUpdate() {
        wishes.clear()
        wishes.addAll(favoriteProductsViewModel.data.distinctBy { it.productId })
        showContent.value = favoriteProductsViewModel.showContent
        // The empty-search flag is set to the opposite of showContent.
        favoriteProductsViewModel.showEmptySearchContent = !favoriteProductsViewModel.showContent
        showEmptySearchContent.value = favoriteProductsViewModel.showEmptySearchContent
        AppConfig.favoriteProductsSortBy
        isRefresh.value = false
        isFetching = false
    }
