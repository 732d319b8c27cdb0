/*
 * Recomputes its four outputs on each update call and replaces the previous ones, so they stay
 * empty or zero until the first call, and noExactSimilar takes effect only at the next update. For
 * example, products A (exact), B (similar, no image) and C (similar, image c.jpg) give exact [A],
 * a count of 2 and c.jpg.
 */
package com.cyrorio.liketoknowit.compose.following

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.patcher.model.Sale
import com.cyrorio.liketoknowit.utilities.ExactSimilarHelper

/**
 * Splits a post's products into the ones the creator wore (exact) and the similar ones. A post
 * shows its exact products; the similar ones are summed up by their count, the image of the first
 * one and, when [lookUpSale] is set, the first sale running at one of their retailers.
 */
class ExactSimilarProducts(
    val ltkWithPublisher: LtkWithPublisher,
    private val lookUpSale: Boolean = true,
) {
    /** When set, every product counts as exact (the post shows all of them). */
    var noExactSimilar: Boolean = false

    var exactProducts: MutableList<Product> = mutableListOf()
        private set

    var numOfSimilarProducts: Int = 0
        private set

    var similarProductImageUrl: String = ""
        private set

    var firstRelatedSale: Sale? = null
        private set

    /** Sorts [products] (null counts as none) into exact and similar. */
    fun update(products: List<Product>?) {
        val all = products.orEmpty()
        val similar = if (noExactSimilar) emptyList() else all.filter { ExactSimilarHelper.isSimilar(it.matching) }
        exactProducts = all.filterNot { it in similar }.toMutableList()
        numOfSimilarProducts = similar.size
        // Null and blank URLs are skipped; with no usable image the value is an empty string.
        similarProductImageUrl = similar.firstNotNullOfOrNull { it.imageUrl?.takeIf { url -> url.isNotBlank() } }.orEmpty()
        firstRelatedSale = if (lookUpSale) {
            // Walks the similar products in order and stops at the first whose retailer id finds a
            // sale in the post; products without a retailer id are skipped.
            similar.firstNotNullOfOrNull { product ->
                product.retailerId?.let { ltkWithPublisher.getSaleForProducts(it) }?.let { Sale.toSale(it, product.toKtor()) }
            }
        } else {
            null
        }
    }
}
