package com.cyrorio.liketoknowit.compose.brands.brandsale

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Renders one brand row per group, indexed by position in items.
 */
private class BrandSaleLandingItemContent(
    private val items: List<BrandSaleGroup>,
) {
    // Item content for the landing list: one row per brand.
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val group = items[index]
        BrandSaleBrandRow(group)
    }
}
