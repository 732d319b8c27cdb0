package api.brands

import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import io.ktor.client.statement.bodyAsText
import io.ktor.http.parametersOf
import models.brands.response.posts.BrandPosts
import org.koin.core.component.KoinComponent

object Brands : KoinComponent {

    /**
     * All IDs go in a single request under the repeated "ids" parameter.
     */
    suspend fun unfollowBrands(brands: List<String>): ResponseDataObject<String> {
        val response = try {
            api.brandsApi.unfollowBrands(
                parametersOf("ids", brands)
            )
        } catch (e: kotlinx.serialization.SerializationException) {
            // Only serialization failures are caught here; any other exception reaches the caller.
            repo.onConsoleLog("Brands: ", "Unable to unfollow: ${e.message}")
            null
        }

        // The result always reports Ok from the API. After a caught serialization failure, data is
        // null rather than an error code.
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = response?.bodyAsText(),
            rateLimit = 200
        )
    }

    /**
     * Fetches the first post of each followed brand node and of each followed brand profile.
     * Either list is null when the followed brands response has no such entries.
     */
    suspend fun fetchFollowedBrandsPosts(
        next: String? = null,
        includePostsV3: Boolean = false,
        useCacheFeatureFlag: Boolean = true
    ): Pair<List<BrandPosts>?, List<BrandPosts>?> {

        // Fetch the list of followed brands
        val followedBrands =
            fetchFollowedBrands(
                fetchBrands = true,
                next = next,
                useCacheFeatureFlag = useCacheFeatureFlag
            )
        // Posts are fetched one brand ID at a time, in sequence, so the list costs one request per
        // node. Nodes without an ID, or whose fetch returns no posts, are dropped.
        val first = followedBrands.data?.first?.nodes?.mapNotNull { brand ->
            // Fetch posts for each brand ID and keep the first one
            brand.id?.let {
                fetchBrandPosts(
                    brandIds = listOf(it),
                    includePostsV3 = includePostsV3,
                    useCacheFeatureFlag = useCacheFeatureFlag
                )
            }?.data?.firstOrNull()
        }
        // Followed brands are fetched a second time with the same arguments, and only the profiles
        // half of that second result is read.
        val second = fetchFollowedBrands(
            fetchBrands = true,
            next = next,
            useCacheFeatureFlag = useCacheFeatureFlag
        ).data?.second?.profiles?.mapNotNull { profile ->
            profile.id?.let {
                fetchBrandPosts(
                    brandIds = listOf(it),
                    includePostsV3 = includePostsV3,
                    useCacheFeatureFlag = useCacheFeatureFlag
                )
            }?.data?.firstOrNull()
        }

        return Pair(first?.filterNotNull(), second?.filterNotNull())
    }
}
