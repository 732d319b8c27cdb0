/*
 * Checks a product's matching value against each kind, ignoring case, and filters a list down to
 * its similar products.
 */
package com.cyrorio.liketoknowit.utilities

import com.cyrorio.liketoknowit.discover.model.Product

/**
 * How a post's product matches what the creator wore: "EXACT", "SIMILAR", or "OPT_OUT" when the
 * creator did not say.
 */
object ExactSimilarHelper {
    private const val EXACT = "EXACT"
    private const val SIMILAR = "SIMILAR"
    private const val OPT_OUT = "OPT_OUT"

    /**
     * A null value matches none of the three, so every check returns false for it.
     */
    fun isExact(matching: String?): Boolean = matching.equals(EXACT, ignoreCase = true)

    fun isSimilar(matching: String?): Boolean = matching.equals(SIMILAR, ignoreCase = true)

    fun isOptOut(matching: String?): Boolean = matching.equals(OPT_OUT, ignoreCase = true)

    /** The products that are only similar to the ones in the post. */
    fun getSimilarProducts(products: List<Product>): List<Product> = products.filter { isSimilar(it.matching) }
}
