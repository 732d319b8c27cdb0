/*
 * Returns a lazy list item lambda that draws the product card at the given index, marked selected
 * when that index equals state.selectedIndex.
 */
package com.cyrorio.liketoknowit.compose.brands.brandsale

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private fun SelectedSaleProductHeaderItem(
    items: List<BrandSaleItem>,
    state: BrandSaleFeedVM
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    BrandSaleProductCard(
        item = items[index],
        selected = index == state.selectedIndex,
        onClick = remember(state, index) {
            // Keyed on state and index, so each card keeps the same click handler until one of
            // them changes.
            SelectedSaleProductClick(
                state = state,
                index = index
            )
        }
    )
}
