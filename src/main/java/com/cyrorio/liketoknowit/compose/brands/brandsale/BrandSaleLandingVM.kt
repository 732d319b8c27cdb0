/*
 * Holds Compose-observable state for a brand sale screen. Items are grouped per sort option and
 * cached, while an optional selected brand key narrows what is shown. Sort changes rebuild the
 * cache, but brand selection only swaps the key, so filtering runs on each read.
 */
package com.cyrorio.liketoknowit.compose.brands.brandsale

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class BrandSaleLandingVM(
    private val saleItems: List<BrandSaleItem>,
    initialBrand: String? = null
) {
    var sortOption by mutableStateOf(BrandSaleSortOption.Featured)
        private set

    /**
     * Built with Featured order at construction; only updateSortOption replaces it.
     */
    private var cachedBrandGroups by mutableStateOf(saleItems.toBrandSaleGroups(sortOption))

    var selectedBrandKey by mutableStateOf(initialBrand.orEmpty().normalizedBrandKey())
        private set

    fun getBrandGroups(): List<BrandSaleGroup> = cachedBrandGroups

    fun getVisibleBrandGroups(): List<BrandSaleGroup> {
        // A blank key, or one matching no group, falls back to every group instead of an empty
        // list.
        val filtered = selectedBrandKey.takeIf { it.isNotBlank() }
            ?.let { brandKey -> getBrandGroups().filter { it.normalizedBrandName == brandKey } }
            .orEmpty()

        return filtered.ifEmpty { getBrandGroups() }
    }

    fun updateSortOption(option: BrandSaleSortOption) {
        sortOption = option
        cachedBrandGroups = saleItems.toBrandSaleGroups(option)
    }

    fun selectBrand(group: BrandSaleGroup?) {
        selectedBrandKey = group?.normalizedBrandName.orEmpty()
    }

    fun matchingGroupForBrand(brand: String?): BrandSaleGroup? {
        // A null brand returns null; a blank brand gives an empty key, which matches only a group
        // whose normalized name is empty.
        val targetKey = brand?.normalizedBrandKey() ?: return null
        return getBrandGroups().firstOrNull { it.normalizedBrandName == targetKey }
    }
}
