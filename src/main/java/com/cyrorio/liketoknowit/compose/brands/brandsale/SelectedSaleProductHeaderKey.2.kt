package com.cyrorio.liketoknowit.compose.brands.brandsale

// Content type for each header item: the item is looked up, but every item shares the null type.
private fun SelectedSaleProductHeaderKey(items: List<BrandSaleItem>): (Int) -> Any? = { index ->
    items[index]
    null
}
