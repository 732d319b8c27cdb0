/*
 * Click callback that passes its fixed index to the feed view model's selectProduct.
 */
package com.cyrorio.liketoknowit.compose.brands.brandsale

internal class SelectedSaleProductClick(
    private val state: BrandSaleFeedVM,
    private val index: Int,
) : Function0<Unit> {
    override fun invoke() {
        state.selectProduct(index)
    }
}
