/*
 * Joins the recently shopped answer into LtkWithProduct rows, matching ids without regard to case:
 * shopped entries to products, and products to their LTKs. mapFromResponse builds rows from one
 * answer; mergeOrdered then orders rows by a list of entities, preferring freshly fetched ones and
 * dropping duplicates.
 */
package com.cyrorio.liketoknowit.recentlyshoppedcarousel

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.model.RecentlyShoppedProductEntity
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.model.RecentlyShoppedProductsList
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

/**
 * Turns the recently shopped answer into rows (a product with the LTK it came from).
 */
object RecentlyViewedFromResponseMapper {

    /**
     * One row per shopped product that the answer's side-loaded products hold, in the order the
     * products were shopped; a product whose LTK is not side-loaded gets an empty LTK.
     */
    fun mapFromResponse(response: RecentlyShoppedProductsList): List<LtkWithProduct> {
        val ltks = response.getLtksWithPublisher(false)
        // A null product list or entity list counts as empty, which gives an empty result.
        val products = response.products.orEmpty()
        return response.recentlyShoppedProductsListEntity.orEmpty().mapNotNull { entity ->
            val product = products.firstOrNull { it.id.equals(entity.ltkProductId, ignoreCase = true) } ?: return@mapNotNull null
            // For example, a product whose ltkId is "AB12" matches an LTK with id "ab12"; with no
            // match, the row still appears with an empty LtkWithPublisher.
            val ltk = ltks.firstOrNull { it.ltk.id.equals(product.ltkId, ignoreCase = true) } ?: LtkWithPublisher()
            LtkWithProduct(ltk, product)
        }
    }

    /**
     * The rows in the order of [entities]: a freshly [fetched] row wins over the [mapped] one of
     * the same product; products in neither are left out.
     */
    fun mergeOrdered(
        entities: List<RecentlyShoppedProductEntity>,
        mapped: List<LtkWithProduct>,
        fetched: List<LtkWithProduct>,
    ): List<LtkWithProduct> = entities.mapNotNull { entity ->
        val id = entity.ltkProductId ?: return@mapNotNull null
        // Each entity scans both lists, so n entities over m rows take up to n*m comparisons.
        // distinctBy on the lowercased id keeps the first occurrence, so a product shopped twice
        // appears once, at its earliest position.
        fetched.firstOrNull { it.product.id.equals(id, ignoreCase = true) }
            ?: mapped.firstOrNull { it.product.id.equals(id, ignoreCase = true) }
    }.distinctBy { it.product.id.lowercase() }
}
