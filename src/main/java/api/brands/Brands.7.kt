package api.brands

import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import kotlinx.serialization.SerializationException
import models.brands.request.BrandsStatusRequest
import models.brands.response.FollowedBrands
import models.brands.response.posts.BrandPosts
import models.brands.response.profiles.BrandProfiles
import models.brands.response.status.BrandsStatus
import org.koin.core.component.KoinComponent

object Brands : KoinComponent {
    suspend fun fetchFollowedBrands(
        fetchBrands: Boolean,
        next: String?,
        useCacheFeatureFlag: Boolean
    ): ResponseDataObject<Pair<FollowedBrands?, BrandProfiles?>?> {
        var brands: FollowedBrands? = null

        // A SerializationException is logged and leaves brands null, yet the method still reports
        // Ok with code 200, so callers must check the pair's contents rather than the code.
        try {
            brands = FollowedBrands().fromJsonString(api.brandsApi.fetchFollowedBrands(next))
        } catch (e: SerializationException) {
            repo.onConsoleLog("Brands: ", "Unable to follow: ${e.message}")
            brands = null
        }

        // When fetchBrands is false, or brands or its nodes are null, no profile lookup is made
        // and the second element of the pair is null.
        val brandProfiles: BrandProfiles? = if (fetchBrands) {
            // Profiles are only looked up when the followed list has nodes
            brands?.nodes?.let { nodes ->
                val brandIds: MutableList<String> = mutableListOf()
                // Nodes without an id are left out, so the lookup may be given fewer ids than
                // there are nodes, or none at all.
                nodes.forEach { node ->
                    node.id?.let { brandIds.add(it) }
                }
                fetchBrandsById(brandIds)?.data
            }
        } else {
            null
        }

        return ResponseDataObject(
            ResponseCode.Ok,
            ResponseDataSource.api,
            Pair(brands, brandProfiles),
            200
        )
    }

    suspend fun fetchFollowedBrandsForUser(
        userId: String,
        fetchBrands: Boolean = true,
        next: String? = null,
        useCacheFeatureFlag: Boolean = true
    ): ResponseDataObject<Pair<FollowedBrands?, BrandProfiles?>?> {
        var brands: FollowedBrands? = null

        try {
            brands = FollowedBrands().fromJsonString(api.brandsApi.fetchFollowedBrandsForUser(userId, next))
        } catch (e: SerializationException) {
            repo.onConsoleLog("Brands: ", "Unable to fetch followed brands for user: ${e.message}")
            brands = null
        }

        val brandProfiles: BrandProfiles? = if (fetchBrands) {
            // Profiles are only looked up when the followed list has nodes
            brands?.nodes?.let { nodes ->
                val brandIds: MutableList<String> = mutableListOf()
                nodes.forEach { node ->
                    node.id?.let { brandIds.add(it) }
                }
                fetchBrandsById(brandIds)?.data
            }
        } else {
            null
        }

        return ResponseDataObject(
            ResponseCode.Ok,
            ResponseDataSource.api,
            Pair(brands, brandProfiles),
            200
        )
    }

    suspend fun fetchFollowedBrandsStatusPosts(
        brandsStatusRequest: BrandsStatusRequest,
        cursors: Map<String, String>,
        includePostsV3: Boolean = false,
        useCacheFeatureFlag: Boolean
    ): List<BrandPosts>? {
        val brandsStatus = fetchFollowedBrandsStatus(brandsStatusRequest, useCacheFeatureFlag).data
        // A missing status or missing node list returns null, while an empty node list goes on and
        // yields an empty list, so callers can tell the two apart.
        val brandProfiles = brandsStatus?.nodes ?: return null
        val brandIds: List<String> = brandProfiles.mapNotNull { it?.id }
        val brandPostsResponses: MutableList<ResponseDataObject<List<BrandPosts>?>> = mutableListOf()
        // Posts are fetched one brand at a time so that each brand is paired with its own cursor;
        // a brand missing from cursors is fetched with a null cursor.
        brandIds.forEach { brandId ->
            val brandPosts = fetchBrandPosts(
                brandIds = listOf(brandId),
                cursor = cursors[brandId],
                includePostsV3 = includePostsV3,
                useCacheFeatureFlag = useCacheFeatureFlag
            )
            // A null response for a brand is dropped, so the result can be shorter than the list
            // of followed brands.
            brandPosts?.let { brandPostsResponses.add(it) }
        }
        // Only the first BrandPosts of each per-brand response is kept, and responses with null or
        // empty data are skipped.
        return brandPostsResponses
            .mapNotNull { it.data?.firstOrNull() }
    }

    suspend fun fetchFollowedBrandsStatus(
        brandsStatusRequest: BrandsStatusRequest,
        useCacheFeatureFlag: Boolean
    ): ResponseDataObject<BrandsStatus?> {
        var brandsStatus: BrandsStatus? = null

        // A parse failure yields null data under an Ok response with code 200.
        try {
            brandsStatus = BrandsStatus().fromJsonString(api.brandsApi.fetchFollowedBrandsStatus(brandsStatusRequest))
        } catch (e: SerializationException) {
            repo.onConsoleLog("Brands: ", "Unable to fetch followed brands status with ${brandsStatusRequest.ids.joinToString { it }}: ${e.message}")
            brandsStatus = null
        }

        return ResponseDataObject(
            ResponseCode.Ok,
            ResponseDataSource.api,
            brandsStatus,
            200
        )
    }
}
