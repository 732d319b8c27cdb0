/*
 * Wraps the brands network client in suspend functions that turn JSON strings into typed models
 * inside ResponseDataObject envelopes. Most fetches ask api.brandsApi or api.posts for a string
 * and deserialize it. If a SerializationException is thrown, they log it through repo.onConsoleLog
 * and leave data null, while responseCode stays Ok and statusCode stays 200; any other exception
 * propagates to the caller. Composite fetches chain the simple ones: recommendation, search,
 * followed and status lists yield brand ids, and each id goes through fetchBrandPosts. That step
 * adds the brand profile from fetchBrandById and, when asked, V3 posts from fetchPostsV3, whose
 * inflatePostV3 resolves ids into products, media objects, cover photos and profiles. The api and
 * repo are lazy Koin injections, so a Koin context providing both must be started before the first
 * call.
 */
package api.brands

import api.brands.BrandsApi.Companion.BrandsEntryPoints
import common.Repo
import common.api.Api
import common.extensions.KotlinExtensions.nullIfBlank
import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import kotlinx.serialization.SerializationException
import models.brands.response.brand.Brand
import models.brands.response.brandsposts.BrandsPosts
import models.brands.response.profiles.BrandProfiles
import models.brands.response.recommendations.BrandRecommendations
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import models.brands.response.posts.BrandPosts
import models.brands.request.BrandSearchRequest
import models.brands.response.advertisers.BrandAdvertisers
import models.brands.response.search.BrandSearch
import models.brands.request.BrandsRequest
import models.brands.request.FollowConsumersRequest
import io.ktor.client.statement.bodyAsText
import io.ktor.http.parametersOf
import models.brands.request.BrandsStatusRequest
import models.brands.response.FollowedBrands
import models.brands.response.status.BrandsStatus
import api.posts.Posts
import common.getFormat
import models.CoverPhoto
import models.MediaObject
import models.PostV3
import models.PostsV3Response
import models.Product
import models.brands.request.UserIdsRequest
import models.brands.response.follows.sample.BrandFollowerSample
import models.brands.response.profiles.ConsumerProfile
import models.brands.response.profiles.ConsumerProfiles
import models.ProductV3
import models.Profile

/**
 * A singleton with no mutable fields of its own. All callers share the injected api and repo, and
 * nothing is cached here, so calling a method again sends its requests again.
 */
object Brands : KoinComponent {
    const val THREE_UP = 3

    // Dependency injection
    val api: Api by inject()
    /**
     * Used here only for onConsoleLog, the sink for every deserialization failure message below.
     */
    val repo: Repo by inject()

