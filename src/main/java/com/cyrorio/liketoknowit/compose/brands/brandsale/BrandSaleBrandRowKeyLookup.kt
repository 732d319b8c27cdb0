/*
 * Looks up the item at the given index in items and returns its key from key; bad indexes throw.
 */
package com.cyrorio.liketoknowit.compose.brands.brandsale

private class BrandSaleBrandRowKeyLookup(
    private val key: (BrandSaleItem) -> Any,
    private val items: List<BrandSaleItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key.invoke(item)
    }
}
