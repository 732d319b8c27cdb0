package api.brands

import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import kotlinx.serialization.SerializationException
import models.brands.response.brand.Brand
import models.brands.response.brandsposts.BrandsPosts
import models.brands.response.posts.BrandPosts
import org.koin.core.component.KoinComponent

object Brands : KoinComponent {

    /**
     * Fetches the posts of each brand id, attaching the brand profile and, when [includePostsV3]
     * is set, the V3 post data. Ids whose posts fail to deserialize are logged and skipped.
     */
    suspend fun fetchBrandPosts(
        brandIds: List<String>,
        cursor: String,
        type: String,
        includePostsV3: Boolean,
        useCacheFeatureFlag: Boolean,
    ): ResponseDataObject<List<BrandPosts>> {
        // Entries follow brandIds order; duplicate ids are fetched again and appear twice.
        val brandsPostsResponseList = mutableListOf<BrandPosts>()

        brandIds.forEach { id ->
            try {
                val brandPosts = BrandPosts()
                val apiResponse = api.brandsApi.fetchBrandPosts(id, cursor, type, useCacheFeatureFlag)

                val brandsPosts = brandPosts.fromJsonString(apiResponse)
                val responseBrandsProfiles = fetchBrandById(id, useCacheFeatureFlag)
                // A missing profile leaves brand null; the posts are still added.
                val brandProfile = responseBrandsProfiles.data?.profiles?.firstOrNull()
                brandsPosts.brand = brandProfile

                if (includePostsV3) {
                    val postIds = mutableListOf<String>()

                    brandsPosts.posts.forEach { brandPost ->
                        brandPost.postId?.let {
                            postIds.add(it)
                        }
                    }

                    // No V3 request is made when no post carries an id, so postsV3 keeps whatever
                    // BrandPosts() starts with.
                    if (postIds.isNotEmpty()) {
                        val responseDataObject = fetchPostsV3(postIds = postIds, fetchInlineData = true)

                        responseDataObject.data?.let {
                            brandsPosts.postsV3 = it
                            // The wrapper stands in for a user with an empty Brand() when no
                            // profile was found.
                            assignProductDetailsId(
                                BrandsPosts(
                                    user = listOf(brandsPosts.brand ?: Brand()),
                                    posts = brandsPosts.posts,
                                    postsV3 = it,
                                ),
                            )
                        }
                    }
                }
                brandsPostsResponseList.add(
                    element = brandsPosts,
                )
            } catch (exception: SerializationException) {
                repo.onConsoleLog.invoke(
                    "Brands: ",
                    "Unable to deserialize BrandPosts: with `$id` (cursor: $cursor, type: $type): ${exception.message}",
                )
            }
        }

        // The result is always reported as Ok with status 200, even when every id was skipped and
        // the list is empty.
        return ResponseDataObject(
            code = ResponseCode.Ok,
            source = ResponseDataSource.api,
            data = brandsPostsResponseList,
            statusCode = 200,
        )
    }

}
