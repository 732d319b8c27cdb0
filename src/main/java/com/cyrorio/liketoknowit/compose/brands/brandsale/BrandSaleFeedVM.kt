/*
 * Keeps a brand's sale products and which one is selected, and fetches the selected product's
 * hashtag posts through a SearchLtksByHashtagViewModel.
 */
package com.cyrorio.liketoknowit.compose.brands.brandsale

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import com.cyrorio.liketoknowit.hashtags.SearchLtksByHashtagViewModel
import models.StaticHashTag

/**
 * The sale feed of a brand: its sale [products], the one selected (at first [selectedIndex]),
 * and the posts of the selected product's hashtag, fetched page by page.
 */
class BrandSaleFeedVM(
    val products: List<BrandSaleItem>,
    selectedIndex: Int = 0,
) {
    /**
     * The start index is clamped into the list: with 5 products, 9 becomes 4. An empty list clamps
     * to 0, where selectedProduct is null. The int state recomposes readers on change.
     */
    var selectedIndex by mutableIntStateOf(selectedIndex.coerceIn(0, (products.size - 1).coerceAtLeast(0)))
        private set

    /**
     * Null when the list is empty.
     */
    val selectedProduct: BrandSaleItem? get() = products.getOrNull(selectedIndex)

    /** Selects the product at index; an index outside the list is ignored. */
    fun selectProduct(index: Int) {
        if (index in products.indices) selectedIndex = index
    }

    /**
     * Fetches the next page of posts of the selected product's hashtag: the first page after the
     * screen has reset the search, later pages with [loadMore]. A product without a hashtag
     * fetches nothing.
     */
    fun fetchSelectedProductLtks(searchViewModel: SearchLtksByHashtagViewModel, loadMore: Boolean = false) {
        // Returns without fetching when there is no selected product or its hashtag is null or
        // blank.
        val hashtag = selectedProduct?.normalizedHashtag?.takeIf { it.isNotBlank() } ?: return
        searchViewModel.fetchLtks(StaticHashTag().apply { hashTag = hashtag })
    }

    /**
     * Delegates to the fetch with loadMore set, for the same selected hashtag.
     */
    fun loadMore(searchViewModel: SearchLtksByHashtagViewModel) {
        fetchSelectedProductLtks(searchViewModel, loadMore = true)
    }
}