    /**
     * Make network request to fetch brand data with matching [slug].
     */
    suspend fun fetchBrandBySlug(slug: String, useCacheFeatureFlag: Boolean = true): ResponseDataObject<Brand> {
        // Unlike fetchBrandById, the slug is sent as given, without trimming or a blank check. A
        // decode failure still produces an Ok/200 envelope, so callers must test data for null
        // rather than the response code.
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = try {
                // fromJsonString is called on a throwaway empty instance, and its return value
                // becomes data. A SerializationException thrown inside it is what routes control
                // to the catch below.
                Brand().fromJsonString(
                    api
                        .brandsApi
                        .fetchBrandBySlug(slug = slug, useCacheFeatureFlag = useCacheFeatureFlag)
                )
            } catch (e: SerializationException) {
                // The slug is part of the message, so a log line identifies which brand failed to
                // decode.
                repo.onConsoleLog("Brands: ", "Unable to deserialize Brand with '$slug': ${e.message}")
                null
            },
            200
        )
    }

    /**
     * Make network request to fetch list of brand profiles for brands that have [id].
     *
     * If [id] is blank, API request is aborted.
     */
    suspend fun fetchBrandById(id: String, useCacheFeatureFlag: Boolean = true): ResponseDataObject<BrandProfiles> {
        // Clean data for fetch
        val cleanId = id.trim()

        // The id is checked after trimming, so " " becomes "" and no request is sent. In that case
        // data is an empty BrandProfiles, not null, so a blank id can be told apart from a decode
        // failure, which gives null.
        return if (cleanId.isBlank()) {
            ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, BrandProfiles(), 200)
        } else {
            ResponseDataObject(
                responseCode = ResponseCode.Ok,
                responseDataSource = ResponseDataSource.api,
                data = try {
                    // Only the trimmed id goes to the API, so surrounding whitespace never reaches
                    // the request.
                    BrandProfiles().fromJsonString(
                        api
                            .brandsApi
                            .fetchBrandById(brandId = cleanId, useCacheFeatureFlag = useCacheFeatureFlag)
                    )
                } catch (e: SerializationException) {
                    repo.onConsoleLog("Brands: ", "Unable to deserialize BrandProfiles with `$cleanId`: ${e.message}")
                    null
                },
                200
            )
        }
    }

    /**
     * Make network request to fetch list of brand profiles for brands that have one or more of [ids].
     *
     * If [ids] are blank, API request is aborted.
     */
    suspend fun fetchBrandsById(
        ids: List<String>,
        useCacheFeatureFlag: Boolean = true,
    ): ResponseDataObject<BrandProfiles> {
        // Clean data for fetch
        val cleanIds = ids
            .map { it.trim() }          // trim ids
            .filter { it.isNotBlank() } // remove blank ids
            .distinct()                 // remove duplicate ids

        // Example: [" a", "a ", " ", "b"] cleans to ["a", "b"] and sends one request for both ids.
        // ["", "  "] cleans to empty and returns an empty BrandProfiles without any request, which
        // fetchFollowedBrands relies on when its nodes carry no ids.
        return if (cleanIds.isEmpty()) {
            ResponseDataObject(ResponseCode.Ok, ResponseDataSource.api, BrandProfiles(), 200)
        } else {
            ResponseDataObject(
                responseCode = ResponseCode.Ok,
                responseDataSource = ResponseDataSource.api,
                data = try {
                    // All cleaned ids travel in a single request, so one decode failure loses the
                    // profiles of every id in the list.
                    BrandProfiles().fromJsonString(
                        api
                            .brandsApi
                            .fetchBrandsById(brandIds = cleanIds, useCacheFeatureFlag = useCacheFeatureFlag)
                    )
                } catch (e: SerializationException) {
                    repo.onConsoleLog("Brands: ", "Unable to deserialize BrandProfiles with `$cleanIds`: ${e.message}")
                    null
                },
                200
            )
        }
    }

    /**
     * Make network request to fetch [BrandRecommendations] for Brands entry point.
     */
    suspend fun fetchBrandRecommendations(
        entryPoint: BrandsEntryPoints,
        useCacheFeatureFlag: Boolean = true
    ): ResponseDataObject<BrandRecommendations> {
        // The entry point selects which recommendation set the API returns.
        // fetchBrandRecommendationPosts consumes this result.
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = try {
                BrandRecommendations().fromJsonString(
                    api
                        .brandsApi
                        .fetchBrandRecommendations(useCacheFeatureFlag = useCacheFeatureFlag, entryPoint = entryPoint)
                )
            } catch (e: SerializationException) {
                repo.onConsoleLog("Brands: ", "Unable to deserialize BrandRecommendations: ${e.message}")
                null
            },
            200
        )
    }

    /**
     * Assign [ProductV3.productDetailsId] values to the products of [brandsPosts] if the id is blank.
     *
     * [ProductReference.productDetailId] of the product reference at the same index as the product is used.
     */
    private fun assignProductDetailsId(brandsPosts: BrandsPosts) {
        // Products are paired with productReferences by index: product i takes
        // productReferences[i].productDetailId. Example: with 3 products and 2 references, the
        // third product finds no reference through getOrNull and keeps its missing id. Only
        // products whose id is null or blank are overwritten, so existing ids are never replaced.
        brandsPosts.postsV3?.products?.let { products ->
            products.forEachIndexed { sort, postsProduct ->
                if (postsProduct.productDetailsId.nullIfBlank() == null) {
                    postsProduct.productDetailsId = brandsPosts.postsV3?.productReferences?.getOrNull(sort)?.productDetailId
                }
            }
        }
    }

    /**
     * Returns, in order, two per-brand post lists and the raw recommendations. Each list holds at
     * most one BrandPosts per recommended brand, taken from the first 10 recommendations. A
     * recommendation without a brandId, or a brand whose posts fail to decode, adds no entry, so
     * the lists can be shorter than 10.
     */
    suspend fun fetchBrandRecommendationPosts(
        includePostsV3: Boolean,
        cursors: Map<String, String>?,
        useCacheFeatureFlag: Boolean,
        entryPoint: BrandsApi.Companion.BrandsEntryPoints,
    ): Triple<List<BrandPosts>, List<BrandPosts>, BrandRecommendations?> {

        // If the recommendations fail to decode, data is null. Both lists then become empty and
        // the third element is null.
        val recommendationsResponse = fetchBrandRecommendations(entryPoint, useCacheFeatureFlag)

        // first post of each of the top ten recommended brands
        val enrichedRecommendations = recommendationsResponse.data?.recommendations
            ?.take(10)
            ?.mapNotNull { recommendation ->
                recommendation.brandId?.let { brandId ->
                    val cursor = cursors?.get(brandId)
                    // Each brand's own page cursor is looked up in cursors by its id; a missing
                    // key sends null, meaning the first page. The calls run one after another, so
                    // list order follows recommendation order, and each call also makes its own
                    // profile and optional V3 requests.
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

        // Null lists are replaced with empty ones, so only the recommendations element of the
        // Triple can be null.
        return Triple(
            enrichedRecommendations ?: emptyList(),
            originalBrandsPosts ?: emptyList(),
            recommendationsResponse.data  // recommendations
        )
    }

    /**
     * Fetches the posts of each brand id, attaching the brand profile and, when [includePostsV3]
     * is set, the V3 post data. Ids whose posts fail to deserialize are logged and skipped.
     */
    suspend fun fetchBrandPosts(
        brandIds: List<String>,
        cursor: String? = null,
        type: String? = null,
        includePostsV3: Boolean,
        useCacheFeatureFlag: Boolean,
    ): ResponseDataObject<List<BrandPosts>> {
        // Collects one BrandPosts per id that decodes successfully. Failed ids add nothing, so the
        // result can be shorter than brandIds.
        val brandsPostsResponseList = mutableListOf<BrandPosts>()

        // The try sits inside the loop, so a decode failure for one id is logged and the loop
        // continues with the next id instead of aborting the whole batch.
        brandIds.forEach { id ->
            try {
                val brandPosts = BrandPosts()
                // The same cursor and type go with every id in brandIds. This is why callers that
                // need a cursor per brand pass single-element lists.
                val apiResponse = api.brandsApi.fetchBrandPosts(id, cursor, type, useCacheFeatureFlag)

                val brandsPosts = brandPosts.fromJsonString(apiResponse)
                // Sends one profile request per id. The first profile becomes the brand; the brand
                // is null when the id is blank or the profiles fail to decode, because
                // fetchBrandById handles its own failures.
                val responseBrandsProfiles = fetchBrandById(id, useCacheFeatureFlag)
                val brandProfile = responseBrandsProfiles.data?.profiles?.firstOrNull()
                brandsPosts.brand = brandProfile

                if (includePostsV3) {
                    // Only posts with a non-null postId are sent, and their order follows
                    // brandsPosts.posts.
                    val postIds = mutableListOf<String>()

                    brandsPosts.posts.forEach { brandPost ->
                        brandPost.postId?.let {
                            postIds.add(it)
                        }
                    }

                    // With no post ids, the V3 request is skipped entirely and postsV3 keeps
                    // whatever the posts JSON held.
                    if (postIds.isNotEmpty()) {
                        // Uses fetchPostsV3's default includes and its fixed limit of 20. The V3
                        // products are inflated there before they reach this method.
                        val responseDataObject = fetchPostsV3(postIds = postIds, useCacheFeatureFlag = useCacheFeatureFlag)

                        // When the V3 response fails to decode, data is null and postsV3 is left
                        // unchanged.
                        responseDataObject.data?.let {
                            brandsPosts.postsV3 = it
                            // The wrapper carries the V3 response just assigned, and an empty
                            // Brand() when no profile was found, because assignProductDetailsId
                            // reads only postsV3.
                            assignProductDetailsId(
                                BrandsPosts(
                                    brands = listOf(brandsPosts.brand ?: Brand()),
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

        // Always Ok/200, even when every id failed and data is an empty list.
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = brandsPostsResponseList,
            statusCode = 200,
        )
    }

    /**
     * Same as fetchBrandAllPosts but with type "video". Returns null when that brand's posts fail
     * to decode.
     */
    suspend fun fetchBrandVideoPosts(id: String, cursor: String? = null, includePostsV3: Boolean = false, useCacheFeatureFlag: Boolean = true) =
        fetchBrandPosts(listOf(id), cursor, "video", includePostsV3, useCacheFeatureFlag).data?.firstOrNull()

    /**
     * Passes a null type, so no post type is sent. The result is the single brand's BrandPosts, or
     * null on decode failure.
     */
    suspend fun fetchBrandAllPosts(id:String, cursor: String? = null, includePostsV3: Boolean = false, useCacheFeatureFlag: Boolean = true) =
        fetchBrandPosts(listOf(id), cursor, null, includePostsV3, useCacheFeatureFlag).data?.firstOrNull()

    /**
     * Visible only inside this module. The account id goes to the API as given, with no trimming
     * or blank check.
     */
    internal suspend fun fetchBrandAdvertisers(accountId: String, useCacheFeatureFlag: Boolean = true) =
       ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = try {
                BrandAdvertisers().fromJsonString(api.brandsApi.fetchBrandAdvertisers(
                    accountId = accountId,
                    useCacheFeatureFlag = useCacheFeatureFlag
                ))
            } catch (e: SerializationException) {
                repo.onConsoleLog.invoke("Brands: ", "Unable to deserialize BrandAdvertisers with `${accountId}`: ${e.message}")
                null
            },
            statusCode = 200
        )

    // Brands without an id are skipped, as are brands whose post fetch yields nothing.
    suspend fun searchBrandsPosts(searchRequest: BrandSearchRequest, cursors: Map<String, String>?, includePostsV3: Boolean = false, useCacheFeatureFlag: Boolean = true) =
        searchBrands(searchRequest, useCacheFeatureFlag).data?.brands?.mapNotNull { brand ->
            brand.id?.let { brandId ->
                fetchBrandPosts(listOf(brandId), cursors?.get(brandId), includePostsV3 = includePostsV3, useCacheFeatureFlag = useCacheFeatureFlag).data?.firstOrNull()
            }
        }

    /**
     * On failure the whole request is re-serialized with toJsonString into the log, so the log
     * shows exactly which search failed.
     */
    suspend fun searchBrands(searchRequest: BrandSearchRequest, useCacheFeatureFlag: Boolean = true) =
        ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = try {
                BrandSearch().fromJsonString(api.brandsApi.searchBrands(searchRequest, useCacheFeatureFlag))
            } catch (e: SerializationException) {
                repo.onConsoleLog.invoke("Brands: ", "Unable to deserialize BrandSearch with `${searchRequest.toJsonString()}`: ${e.message}")
                null
            },
            statusCode = 200
        )

    /**
     * DeprecationLevel.ERROR turns every Kotlin call site into a compile error. The ReplaceWith
     * expression lets the IDE rewrite such calls to fetchConsumerFollowingV1.
     */
    @Deprecated(
        "Use fetchConsumerFollowingV1 instead.",
        ReplaceWith("this.fetchConsumerFollowingV1(consumerUserId)"),
        level = DeprecationLevel.ERROR
    )
    suspend fun fetchConsumerFollowing(
        consumerUserId: String,
        useCacheFeatureFlag: Boolean,
        beforeId: String? = null,
        limit: Int? = null
    ): ResponseDataObject<String> {
        // data is the raw response string, left for the caller to decode. It is null only when the
        // call throws SerializationException.
        val brandFollowing = try {
            api.brandsApi.fetchConsumerIsFollowing(consumerUserId, beforeId, limit)
        } catch (error: SerializationException) {
            repo.onConsoleLog.invoke(
                "Brand Users: ",
                "Unable to fetch consumer following: ${error.message}",
            )
            null
        }
        return ResponseDataObject(
            responseCode =  ResponseCode.Ok,
            responseDataSource =  ResponseDataSource.api,
            data = brandFollowing,
            statusCode = 200 //since there is no api error
        )
    }

    /**
     * The request object is passed through unchanged. The returned string is the raw response
     * body, or null when a SerializationException was thrown.
     */
    suspend fun followConsumers(
        followConsumersRequest: FollowConsumersRequest,
        useCacheFeatureFlag: Boolean
    ): ResponseDataObject<String> {
        val brandFollow = try {
            api.brandsApi.followConsumers(followConsumersRequest, useCacheFeatureFlag)
        } catch (error: SerializationException) {
            repo.onConsoleLog.invoke(
                "Brand Users: ",
                "Unable to follow: ${error.message}",
            )
            null
        }
        return ResponseDataObject(
            responseCode =  ResponseCode.Ok,
            responseDataSource =  ResponseDataSource.api,
            data = brandFollow,
            statusCode = 200 //since there is no api error
        )
    }

    /**
     * beforeId and limit page through the results and are forwarded as given; both default to
     * null, which leaves them to the API.
     */
    suspend fun fetchConsumerIsFollowing(
        consumerUserId: String,
        useCacheFeatureFlag: Boolean,
        beforeId: String? = null,
        limit: Int? = null
    ): ResponseDataObject<String> {
        val brandFollowing = try {
            api.brandsApi.fetchConsumerIsFollowing(consumerUserId, beforeId, limit)
        } catch (error: SerializationException) {
            repo.onConsoleLog.invoke(
                "Brand Users: ",
                "Unable to unfollow: ${error.message}",
            )
            null
        }
        return ResponseDataObject(
            responseCode =  ResponseCode.Ok,
            responseDataSource =  ResponseDataSource.api,
            data = brandFollowing,
            statusCode = 200 //since there is no api error
        )
    }

    /**
     * Same shape as fetchConsumerIsFollowing but for followers: the response stays a raw string
     * with nullable paging arguments passed through.
     */
    suspend fun fetchConsumerFollowers(
        consumerUserId: String,
        useCacheFeatureFlag: Boolean,
        beforeId: String? = null,
        limit: Int? = null
    ): ResponseDataObject<String> {
        val brandFollowers = try {
            api.brandsApi.fetchConsumerFollowers(consumerUserId, beforeId, limit)
        } catch (error: SerializationException) {
            repo.onConsoleLog.invoke(
                "Brand Users: ",
                "Unable to fetch consumer followers: ${error.message}",
            )
            null
        }
        return ResponseDataObject(
            responseCode =  ResponseCode.Ok,
            responseDataSource =  ResponseDataSource.api,
            data = brandFollowers,
            statusCode = 200 //since there is no api error
        )
    }

    /**
     * Fetches who a consumer follows through the v1 API.
     * [next] is the pagination cursor.
     */
    suspend fun fetchConsumerFollowingV1(
        consumerUserId: String,
        next: String? = null,
        limit: Int = 50
    ): ResponseDataObject<String> {
        // next is the cursor from a previous page, and limit defaults to 50 here, against 20 for
        // the followers and likes variants below.
        val brandFollowingV1 = try {
            api.brandsApi.fetchConsumerFollowingV1(consumerUserId, next, limit)
        } catch (error: SerializationException) {
            repo.onConsoleLog.invoke(
                "Brand Users: ",
                "Unable to fetch v1 consumer following: ${error.message}",
            )
            null
        }
        return ResponseDataObject(
            responseCode =  ResponseCode.Ok,
            responseDataSource =  ResponseDataSource.api,
            data = brandFollowingV1,
            statusCode = 200 //since there is no api error
        )
    }

    /**
     * Fetches a consumer's followers through the v1 API.
     * [next] is the pagination cursor.
     */
    suspend fun fetchConsumerFollowersV1(
        consumerUserId: String,
        next: String? = null,
        limit: Int = 20
    ): ResponseDataObject<String> {
        // Defaults to 20 per page; pass the cursor from a previous response as next to continue
        // paging.
        val brandFollowersV1 = try {
            api.brandsApi.fetchConsumerFollowersV1(consumerUserId, next, limit)
        } catch (error: SerializationException) {
            repo.onConsoleLog.invoke(
                "Brand Users: ",
                "Unable to fetch v1 consumer followers: ${error.message}",
            )
            null
        }
        return ResponseDataObject(
            responseCode =  ResponseCode.Ok,
            responseDataSource =  ResponseDataSource.api,
            data = brandFollowersV1,
            statusCode = 200 //since there is no api error
        )
    }

    /**
     * Fetches a sample of the likes on a post through the v1 API.
     * [next] is the pagination cursor.
     */
    suspend fun fetchPostLikesSampleV1(
        postId: String,
        next: String? = null,
        limit: Int = 20
    ): ResponseDataObject<String> {
        // Takes a post id, not a user id. The page size and cursor work the same way as in the
        // other v1 calls.
        val brandPostLikesSampleV1 = try {
            api.brandsApi.fetchPostLikesSampleV1(postId, next, limit)
        } catch (error: SerializationException) {
            repo.onConsoleLog.invoke(
                "Brand Users: ",
                "Unable to fetch v1 post likes sample: ${error.message}",
            )
            null
        }
        return ResponseDataObject(
            responseCode =  ResponseCode.Ok,
            responseDataSource =  ResponseDataSource.api,
            data = brandPostLikesSampleV1,
            statusCode = 200 //since there is no api error
        )
    }

    suspend fun followBrands(
        brandsRequest: BrandsRequest,
        useCacheFeatureFlag: Boolean = true,
    ): ResponseDataObject<String> {
        val brandFollow = try {
            // The BrandsRequest and useCacheFeatureFlag are passed through; data is the raw
            // response text or null.
            api.brandsApi.followBrands(brandsRequest, useCacheFeatureFlag)
        } catch (error: SerializationException) {
            repo.onConsoleLog(
                "Brands: ",
                "Unable to follow: ${error.message}",
            )
            null
        }
        return ResponseDataObject(
            responseCode =  ResponseCode.Ok,
            responseDataSource =  ResponseDataSource.api,
            data = brandFollow,
            statusCode = 200 //since there is no api error
        )
    }

    suspend fun unfollowBrands(brands: List<String>): ResponseDataObject<String> {
        val response = try {
            // parametersOf("ids", brands) builds Ktor parameters with one name holding every id as
            // a separate value, so all the brands are unfollowed in one request. An empty list
            // sends the name with no values.
            api.brandsApi.unfollowBrands(
                parametersOf("ids", brands)
            )
        } catch (e: kotlinx.serialization.SerializationException) {
            repo.onConsoleLog("Brands: ", "Unable to unfollow: ${e.message}")
            null
        }

        // The HTTP response is read as text only after the try; a null response, meaning the call
        // threw SerializationException, makes data null.
        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = response?.bodyAsText(),
            statusCode = 200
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
        // Each followed node with an id becomes one fetchBrandPosts call, run one after another.
        // Only the first BrandPosts of each is kept, and nodes whose posts fail to decode drop
        // out.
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
        // Requests the followed list again with the same next and fetchBrands = true. This time
        // the profiles built from the nodes' ids are used, so a brand that is both a node and a
        // profile has its posts fetched once for each list.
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
    /**
     * With fetchBrands set, the profiles of the followed nodes are also requested. The Pair holds
     * the decoded followed list and those profiles, and either side may be null.
     */
    suspend fun fetchFollowedBrands(
        fetchBrands: Boolean,
        next: String?,
        useCacheFeatureFlag: Boolean
    ): ResponseDataObject<Pair<FollowedBrands?, BrandProfiles?>?> {
        var brands: FollowedBrands? = null

        try {
            // next is the paging cursor for the followed list; a decode failure leaves brands null
            // and skips the profile lookup.
            brands = FollowedBrands().fromJsonString(api.brandsApi.fetchFollowedBrands(next))
        } catch (e: SerializationException) {
            repo.onConsoleLog("Brands: ", "Unable to follow: ${e.message}")
            brands = null
        }

        // Examples: fetchBrands false gives null profiles. Missing nodes give null. Nodes that all
        // lack ids produce an empty id list, which fetchBrandsById answers with an empty
        // BrandProfiles and no request.
        val brandProfiles: BrandProfiles? = if (fetchBrands) {
            // Profiles are only looked up when the followed list has nodes
            brands?.nodes?.let { nodes ->
                val brandIds: MutableList<String> = mutableListOf()
                // Nodes without an id are skipped, so the profile request covers only identifiable
                // brands.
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

    /**
     * Works like fetchFollowedBrands but reads the followed list of the given userId. fetchBrands
     * defaults to true, so the profiles are looked up unless a caller turns that off.
     */
    suspend fun fetchFollowedBrandsForUser(
        userId: String,
        fetchBrands: Boolean = true,
        next: String? = null,
        useCacheFeatureFlag: Boolean = true
    ): ResponseDataObject<Pair<FollowedBrands?, BrandProfiles?>?> {
        var brands: FollowedBrands? = null

        try {
            // The userId and cursor go to the API as given; a decode failure is logged and leaves
            // brands null.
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

    /**
     * Returns null when the status response fails to decode or has no nodes. Otherwise it returns
     * a list, possibly empty, with at most one BrandPosts per brand id, in node order.
     */
    suspend fun fetchFollowedBrandsStatusPosts(
        brandsStatusRequest: BrandsStatusRequest,
        cursors: Map<String, String>,
        includePostsV3: Boolean = false,
        useCacheFeatureFlag: Boolean
    ): List<BrandPosts>? {
        val brandsStatus = fetchFollowedBrandsStatus(brandsStatusRequest, useCacheFeatureFlag).data
        // The elvis return ends the method early, so no post requests are made without status
        // nodes.
        val brandProfiles = brandsStatus?.nodes ?: return null
        // Null nodes and nodes without an id are dropped before any request is made.
        val brandIds: List<String> = brandProfiles.mapNotNull { it?.id }
        val brandPostsResponses: MutableList<ResponseDataObject<List<BrandPosts>>> = mutableListOf()
        // Each brand is fetched alone with its own cursor from cursors; a missing key sends null,
        // meaning the first page.
        brandIds.forEach { brandId ->
            val brandPosts = fetchBrandPosts(
                brandIds = listOf(brandId),
                cursor = cursors[brandId],
                includePostsV3 = includePostsV3,
                useCacheFeatureFlag = useCacheFeatureFlag
            )
            brandPosts?.let { brandPostsResponses.add(it) }
        }
        // Brands whose posts failed to decode have empty data, so they contribute nothing here.
        return brandPostsResponses
            .mapNotNull { it.data?.firstOrNull() }
    }

    suspend fun fetchFollowedBrandsStatus(
        brandsStatusRequest: BrandsStatusRequest,
        useCacheFeatureFlag: Boolean
    ): ResponseDataObject<BrandsStatus?> {
        var brandsStatus: BrandsStatus? = null

        try {
            // The request object is sent as given; its ids are only used again for the failure
            // message.
            brandsStatus = BrandsStatus().fromJsonString(api.brandsApi.fetchFollowedBrandsStatus(brandsStatusRequest))
        } catch (e: SerializationException) {
            // joinToString uses the default ", " separator, so the log lists every requested id.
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
// Holds the coroutine fetches for brand posts, brand follower samples and consumer profiles,
// plus the helpers that fill posts with their related cover photos, media objects and products.

    // Fetch multiple posts (up to 20) and includes by IDs
    suspend fun fetchPostsV3(
        postIds: List<String>,
        includes: List<Posts.Companion.Includes>? = null,
        featuredPosts: Boolean = false,
        useCacheFeatureFlag: Boolean
    ): ResponseDataObject<PostsV3Response> {
        // parsedResponse is null when the V3 fetch throws SerializationException. Other exceptions
        // escape this method.
        val parsedResponse = try {

            // Only a null includes selects the five defaults; an empty list is passed through as
            // is. The limit is fixed at 20, so callers must batch larger sets of post ids
            // themselves.
            val result = api.posts.fetchPostsFromV3PostsApi(
                postIds = postIds,
                includes = includes ?: listOf(
                    Posts.Companion.Includes.PROFILES,
                    Posts.Companion.Includes.MEDIA_OBJECTS,
                    Posts.Companion.Includes.PRODUCTS,
                    Posts.Companion.Includes.PRODUCT_REFERENCES,
                    Posts.Companion.Includes.PRODUCT_MEDIA_OBJECTS
                ),
                limit = 20,
                featuredPosts = featuredPosts,
                useCacheFeatureFlag = useCacheFeatureFlag
            )

            // The shared format from getFormat decodes the string straight into PostsV3Response.
            getFormat().decodeFromString(
                PostsV3Response.serializer(),
                result
            )
        } catch (e: SerializationException) {
            repo.onConsoleLog.invoke(
                "Brands: ",
                "Unable to fetch brands posts ${postIds.joinToString{it}}: ${e.message}"
            )
            null
        }

        // Every post is filled in from the side lists of the same response. Because inflatePostV3
        // appends with addAll, inflating one post a second time would duplicate its products,
        // media objects and cover photos.
        parsedResponse?.posts?.forEach { postV3 ->
            parsedResponse.inflatePostV3(postV3 = postV3)
        }

        return ResponseDataObject(
            responseCode = ResponseCode.Ok,
            responseDataSource = ResponseDataSource.api,
            data = parsedResponse,
            statusCode = 200
        )
    }


    /**
     * Resolves a post's id references against the lists of this response, appends the matches to
     * the post's own lists, then derives heroImage and profile from them.
     */
    fun PostsV3Response.inflatePostV3(postV3: PostV3) {
        // getProducts returns only products it found, so filterNotNull just narrows the nullable
        // element type.
        postV3.products.addAll(getProducts(postsV3 = this, postV3 = postV3).filterNotNull())
        postV3.mediaObjects.addAll(getMediaObjects(postsV3 = this, postV3 = postV3))
        postV3.coverPhotos.addAll(getCoverPhotos(postsV3 = this, postV3 = postV3))
        // A null or blank heroImage is replaced. Example: covers with URLs ["", "u1"] give "u1".
        // With no cover URL, the first media object of type "picture" is used. If neither exists,
        // heroImage becomes null.
        if (postV3.heroImage.nullIfBlank() == null) {
            val mediaCdnUrl =
                postV3.coverPhotos.firstOrNull { !it.mediaCdnUrl.isNullOrBlank() }
                    ?.mediaCdnUrl
                    ?: postV3.mediaObjects.firstOrNull { it.type == "picture" }?.mediaCdnUrl
            postV3.heroImage = mediaCdnUrl
        }
        // The profile matches by exact id; no match, or null profiles, leaves profile null.
        postV3.profile = profiles?.firstOrNull { it.id == postV3.profileId }

    }

    private fun getCoverPhotos(postsV3: PostsV3Response, postV3: PostV3): List<CoverPhoto> {
        // Null entries are dropped, and a null id list means no cover photos.
        val coverPhotoIds: List<String> = postV3.coverPhotoIds?.filterNotNull() ?: emptyList()
        val coverPhotos: MutableList<CoverPhoto> = mutableListOf()
        // Order follows coverPhotoIds. Ids are matched ignoring case and the first match wins.
        // Blank ids and ids missing from the response are skipped, while a repeated id adds the
        // same photo twice.
        coverPhotoIds.forEach { coverPhotoId ->
            val coverPhoto = if (coverPhotoId.isBlank()) null else postsV3.coverPhotos
                ?.firstOrNull { it.id?.equals(other = coverPhotoId, ignoreCase = true) == true }
            coverPhoto?.let {
                coverPhotos.add(it)
            }
        }
        return coverPhotos
    }

    /**
     * Order follows the response's mediaObjects, not the post's mediaObjectIds. Matching is exact,
     * and a null id list yields an empty result.
     */
    private fun getMediaObjects(postsV3: PostsV3Response, postV3: PostV3): List<MediaObject> {
        val mediaObjects = postsV3.mediaObjects ?: emptyList()
        val mediaObjectsList = mutableListOf<MediaObject>()
        mediaObjects.forEach { mediaObject ->
            if (postV3.mediaObjectIds?.contains(mediaObject.id) == true) {
                mediaObjectsList.add(mediaObject)
            }
        }
        return mediaObjectsList
    }

    /**
     * Order follows postProductIds. Ids with no product in the response are dropped, so the
     * returned list never holds null despite its nullable element type.
     */
    private fun getProducts(
        postsV3: PostsV3Response,
        postV3: PostV3
    ): List<Product?> {
        val postProductIds: List<String> = postV3.postProductIds ?: emptyList()
        val products: MutableList<Product?> = mutableListOf()
        postProductIds.forEach { productId ->
            val productV3 = postsV3.products?.firstOrNull {
                productId == it.id
            }

            val product = productV3?.let {

                val product = Product.fromProductV3(it)

                // A missing image is filled from the first response media object that belongs to
                // the product. If none matches, imageUrl stays as it was.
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
            // cursor pages through the follower sample; a null cursor starts from the beginning.
            // The decode goes through the BrandFollowerSample companion rather than an instance.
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
            // Every user id in the request is resolved in one call. One decode failure loses all
            // of the profiles and is logged with the requested ids.
            ConsumerProfiles.fromJsonString(
                jsonString = api.brandsApi.fetchUserProfiles(
                    userIds = userIdsRequest,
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
    /**
     * The creators of a brand's posts as profile rows for the brand page's avatar strip, each
     * once, in post order: from the v3 profiles when [v2], else only the profile ids of the posts.
     */
    fun getConsumerProfilesInPosts(posts: BrandPosts?, v2: Boolean = false): List<ConsumerProfile> =
        if (v2) {
            // In v2 mode, profiles with null or blank ids are dropped, and distinctBy keeps the
            // first occurrence of each id, so row order follows the V3 profiles.
            posts?.postsV3?.profiles.orEmpty()
                .filter { !it.id.isNullOrBlank() }
                .distinctBy { it.id }
                .map {
                    ConsumerProfile(
                        id = it.id,
                        profileId = it.id,
                        avatarUrl = it.avatarUrl,
                        displayName = it.displayName,
                        blogName = it.blogName,
                        fullName = it.fullName,
                    )
                }
        } else {
            // Without v2, only ids are known. Example: profileIds ["a", "", "b", "a", null] yield
            // two rows, "a" then "b", each with id and profileId set and no avatar or names.
            posts?.posts.orEmpty()
                .mapNotNull { it.profileId?.takeIf { id -> id.isNotBlank() } }
                .distinct()
                .map { ConsumerProfile(id = it, profileId = it) }
        }
}
