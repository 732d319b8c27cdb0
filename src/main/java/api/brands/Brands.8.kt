package api.brands

import api.posts.Posts
import common.extensions.KotlinExtensions.nullIfBlank
import common.getFormat
import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import kotlinx.serialization.SerializationException
import models.CoverPhoto
import models.MediaObject
import models.PostV3
import models.PostsV3Response
import models.Product
import models.ProductV3
import models.Profile
import models.brands.request.UserIdsRequest
import models.brands.response.follows.sample.BrandFollowerSample
import models.brands.response.profiles.ConsumerProfiles
import org.koin.core.component.KoinComponent

// Holds the coroutine fetches for brand posts, brand follower samples and consumer profiles,
// plus the helpers that fill posts with their related cover photos, media objects and products.
object Brands : KoinComponent {

    // Fetch multiple posts (up to 20) and includes by IDs
    suspend fun fetchPostsV3(
        postIds: List<String>,
        includes: List<Posts.Companion.Includes>? = null,
        featuredPosts: Boolean = false,
        useCacheFeatureFlag: Boolean
    ): ResponseDataObject<PostsV3Response> {
        val parsedResponse = try {

            // When no includes are passed, the default set requests profiles, media objects,
            // products, product references and product media objects, which the inflate step
            // needs.
            val result = api.posts.fetchPostsFromV3PostsApi(
                postIds = postIds,
                include = includes ?: listOf(
                    Posts.Companion.Includes.PROFILES,
                    Posts.Companion.Includes.MEDIA_OBJECTS,
                    Posts.Companion.Includes.PRODUCTS,
                    Posts.Companion.Includes.PRODUCT_REFERENCES,
                    Posts.Companion.Includes.PRODUCT_MEDIA_OBJECTS
                ),
                limit = 20,
                getFeaturedPosts = featuredPosts,
                useCacheFeatureFlag = useCacheFeatureFlag
            )

            getFormat().decodeFromString(
                PostsV3Response.serializer(),
                result
            )
        } catch (e: SerializationException) {
            // Only SerializationException is caught here. Any other exception from the fetch
            // propagates to the caller.
            repo.onConsoleLog.invoke(
                "Brands: ",
                "Unable to fetch brands posts ${postIds.joinToString{it}}: ${e.message}"
            )
            null
        }

        // Each post is filled only from the lists in this same response. A post whose IDs are
        // missing from those lists keeps empty related lists.
        parsedResponse?.posts?.forEach { postV3 ->
            parsedResponse.inflatePostV3(postV3 = postV3)
        }

        // Always reports Ok with status 200, even when decoding failed and data is null, so
        // callers must check data for null.
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = parsedResponse,
            statusCode = 200
        )
    }


    /**
     * Appends rather than replaces, so inflating the same post twice duplicates its products,
     * media objects and cover photos.
     */
    fun PostsV3Response.inflatePostV3(postV3: PostV3) {
        postV3.products.addAll(getProducts(postsV3 = this, postV3 = postV3))
        postV3.mediaObjects.addAll(getMediaObjects(postsV3 = this, postV3 = postV3))
        postV3.coverPhotos.addAll(getCoverPhotos(postsV3 = this, postV3 = postV3))
        // Runs after cover photos and media objects are attached, because the fallback reads them.
        // A blank hero image falls back to the first cover photo with a non-blank URL, then to the
        // first media object of type "picture". If neither exists, it ends up null.
        if (postV3.heroImage.nullIfBlank() == null) {
            val mediaCdnUrl =
                postV3.coverPhotos.firstOrNull { !it.mediaCdnUrl.isNullOrBlank() }
                    ?.mediaCdnUrl
                    ?: postV3.mediaObjects.firstOrNull { it.type == "picture" }?.mediaCdnUrl
            postV3.heroImage = mediaCdnUrl
        }
        // Left null when profiles is null or no profile has a matching id.
        postV3.profile = profiles?.firstOrNull { it.id == postV3.profileId }

    }

    private fun getCoverPhotos(postsV3: PostsV3Response, postV3: PostV3): List<CoverPhoto> {
        val coverPhotoIds: List<String> = postV3.coverPhotoIds ?: emptyList()
        val coverPhotos: MutableList<CoverPhoto> = mutableListOf()
        // Output follows the order of the post's cover photo IDs. Blank IDs and IDs with no match
        // are skipped, and IDs are compared ignoring case.
        coverPhotoIds.forEach { coverPhotoId ->
            val coverPhoto = if (coverPhotoId.isBlank()) null else postsV3.coverPhotos
                ?.firstOrNull { it.id?.equals(other = coverPhotoId, ignoreCase = true) == true }
            coverPhoto?.let {
                coverPhotos.add(it)
            }
        }
        return coverPhotos
    }

    private fun getMediaObjects(postsV3: PostsV3Response, postV3: PostV3): List<MediaObject> {
        val mediaObjects = postsV3.mediaObjects ?: emptyList()
        val mediaObjectsList = mutableListOf<MediaObject>()
        // Output follows the order of the response's media objects, not the post's ID list. A null
        // ID list on the post yields an empty result.
        mediaObjects.forEach { mediaObject ->
            if (postV3.mediaObjectIds?.contains(mediaObject.id) == true) {
                mediaObjectsList.add(mediaObject)
            }
        }
        return mediaObjectsList
    }

    private fun getProducts(
        postsV3: PostsV3Response,
        postV3: PostV3
    ): List<Product?> {
        val postProductIds: List<String> = postV3.postProductIds ?: emptyList()
        val products: MutableList<Product?> = mutableListOf()
        // Product IDs are matched case-sensitively, unlike cover photo IDs. Unmatched IDs are
        // dropped, so the list never holds nulls despite its type.
        postProductIds.forEach { productId ->
            val productV3 = postsV3.products?.firstOrNull {
                productId == it.id
            }

            val product = productV3?.let {

                val product = Product.fromProductV3(it)

                // A product without an image takes the URL of the first response media object
                // listed in its own media object IDs.
                if (product.imageUrl.isNullOrBlank()) {
                    postsV3.mediaObjects?.find { mediaObject ->
                        productV3.mediaObjectIds?.contains(mediaObject.id) == true
                    }?.let {
                        product.imageUrl = it.mediaCdnUrl
                    }
                }
                product
            }
            product?.let {
                products.add(it)
            }
        }

        return products
    }

    suspend fun fetchBrandFollowerSample(
        brandId: String,
        cursor: String? = null,
        useCacheFeatureFlag: Boolean
    ): ResponseDataObject<BrandFollowerSample> {

        val responseData = try {
            // A null cursor is passed through to the follower sample fetch.
            BrandFollowerSample.fromJsonString(
                jsonString = api.brandsApi.fetchBrandFollowerSample(
                    brandId = brandId,
                    cursor = cursor
                )
            )
        } catch (e: SerializationException) {
            repo.onConsoleLog.invoke(
                "Brands: ",
                "Unable to fetch brand follower sample with $brandId: ${e.message}"
            )
            null
        }

        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = responseData,
            statusCode = 200
        )
    }

    suspend fun fetchConsumerProfiles(
        userIdsRequest: UserIdsRequest,
        useCacheFeatureFlag: Boolean
    ): ResponseDataObject<ConsumerProfiles> {

        val responseData = try {
            ConsumerProfiles.fromJsonString(
                jsonString = api.brandsApi.fetchUserProfiles(
                    userIdsRequest = userIdsRequest,
                    useCacheFeatureFlag = useCacheFeatureFlag
                )
            )
        } catch (e: SerializationException) {
            repo.onConsoleLog.invoke(
                "Brands: ",
                "Unable to fetch users with ${userIdsRequest.userIds?.joinToString{it}}: ${e.message}"
            )
            null
        }

        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = responseData,
            statusCode = 200
        )
    }
}
