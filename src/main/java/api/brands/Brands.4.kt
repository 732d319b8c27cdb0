package api.brands

import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import kotlinx.serialization.SerializationException
import models.brands.request.BrandSearchRequest
import models.brands.response.advertisers.BrandAdvertisers
import models.brands.response.posts.BrandPosts
import models.brands.response.search.BrandSearch
import org.koin.core.component.KoinComponent

/**
 * Each fetch wraps the raw brandsApi string in a ResponseDataObject whose code, source and status
 * are fixed, not taken from the HTTP call.
 */
object Brands: KoinComponent {

    /**
     * Requests a single brand with the "video" filter and returns only the first entry, or null
     * when the data is null or empty.
     */
    suspend fun fetchBrandVideoPosts(id: String, cursor: String? = null, includePostsV3: Boolean = false, useCacheFeatureFlag: Boolean = true) =
        fetchBrandPosts(listOf(id), cursor, "video", includePostsV3, useCacheFeatureFlag).data?.firstOrNull()

    /**
     * Same as the video fetch but passes a null filter, so no post type is restricted.
     */
    suspend fun fetchBrandAllPosts(id:String, cursor: String? = null, includePostsV3: Boolean = false, useCacheFeatureFlag: Boolean = true) =
        fetchBrandPosts(listOf(id), cursor, null, includePostsV3, useCacheFeatureFlag).data?.firstOrNull()

    suspend fun fetchBrandAdvertisers(accountId: String, useCacheFeatureFlag: Boolean = true) =
       ResponseDataObject(
            code = ResponseCode.Ok,
            dataSource = ResponseDataSource.api,
            data = try {
                BrandAdvertisers().fromJsonString(api.brandsApi.fetchBrandAdvertisers(
                    accountId = accountId,
                    useCacheFeatureFlag = useCacheFeatureFlag
                ))
            } catch (e: SerializationException) {
                // A body that fails to deserialize is logged and turned into null data; the
                // response is still reported as Ok with status 200, so callers must check data for
                // null rather than the code.
                repo.onConsoleLog.invoke("Brands: ", "Unable to deserialize BrandAdvertisers with `${accountId}`: ${e.message}")
                null
            },
            httpStatusCode = 200
        )

    // Brands without an id are skipped, as are brands whose post fetch yields nothing.
    suspend fun searchBrandsPosts(searchRequest: BrandSearchRequest, cursors: Map<String, String>?, includePostsV3: Boolean = false, useCacheFeatureFlag: Boolean = true) =
        searchBrands(searchRequest, useCacheFeatureFlag).data?.brands?.mapNotNull { brand ->
            brand.id?.let { brandId ->
                fetchBrandPosts(listOf(brandId), cursors?.get(brandId), includePostsV3 = includePostsV3, useCacheFeatureFlag = useCacheFeatureFlag).data?.firstOrNull()
            }
        }

    suspend fun searchBrands(searchRequest: BrandSearchRequest, useCacheFeatureFlag: Boolean = true) =
        ResponseDataObject(
            code = ResponseCode.Ok,
            dataSource = ResponseDataSource.api,
            data = try {
                BrandSearch().fromJsonString(api.brandsApi.searchBrands(searchRequest, useCacheFeatureFlag))
            } catch (e: SerializationException) {
                // The request is serialized back to JSON so the log shows exactly which search
                // failed.
                repo.onConsoleLog.invoke("Brands: ", "Unable to deserialize BrandSearch with `${searchRequest.toJsonString()}`: ${e.message}")
                null
            },
            httpStatusCode = 200
        )
}
