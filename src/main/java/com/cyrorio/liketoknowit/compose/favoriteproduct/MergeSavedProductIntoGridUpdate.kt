package com.cyrorio.liketoknowit.compose.favoriteproduct

import com.cyrorio.liketoknowit.wishcollection.model.Wish

/**
     * Prepends the saved wish to the grid, dropping duplicates by product id.
     */
    fun FavoriteProductsVM.mergeSavedProductIntoGridUpdate(wish: Wish) {
        // The new wish is placed first, so distinctBy keeps it over an older copy with the same
        // productId.
        val merged = listOf(wish)
            .toMutableList()
            .apply { addAll(wishes) }
            .distinctBy { it.productId }
        wishes.clear()
        wishes.addAll(merged)
        // The list holds at least the new wish, so content is always shown.
        showContent.value = true
       showEmptySearchContent.value = false
    }
