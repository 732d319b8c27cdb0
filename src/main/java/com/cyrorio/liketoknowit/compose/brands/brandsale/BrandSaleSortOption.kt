/*
 * Sort choices for the brand sale list, each holding its display label.
 */
package com.cyrorio.liketoknowit.compose.brands.brandsale

enum class BrandSaleSortOption(val label: String) {
    Featured("Featured"),
    BrandAscending("Brand A-Z")
}
