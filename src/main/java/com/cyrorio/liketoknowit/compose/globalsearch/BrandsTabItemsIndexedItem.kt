/*
 * Draws one brands-tab row by taking the brand at the given index and showing it through
 * MatchingBrand with a fresh MatchingBrandVM.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.cyrorio.liketoknowit.compose.brands.search.MatchingBrand
import com.cyrorio.liketoknowit.compose.brands.viewmodels.MatchingBrandVM

import models.brands.response.brand.Brand

private class BrandsTabItemsIndexedItem(
    private val items: List<Brand>,
) {

    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or the list lookup throws.
        val brand = items[index]
        MatchingBrand(state = MatchingBrandVM(brand), true)
    }
}
