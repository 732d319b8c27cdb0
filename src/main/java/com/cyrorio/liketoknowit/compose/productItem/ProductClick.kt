/*
 * Defines the click handler for product items tied to an LTK, which forwards the click to
 * ShopNow.onProductClick.
 */
package com.cyrorio.liketoknowit.compose.productItem

import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.discover.api.model.Products
import com.cyrorio.liketoknowit.discover.shopnow.ShopNow
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import common.extensions.KotlinExtensions

/**
 * Does nothing while no activity is recorded. If the given list is empty, it is rebuilt by pairing
 * the LTK with each of its products.
 */
val productClick: (LtkWithProduct, List<LtkWithProduct>) -> Unit = { it, list ->
    if (RsApplication.appBase.latestActivity != null) {
        ShopNow.onProductClick(
            Products(it.ltk.products?.toMutableList() ?: ArrayList()),
            it.product,
            it.product.id,
            with(KotlinExtensions) { list.nullIfEmpty() } ?: it.ltk.products.orEmpty().map { p ->
                LtkWithProduct(it.ltk, p)
            },
            null,
            it.ltk,
        )
    }
}
