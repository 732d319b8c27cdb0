/*
 * Looks up the group at the given index in items and returns its content type from contentType;
 * out-of-range indexes throw.
 */
package com.cyrorio.liketoknowit.compose.brands.brandsale

private class BrandSaleControlsContentTypeLookup(
    private val contentType: (BrandSaleGroup) -> Any?,
    private val items: List<BrandSaleGroup>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val group = items[index]
        return contentType.invoke(group)
    }
}
