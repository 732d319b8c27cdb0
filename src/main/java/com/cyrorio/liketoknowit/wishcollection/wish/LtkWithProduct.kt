/*
 * Ties a product to its LTK with identity resting on the product alone: equals, hashCode and
 * compareTo all delegate to it. Two pairs with the same product but different LTKs are therefore
 * equal, and a set keeps only one. Both fields are public JVM fields that Java code can reassign.
 */
package com.cyrorio.liketoknowit.wishcollection.wish

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import common.Sales
import java.io.Serializable
import models.searchservice.posts.SearchPostsHit
import models.searchservice.product.SearchProduct

/**
 * Pairs a product with the LTK it came from; ordering and equality use only the product.
 * The older wishlist.LtkWithProduct is this type under its former package.
 */
open class LtkWithProduct(
    ltkWithPublisher: LtkWithPublisher,
    @JvmField var product: Product,
) : Comparable<LtkWithProduct>, Serializable {

    @JvmField
    var ltk: LtkWithPublisher = ltkWithPublisher

    /**
     * Ordering follows Product's own compareTo, so sorting these sorts by product.
     */
    override fun compareTo(other: LtkWithProduct): Int = product.compareTo(other.product)

    override fun equals(other: Any?): Boolean = other is LtkWithProduct && product == other.product

    override fun hashCode(): Int = product.hashCode()

    /**
     * The LTK may be null in data read from Java, for example when a product has no linked LTK.
     */
    @Suppress("SENSELESS_COMPARISON")
    fun hasLtk(): Boolean = ltk != null

    /** The sale of the product's retailer, if it has one. */
    val sale: Sales?
        get() = ltk.getSaleForProducts(product.retailerId.orEmpty())

    /** A copy with its own copy of the product, sharing the LTK. */
    fun cp(): LtkWithProduct = LtkWithProduct(ltk, product.copy())

    companion object {
        // Changing this breaks deserializing instances stored before.
        private const val serialVersionUID = 1L

        /**
         * Builds the pair for a product of a search hit: the post becomes the LTK (at search
         * position [position]) and the product is the matching product of that post, or the
         * search product itself when the post does not list it.
         */
        suspend fun fromSearchPostHit(post: SearchPostsHit, searchProduct: SearchProduct, position: Int): LtkWithProduct {
            val ltkWithPublisher = LtkWithPublisher.fromSearchPost(post, position, false)
            // Matched by exact id equality; a post without products, or without this id, falls
            // back to converting the search product.
            val product = ltkWithPublisher.products?.firstOrNull { it.id == searchProduct.id }
                ?: Product.fromKtor(searchProduct)
            return LtkWithProduct(ltkWithPublisher, product)
        }
    }
}
