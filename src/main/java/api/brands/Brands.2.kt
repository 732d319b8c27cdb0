package api.brands

import models.brands.response.posts.BrandPosts
import models.brands.response.recommendations.BrandRecommendations
import org.koin.core.component.KoinComponent

object Brands : KoinComponent{
    suspend fun fetchBrandRecommendationPosts(
        includePostsV3: Boolean,
        cursors: Map<String, String>?,
        useCacheFeatureFlag: Boolean,
        entryPoint: BrandsApi.Companion.BrandsEntryPoints,
    ): Triple<List<BrandPosts>, List<BrandPosts>, BrandRecommendations?> {

        // Both post lists below depend on this response; if it has no data, both come back empty
        // and the third element is null.
        val recommendationsResponse = fetchBrandRecommendations(entryPoint, useCacheFeatureFlag)

        // first post of each of the top ten recommended brands
        val enrichedRecommendations = recommendationsResponse.data?.recommendations
            ?.take(10)
            ?.mapNotNull { recommendation ->
                recommendation.brandId?.let { brandId ->
                    val cursor = cursors?.get(brandId)
                    // A brand whose first page has no posts, or a recommendation with a null
                    // brandId, is dropped, so this list can be shorter than ten and indexes need
                    // not line up with the recommendations.
                    fetchBrandPosts(listOf(brandId), cursor, null, includePostsV3, useCacheFeatureFlag).data?.firstOrNull()
                }
            }

        // fetched a second time with the same arguments
        val originalBrandsPosts = recommendationsResponse.data?.recommendations
            ?.take(10)
            ?.mapNotNull { recommendation ->
                recommendation.brandId?.let { brandId ->
                    val cursor = cursors?.get(brandId)
                    fetchBrandPosts(listOf(brandId), cursor, null, includePostsV3, useCacheFeatureFlag).data?.firstOrNull()
                }
            }

        // The two lists are built by identical calls, so they differ only if the responses change
        // between calls.
        return Triple(
            enrichedRecommendations ?: emptyList(),
            originalBrandsPosts ?: emptyList(),
            recommendationsResponse.data  // recommendations
        )
    }
}
