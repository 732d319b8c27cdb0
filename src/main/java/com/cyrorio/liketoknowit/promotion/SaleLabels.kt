package com.cyrorio.liketoknowit.promotion

import com.cyrorio.liketoknowit.discover.model.Product

/**
 * The retailer a product's sale is looked up by: its own retailer id, else the one of its
 * details; null when neither is known.
 */
fun Product.effectiveRetailerId(): String? =
    retailerId?.takeIf { it.isNotBlank() } ?: productDetails?.retailerId?.takeIf { it.isNotBlank() }

/** The sale's own badge text, or [default] when it has none. */
fun String?.saleBadgeLabelOr(default: String): String = this?.takeIf { it.isNotBlank() } ?: default
