/*
 * Fetches several brands in one call and returns them in the order of the requested ids, caching
 * that ordered list.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import api.brands.Brands
import models.brands.response.brand.Brand
import java.util.Locale

internal suspend fun fetchBrands(brandIds: List<String>, entityCache: GenChatEntityCache): List<Brand> {
    return try {
        val resp = Brands.fetchBrandsById(brandIds, false)?.data
        val profiles = (resp?.profiles ?: emptyList()).filterNotNull().filter { it.id?.isNotBlank() == true }
        // Keys are lowercased with Locale.US, so a requested "AbC" matches a profile with id
        // "abc"; requested ids with no profile are dropped.
        val byId = profiles.associateBy { it.id!!.lowercase(Locale.US) }
        val ordered = brandIds.mapNotNull { byId[it.lowercase(Locale.US)] }
        entityCache.putBrands(brandIds, ordered)
        ordered
    } catch (e: Exception) {
        emptyList()
    }
}
