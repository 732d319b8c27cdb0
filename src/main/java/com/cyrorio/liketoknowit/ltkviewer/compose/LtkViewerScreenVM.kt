package com.cyrorio.liketoknowit.ltkviewer.compose

import com.cyrorio.liketoknowit.discover.model.Product

/**
 * If *all* products for the post have a null or blank `matching` value, default them to "EXACT".
 * If any product has a non-blank matching value, the list is left unchanged.
 */
internal fun List<Product>.ensureTaggedProductMatrixMatching() {
    if (isEmpty()) return
    // One non-blank value anywhere keeps every product as it is, blanks included.
    val hasAny = any { !it.matching.isNullOrBlank() }
    if (hasAny) return
    for (product in this) {
        // Example: three products with null, "" and " " all become "EXACT".
        product.matching = "EXACT"
    }
}
