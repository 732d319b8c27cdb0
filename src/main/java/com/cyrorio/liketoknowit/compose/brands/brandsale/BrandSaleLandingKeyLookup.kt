/*
 * Looks up the group at the given index in items and returns its key from key; bad indexes throw.
 */
package com.cyrorio.liketoknowit.compose.brands.brandsale

private class BrandSaleLandingKeyLookup(
    private val key: (BrandSaleGroup) -> Any,
    private val items: List<BrandSaleGroup>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val group = items[index]
        return key.invoke(group)
    }
}
