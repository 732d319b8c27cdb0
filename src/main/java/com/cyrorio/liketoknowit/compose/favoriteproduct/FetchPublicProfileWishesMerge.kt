/*
 * Writes a page of public-profile wishes into the shared list. A clean fetch replaces the list and
 * any other fetch appends to it. Both empty-content flags are then synced to the result.
 */
package com.cyrorio.liketoknowit.compose.favoriteproduct

import com.cyrorio.liketoknowit.wishcollection.model.Wish
import kotlinx.coroutines.delay

suspend fun FavoriteProductsVM.fetchPublicProfileWishesMerge(
        isCleanFetch: Boolean,
        newWishes: List<Wish>,
    ) {
        if (isCleanFetch) {
            // Clean fetch - replace all wishes
            wishes.clear()

            // The list stays empty for this suspension, so anything reading it in the meantime
            // sees no wishes.
            delay(10)

            wishes.addAll(newWishes.distinctBy { it.id })
            showContent.value = wishes.isNotEmpty()
            favoriteProductsViewModel.showEmptySearchContent = wishes.isEmpty()
            showEmptySearchContent.value = wishes.isEmpty()
        } else {
            // Existing wishes come first and distinctBy keeps the first copy, so ids [1,2] plus
            // new [2,3] give [1,2,3] with the old 2.
            val merged = mutableListOf<Wish>().apply {
                addAll(wishes)
                addAll(newWishes)
            }.distinctBy { it.id }
            wishes.clear()
            wishes.addAll(merged)

            showContent.value = wishes.isNotEmpty()
            favoriteProductsViewModel.showEmptySearchContent = wishes.isEmpty()
            showEmptySearchContent.value = wishes.isEmpty()
        }
    }
