/*
 * Turns a flat list of sale items into per-brand groups and defines the key that matches brands
 * across spellings.
 */
package com.cyrorio.liketoknowit.compose.brands.brandsale

import java.util.Locale

fun List<BrandSaleItem>.toBrandSaleGroups(
    sortOption: BrandSaleSortOption = BrandSaleSortOption.Featured
): List<BrandSaleGroup> {
    // Each group takes its header fields from its first item. Featured keeps groupBy's first-seen
    // order.
    val groups = groupBy { it.normalizedBrandName }
        .mapNotNull { (_, groupItems) ->
            val first = groupItems.firstOrNull() ?: return@mapNotNull null
            BrandSaleGroup(
                brandName = first.brandName,
                retailerId = first.retailerId,
                saleDetails = first.saleDetails,
                brandImageUrl = first.brandImageUrl,
                items = groupItems
            )
        }

    return when (sortOption) {
        BrandSaleSortOption.Featured -> groups
        BrandSaleSortOption.BrandAscending -> groups.sortedBy { it.brandName.lowercase(Locale.US) }
    }
}

/**
 * " Foo & Bar! " becomes "foo-and-bar": trimmed, lowercased, & spelled out, each non-alphanumeric
 * run turned into one dash, and edge dashes dropped, so "Foo and Bar" gets the same key.
 */
fun String.normalizedBrandKey(): String = trim()
    .lowercase(Locale.US)
    .replace("&", "and")
    .replace("[^a-z0-9]+".toRegex(), "-")
    .trim('-')
