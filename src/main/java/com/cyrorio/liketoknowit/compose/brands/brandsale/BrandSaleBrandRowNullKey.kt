/*
 * Returns null for any brand sale item it is given.
 */
package com.cyrorio.liketoknowit.compose.brands.brandsale

private object BrandSaleBrandRowNullKey : Function1<BrandSaleItem, Nothing?> {
    override fun invoke(item: BrandSaleItem): Nothing? = null
}
