/*
 * Fetches all brands in one request, treating any failure other than cancellation as no brands. It
 * then returns them in the order the ids were requested, skips ids with no match and calls update
 * on each brand it keeps.
 */
package com.cyrorio.liketoknowit.compose.following

import api.brands.Brands
import java.util.concurrent.CancellationException
import models.brands.response.brand.Brand

/**
 * Fetches brand profiles by [brandIds] and returns them in request order with [Brand.update] applied.
 */
internal suspend fun fetchBrandsForMentions(brandIds: List<String>): List<Brand> {
    val brands: List<Brand> = try {
        val response = Brands.fetchBrandsById(brandIds, false)
        response.data?.profiles.orEmpty()
    } catch (ce: CancellationException) {
        throw ce
    } catch (_: Exception) {
        emptyList()
    }

    val brandsById = brands.associateBy { it.id ?: "" }
    return brandIds.mapNotNull { id ->
        brandsById[id]
            ?.also { it.update() }
    }
}
