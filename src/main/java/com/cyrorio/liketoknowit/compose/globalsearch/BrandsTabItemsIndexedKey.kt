/*
 * Derives a brand row's key by passing the index and the brand at that index to key.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import models.brands.response.brand.Brand

private class BrandsTabItemsIndexedKey(
    private val key: (Int, Brand) -> Any,
    private val items: List<Brand>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
