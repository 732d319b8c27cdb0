/*
 * Fetches one brand by id and caches it only when one is found; a missing brand and any thrown
 * exception both return null.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import api.brands.Brands
import models.brands.response.brand.Brand

internal suspend fun fetchBrand(brandId: String, entityCache: GenChatEntityCache): Brand? {
    return try {
        val resp = Brands.fetchBrandById(brandId, false)?.data
        val brand = resp?.profiles?.firstOrNull()
        if (brand != null) entityCache.putBrand(brandId, brand)
        brand
    } catch (e: Exception) {
        null
    }
}
