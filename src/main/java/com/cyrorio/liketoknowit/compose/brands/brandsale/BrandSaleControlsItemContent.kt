/*
 * Draws the group at each index as a filter pill labelled with its brand name. The pill is
 * selected when the group equals selectedGroup, and clicking it passes the group to selectBrand.
 */
package com.cyrorio.liketoknowit.compose.brands.brandsale

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class BrandSaleControlsItemContent(
    private val items: List<BrandSaleGroup>,
    private val selectedGroup: BrandSaleGroup?,
    private val state: BrandSaleLandingVM,
) {
    // Item content for the row of brand filter pills.
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val group = items[index]
        BrandSaleFilterPill(
            group.brandName,
            group == selectedGroup,
            { state.selectBrand(group) },
        )
    }
}
