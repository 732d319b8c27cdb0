/*
 * Draws the product at each index as a card. Clicking the card opens the brand sale feed over all
 * of the group's products, starting at that product.
 */
package com.cyrorio.liketoknowit.compose.brands.brandsale

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation

private class BrandSaleBrandRowItemContent(
    private val items: List<BrandSaleItem>,
    private val group: BrandSaleGroup,
) {
    // Item content for the lazy row of a brand's sale products.
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val product = items[index]
        BrandSaleProductCard(product, false) {
            // indexOf returns the first equal product's position, or -1 if the product is absent.
            ScreenNavigation.showBrandSaleFeed(
                group.products,
                group.products.indexOf(product),
            )
        }
    }
}
