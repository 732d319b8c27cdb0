package com.cyrorio.liketoknowit.compose.brands.brandsale

/**
 * Passes both position and item to the key lambda, unlike the one-argument lookups.
 */
private class SelectedSaleProductHeaderKey(
    private val key: (Int, BrandSaleItem) -> Any,
    private val items: List<BrandSaleItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key.invoke(index, item)
    }
}

// Content type for each header item: the item is looked up, but every item shares the null type.
private fun SelectedSaleProductHeaderKey(items: List<BrandSaleItem>): (Int) -> Any? = { index ->
    items[index]
    null
}
