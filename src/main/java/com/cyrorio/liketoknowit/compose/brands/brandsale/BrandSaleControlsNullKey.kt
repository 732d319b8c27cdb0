/*
 * Returns null for any brand sale group it is given.
 */
package com.cyrorio.liketoknowit.compose.brands.brandsale

private object BrandSaleControlsNullKey : Function1<BrandSaleGroup, Nothing?> {
    override fun invoke(group: BrandSaleGroup): Nothing? = null
}
