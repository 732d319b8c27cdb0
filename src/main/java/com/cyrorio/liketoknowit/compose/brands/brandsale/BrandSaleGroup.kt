package com.cyrorio.liketoknowit.compose.brands.brandsale

/** One brand of the sale list, with its sale products in feed order. */
data class BrandSaleGroup(
    val brandName: String,
    val retailerId: Int,
    val saleDetails: String,
    val brandImageUrl: String,
    val items: List<BrandSaleItem>,
) {
    /** The brand's sale products, the same list as [items]. */
    val products: List<BrandSaleItem> get() = items

    /** The key that brand grouping and selection compare. */
    val normalizedBrandName: String get() = brandName.normalizedBrandKey()
}
