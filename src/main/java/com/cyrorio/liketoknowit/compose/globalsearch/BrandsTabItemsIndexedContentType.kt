/*
 * Maps a brand row index to a content type, which is null for every index.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import models.brands.response.brand.Brand

private class BrandsTabItemsIndexedContentType(
    private val items: List<Brand>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
