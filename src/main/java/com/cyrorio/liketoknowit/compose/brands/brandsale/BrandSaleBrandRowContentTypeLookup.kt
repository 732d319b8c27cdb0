/*
 * Looks up the item at the given index in items and returns its content type from contentType;
 * out-of-range indexes throw.
 */
package com.cyrorio.liketoknowit.compose.brands.brandsale

private class BrandSaleBrandRowContentTypeLookup(
    private val contentType: (BrandSaleItem) -> Any?,
    private val items: List<BrandSaleItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType.invoke(item)
    }
}
