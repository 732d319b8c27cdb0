package api.brands

import applicationstorage.account.ApplicationStorageAccount

import common.api.Api

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Parameters

import models.ApiGetQueryParameter
import models.brands.request.BrandSearchRequest
import models.brands.request.BrandsRequest
import models.brands.request.BrandsStatusRequest
import models.brands.request.FollowConsumersRequest
import models.brands.request.UserIdsRequest
import models.brands.response.profiles.BrandProfiles
import models.persistentcache.PersistentCacheApplicationContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Partners/Brands APIs
 */
class BrandsApi : KoinComponent {

    private val api: Api by inject()
    private val applicationStorageAccount: ApplicationStorageAccount by inject()
    /**
     * Used to fetch a brand by provided slug while caching fields
     *
     * @param slug the brand slug or unique string identifier
     * @param useCacheFeatureFlag if caching should be enabled for the request
     *
     * @return String? response data as a nullable string
     */
    suspend fun fetchBrandBySlug(slug: String, useCacheFeatureFlag: Boolean): String {
        // The slug is appended straight onto the path, so a slug containing "/" or "?" changes the
        // URL that is requested.
        val url = api.buildConfig.API_BRAND_PROFILE_URL.plus("v2/public/profiles/")
            .plus(slug)

        // Brand profile reads share the "brands" cache context. useCacheFeatureFlag decides
        // whether the response may come from or go into the cache.
        return api.get(
            url = url,
            parameters = emptyList(),
            includeToken = true,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext("brands"),
        )
    }

    /**
     * Used to fetch a set of brands by provided id while caching fields
     *
     * @param brandId the brand unique id
     * @param useCacheFeatureFlag if caching should be enabled for the request
     *
     * @return String brand profile data response as a string
     */
    suspend fun fetchBrandById(brandId: String, useCacheFeatureFlag: Boolean): String {
        // A blank or whitespace-only id short-circuits to an empty BrandProfiles JSON; otherwise
        // the trimmed id is sent, so " 42 " is queried as "42".
        val normalizedBrandId = brandId.trim().takeIf { it.isNotBlank() }
            ?: return BrandProfiles().toJsonString()

        val url = api.buildConfig.API_BRAND_PROFILE_URL.plus("v2/public/profiles/search")
        val queryParameters = listOf(ApiGetQueryParameter(IDS, normalizedBrandId))

        // Unlike fetchBrandsById, a null response is also replaced with empty BrandProfiles JSON,
        // which is why this method returns a non-null String.
        return api.get(
            url = url,
            parameters = queryParameters,
            includeToken = true,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext("brands"),
        ) ?: BrandProfiles().toJsonString()
    }

    /**
     * Used to fetch a brand profile from the Discovery backend by provided advertiser id.
     */
    suspend fun fetchDiscoveryBrandProfile(advertiserId: String): String {
        // advertiserId is substituted into the path as given, without trimming or encoding, and
        // caching is always off for this call.
        val url = api.buildConfig.API_DISCOVERY_URL.plus(
            "v1/discovery/brand/{brandId}/profile".replace(BRAND_ID_TEMPLATE, advertiserId)
        )
        return api.get(
            url = url,
            parameters = emptyList(),
            includeToken = true,
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext("brands"),
        )
    }

    /**
     * Used to fetch a multiple sets of brands by provided id while caching fields
     *
     * @param brandIds the brand unique id set
     * @param useCacheFeatureFlag if caching should be enabled for the request
     *
     * @return String brand profile data response as a string
     */
    suspend fun fetchBrandsById(brandIds: List<String>, useCacheFeatureFlag: Boolean): String {
        // Ids are trimmed, blanks dropped and duplicates removed before joining, so [" a", "a",
        // ""] becomes the single query value "a"; order of first appearance is kept.
        val normalizedBrandIds = brandIds.map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
        // With nothing left after normalizing, no request is made and an empty BrandProfiles JSON
        // is returned instead of null, so callers can parse the result without a network call.
        if (normalizedBrandIds.isEmpty()) {
            return BrandProfiles().toJsonString()
        }

        val url = api.buildConfig.API_BRAND_PROFILE_URL.plus("v2/public/profiles/search")
        val queryParameters = listOf(ApiGetQueryParameter(IDS, normalizedBrandIds.joinToString(COMMA_SEPARATOR)))

        return api.get(
            url = url,
            parameters = queryParameters,
            includeToken = true,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext("brands"),
        )
    }

    suspend fun fetchBrandRecommendations(
        useCacheFeatureFlag: Boolean,
        entryPoint: BrandsEntryPoints,
        limit: Int = 50,
        next: String? = null
    ): String {
        val url = api.buildConfig.API_URL_BASE_STRIPPED.plus("recommendations/v3/brands")

        // The body is built by string interpolation, so next and entryPoint.value are inserted
        // without JSON escaping; a quote or backslash inside next would produce malformed JSON.
        // The "next" key is left out entirely when next is null rather than sent as null.
        val body = if (next != null) {
            """
                    {
                        "includes": ["brands"],
                        "limit":$limit,
                        "next":"$next",
                        "entry_point":"${entryPoint.value}"
                    }
                """.trimIndent()
        } else {
            """
                    {
                        "includes": ["brands"],
                        "limit":$limit,
                        "entry_point":"${entryPoint.value}"
                    }
                """.trimIndent()
        }
        return api.postJsonBody(
            url = url,
            jsonBody = body,
            includeToken = true,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext("brands"),
        )
    }

    /**
     * Used to get all posts for a brand, including Blogs, TopStyle, NRLC
     *
     * @param brandId the brand id
     * @param cursor the pagination cursor
     * @param type the post type filter
     * @param useCacheFeatureFlag if caching should be enabled for the request
     *
     * @return String brand posts as a string
     */
    suspend fun fetchBrandPosts(brandId: String, cursor: String? = null, type: String? = null, useCacheFeatureFlag: Boolean): String {
        // Query parameters are added only for values that are non-null; an empty string cursor or
        // type is still sent.
        val url = api.buildConfig.API_BRAND_PROFILE_URL.plus(
            "v2/public/profiles/{brandId}/posts".replace(BRAND_ID_TEMPLATE, brandId)
        )
        val queryParams = mutableListOf<ApiGetQueryParameter>()
        cursor?.let { queryParams.add(ApiGetQueryParameter("cursor", it)) }
        type?.let { queryParams.add(ApiGetQueryParameter("post_type", it)) }

        return api.get(
            url = url,
            parameters = queryParams,
            includeToken = true,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext("brands"),
        )
    }


    /**
     * Used to get all advertisers for an MSO account
     *
     * @param accountId the account MSO id
     * @param useCacheFeatureFlag if caching should be enabled for the request
     *
     * @return String brand advertisers response as a string
     */
    suspend fun fetchBrandAdvertisers(accountId: String, useCacheFeatureFlag: Boolean): String {
        val url = api.buildConfig.API_BRAND_PROFILE_URL.plus(
            "v1/public/account/{accountId}/advertisers".replace(ACCOUNT_ID_TEMPLATE, accountId)
        )

        // No queryParams argument is passed, so the Api default query list is used.
        return api.get(
            url = url,
            includeToken = true,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext("brands"),
        )
    }

    /**
     * Used to retrieve a set of brands, while providing a query/search param value
     *
     * @param searchRequest the brand search body object containing query param information
     * @param useCacheFeatureFlag if caching should be enabled for the request
     *
     * @return String brand response as a string
     */
    suspend fun searchBrands(searchRequest: BrandSearchRequest, useCacheFeatureFlag: Boolean): String {
        val url = api.buildConfig.API_URL_BASE_STRIPPED.plus("consumer_search/v1/search/brand-profile")

        return api.postJsonBody(
            url = url,
            jsonBody = searchRequest.toJsonString(),
            includeToken = true,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext("brands"),
        )
    }

    /**
     * Used to follow a set of brands, through the POST method for the user connections call
     *
     * @param brandsRequest the brand request object with brands and origin ids
     * @param useCacheFeatureFlag if caching should be enabled for the request
     *
     * @return String
     */
    suspend fun followBrands(brandsRequest: BrandsRequest, useCacheFeatureFlag: Boolean): String {
        // The user id in the path is the request's originId, so the follow is recorded against
        // that id even if it differs from the signed-in account.
        val url = api.buildConfig.API_URL_BASE_STRIPPED.plus(
            "ltk/v1/connections/user/{userId}/follows".replace(USER_ID_TEMPLATE, brandsRequest.originId)
        )

        return api.postJsonBody(
            url = url,
            jsonBody = brandsRequest.toJsonString(),
            includeToken = true,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext("brands"),
        )
    }

    /**
     * Used to follow a set of consumers, through the POST method for the user connections call
     *
     * @param followConsumersRequest the consumer/user info to follow
     * @param useCacheFeatureFlag if caching should be enabled for the request
     *
     * @return String
     */
    suspend fun followConsumers(followConsumersRequest: FollowConsumersRequest, useCacheFeatureFlag: Boolean): String {
        // The path user id comes from stored account state, not from followConsumersRequest,
        // whereas followBrands takes it from brandsRequest.originId.
        val url = api.buildConfig.API_URL_BASE_STRIPPED.plus(
            "ltk/v1/connections/user/{userId}/follows".replace(
                USER_ID_TEMPLATE,
                applicationStorageAccount.userId()
            )
        )

        return api.postJsonBody(
            url = url,
            jsonBody = followConsumersRequest.toJsonString(),
            includeToken = true,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext("brands"),
        )
    }

    /**
     * Used to unfollow a set of consumers, through the DELETE method for the user connections call
     *
     * @param parameters the parameters for the request body
     *
     * @return String?
     */
    suspend fun unfollowConsumers(parameters: Parameters): String? {
        val url = api.buildConfig.API_URL_BASE_STRIPPED.plus("ltk/v1/connections/user/follows")
        val response = api.delete(
            url = url,
            parameters = parameters,
            includeToken = true,
        )

        // The body text is read only when a response exists; a null response gives null.
        // unfollowBrands returns the raw HttpResponse instead.
        return response?.bodyAsText()
    }

    /**
     * Fetches users the given [consumerUserId] is following via Connections v2.
     *
     * This uses `/ltk/v2/follows/{userId}`.
     *
     * @param consumerUserId Consumer user id whose "following" list should be returned.
     * @param beforeId Optional cursor used by the server for pagination.
     * @param limit Optional page size override for the request.
     */
    suspend fun fetchConsumerIsFollowing(
        consumerUserId: String,
        beforeId: String? = null,
        limit: Int? = null
    ): String {
        val queryParams =
            mutableListOf<ApiGetQueryParameter>()
        // A blank cursor is treated the same as no cursor, so an empty string never reaches the
        // server as before_id.
        beforeId?.takeIf { it.isNotBlank() }?.let { queryParams.add(ApiGetQueryParameter("before_id", it)) }
        // Zero or negative limits are dropped so the server's own default page size applies; for
        // example limit = 0 sends no limit parameter.
        limit?.takeIf { it > 0 }?.let { queryParams.add(ApiGetQueryParameter(LIMIT, it.toString())) }
        val url = api.buildConfig.API_URL_BASE_STRIPPED.plus(
            "ltk/v2/follows/{userId}".replace(USER_ID_TEMPLATE, consumerUserId)
        )
        // Consumer follow lists bypass the request cache and use the "consumer_follow" prefix with
        // the external cache flow provider, keeping them apart from the "brands" cache used
        // elsewhere in this class. No shouldUseToken argument is passed here, so the Api default
        // applies.
        return api.get(
            url = url,
            parameters = queryParams,
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext(
                context = "consumer_follow",
            ),
        )
    }

    /**
     * Fetches users who follow the given [consumerUserId] via Connections v2.
     *
     * This uses `/ltk/v2/followers/{userId}` and returns the followers list (people who follow
     * the consumer).
     *
     * @param consumerUserId Consumer user id whose followers should be returned.
     * @param beforeId Optional cursor used by the server for pagination.
     * @param limit Optional page size override for the request.
     */
    suspend fun fetchConsumerFollowers(
        consumerUserId: String,
        beforeId: String? = null,
        limit: Int? = null
    ): String {
        val queryParams =
            mutableListOf<ApiGetQueryParameter>()
        // Same filtering as fetchConsumerIsFollowing: blank before_id and non-positive limit are
        // not sent.
        beforeId?.takeIf { it.isNotBlank() }?.let { queryParams.add(ApiGetQueryParameter("before_id", it)) }
        limit?.takeIf { it > 0 }?.let { queryParams.add(ApiGetQueryParameter(LIMIT, it.toString())) }
        val url = api.buildConfig.API_URL_BASE_STRIPPED.plus(
            "ltk/v2/followers/{userId}".replace(USER_ID_TEMPLATE, consumerUserId)
        )
        return api.get(
            url = url,
            parameters = queryParams,
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext(
                context = "consumer_follow",
            ),
        )
    }

    /**
     * Fetches the users this consumer is following using Connections V1 (GET
     * /ltk/v1/connections/user/{userId}/follows).
     *
     * @param consumerUserId The consumer user id whose "following" list is requested.
     * @param next Optional pagination cursor from the previous response.
     * @param limit Page size, defaults to [CONSUMER_FOLLOWING_DEFAULT_LIMIT]; not sent when not positive.
     */
    suspend fun fetchConsumerFollowingV1(
        consumerUserId: String,
        next: String? = null,
        limit: Int = CONSUMER_FOLLOWING_DEFAULT_LIMIT
    ): String = fetchConsumerConnectionsV1(
        consumerUserId = consumerUserId,
        directionKey = TO,
        next = next,
        limit = limit
    )

    /**
     * Fetches the users following this consumer using Connections V1 (GET
     * /ltk/v1/connections/user/{userId}/follows).
     *
     * @param consumerUserId The consumer user id whose followers are requested.
     * @param next Optional pagination cursor from the previous response.
     * @param limit Page size, defaults to [CONSUMER_FOLLOWERS_DEFAULT_LIMIT]; not sent when not positive.
     */
    suspend fun fetchConsumerFollowersV1(
        consumerUserId: String,
        next: String? = null,
        limit: Int = CONSUMER_FOLLOWERS_DEFAULT_LIMIT
    ): String = fetchConsumerConnectionsV1(
        consumerUserId = consumerUserId,
        directionKey = FROM,
        next = next,
        limit = limit
    )

    /**
     * Fetches the sample of consumers who liked a post using Connections V1
     * (`GET /ltk/v1/connections/post/{postId}/likes/sample`).
     *
     * @param postId Post id whose likers sample is requested.
     * @param next Optional pagination cursor from the previous response.
     * @param limit Page size, defaults to [POST_LIKES_SAMPLE_DEFAULT_LIMIT]; not sent when not positive.
     */
    suspend fun fetchPostLikesSampleV1(
        postId: String,
        next: String? = null,
        limit: Int = POST_LIKES_SAMPLE_DEFAULT_LIMIT
    ): String {
        val queryParams = mutableListOf<ApiGetQueryParameter>()
        // The limit parameter is added before next, so query order is limit then next; a
        // non-positive limit is omitted and a blank next is ignored.
        if (limit > 0) queryParams.add(ApiGetQueryParameter(LIMIT, limit.toString()))
        next?.takeIf { it.isNotBlank() }?.let { queryParams.add(ApiGetQueryParameter(NEXT, it)) }
        val url = api.buildConfig.API_URL_BASE_STRIPPED
            .plus("ltk/v1/connections/post/{postId}/likes/sample".replace(POST_ID_TEMPLATE, postId))
        return api.get(
            url = url,
            parameters = queryParams,
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext(
                context = "consumer_follow",
            ),
        )
    }

    /**
     * Shared GET against Connections V1 (`/ltk/v1/connections/user/{userId}/follows`).
     * [directionKey] selects the direction: `to` = following, `from` = followers.
     */
    private suspend fun fetchConsumerConnectionsV1(
        consumerUserId: String,
        directionKey: String,
        next: String?,
        limit: Int
    ): String {
        val queryParams = mutableListOf<ApiGetQueryParameter>()
        queryParams.add(ApiGetQueryParameter(directionKey, USER))
        // The default limits (50 for following, 20 for followers) come from the public wrappers;
        // callers may pass 0 or a negative value to leave limit off the request.
        if (limit > 0) queryParams.add(ApiGetQueryParameter(LIMIT, limit.toString()))
        next?.takeIf { it.isNotBlank() }?.let { queryParams.add(ApiGetQueryParameter(NEXT, it)) }
        val url = api.buildConfig.API_URL_BASE_STRIPPED
            .plus("ltk/v1/connections/user/{userId}/follows".replace(USER_ID_TEMPLATE, consumerUserId))
        return api.get(
            url = url,
            parameters = queryParams,
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext(
                context = "consumer_follow",
            ),
        )
    }

    /**
     * Used to unfollow a set of brands, through the DELETE method for the user connections call
     *
     * @param parameters the parameters for the request body
     *
     * @return HttpResponse?
     */
    suspend fun unfollowBrands(parameters: Parameters): HttpResponse? {
        val url = api.buildConfig.API_URL_BASE_STRIPPED.plus("ltk/v1/connections/brand/follows")
        return api.delete(
            url = url,
            parameters = parameters,
            includeToken = true,
        )
    }

    /**
     * Used to fetch all brands the current user is following
     *
     * @param cursor the pagination cursor
     *
     * @return brand information
     */
    suspend fun fetchFollowedBrands(cursor: String? = null): String {
        // The stored account user id is read on each call, so the result follows whichever account
        // is current at request time.
        val userId = applicationStorageAccount.userId()
        return fetchFollowedBrandsForUser(userId, cursor)
    }

    /**
     * Used to fetch brands followed by the specified user id.
     *
     * @param userId the user whose follows should be fetched
     * @param cursor the pagination cursor
     *
     * @return brand follows information
     */
    suspend fun fetchFollowedBrandsForUser(userId: String, cursor: String? = null): String {
        // The to=brand pair restricts the connections endpoint to followed brands, unlike the V1
        // consumer calls, which use to=user or from=user.
        val queryParams = mutableListOf<ApiGetQueryParameter>()
        queryParams.add(
            ApiGetQueryParameter(
                TO,
                BRAND
            )
        )
        // Unlike the V1 consumer calls, a blank cursor is still sent here as next.
        cursor?.let { queryParams.add(ApiGetQueryParameter(NEXT, it)) }
        val url = api.buildConfig.API_URL_BASE_STRIPPED.plus(
            "ltk/v1/connections/user/{userId}/follows".replace(USER_ID_TEMPLATE, userId)
        )

        return api.get(
            url = url,
            parameters = queryParams,
            includeToken = true,
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext("brands"),
        )
    }

    /**
     * Used to fetch brands followed by the current user that match the provided filter list
     *
     * @param brandsStatusRequest the brand filter request/query param information
     *
     * @return brand follows filtered information
     */
    suspend fun fetchFollowedBrandsStatus(brandsStatusRequest: BrandsStatusRequest): String {

        // The user id is resolved from account storage when the URL is built. cacheEnabled is
        // always false, so follow status reflects the server at call time.
        val url = api.buildConfig.API_URL_BASE_STRIPPED.plus(
            "ltk/v1/connections/find/user/{userId}/follows".replace(
                USER_ID_TEMPLATE,
                applicationStorageAccount.userId()
            )
        )

        return api.postJsonBody(
            url = url,
            jsonBody = brandsStatusRequest.toJsonString(),
            includeToken = true,
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext("brands"),
        )
    }

    /**
     * Used to fetch a brand's follower sample
     *
     * @param brandId the brand's id
     * @param cursor the pagination cursor
     *
     * @return brand follower sample results
     */
    suspend fun fetchBrandFollowerSample(brandId: String, cursor: String? = null): String {
        // Without a cursor no query parameters are sent, which requests the first page.
        val queryParams = cursor?.let { listOf(ApiGetQueryParameter(NEXT, it)) } ?: emptyList()
        val url = api.buildConfig.API_URL_BASE_STRIPPED.plus(
            "ltk/v1/connections/brand/{brandId}/follows/sample".replace(BRAND_ID_TEMPLATE, brandId)
        )

        return api.get(
            url = url,
            parameters = queryParams,
            includeToken = true,
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext("brands"),
        )
    }

    /**
     * Fetch user profile information using their user ids
     *
     * @param userIds the users' ids
     * @param useCacheFeatureFlag if caching should be enabled for the request
     *
     * @return consumer user profiles with selected fields
     */
    suspend fun fetchUserProfiles(userIds: UserIdsRequest, useCacheFeatureFlag: Boolean): String {
        val url = api.buildConfig.API_URL_BASE_STRIPPED.plus("ltk/v1/consumer_profiles")

        return api.postJsonBody(
            url = url,
            jsonBody = userIds.toJsonString(),
            includeToken = true,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext("brands"),
        )
    }

    /**
     * The *_TEMPLATE constants are literal placeholders replaced with String.replace, so each must
     * match the placeholder text in the path exactly.
     */
    companion object {
        const val BRAND_ID_TEMPLATE = "{brandId}"
        const val ACCOUNT_ID_TEMPLATE = "{accountId}"
        const val USER_ID_TEMPLATE = "{userId}"
        const val ID = "{id}"
        private const val IDS = "ids"
        private const val NEXT = "next"
        private const val CURSOR = "cursor"
        private const val COMMA_SEPARATOR = ","
        private const val TO = "to"
        private const val BRAND = "brand"
        private const val LIMIT = "limit"
        private const val FROM = "from"
        private const val USER = "user"
        const val CONSUMER_FOLLOWING_DEFAULT_LIMIT = 50
        /**
         * value is the wire string sent as entry_point in the recommendations request body.
         */
        enum class BrandsEntryPoints(val value: String) {
            ALL_BRANDS("all_brands"),
            BRANDS_YOULL_LOVE("brands_youll_love"),
        }
        private const val POST_TYPE = "post_type"
        /** Default page size for the post likes sample. */
        const val POST_LIKES_SAMPLE_DEFAULT_LIMIT = 20
        /** Default page size for the consumer followers list. */
        const val CONSUMER_FOLLOWERS_DEFAULT_LIMIT = 20
        const val POST_ID_TEMPLATE = "{postId}"
    }

}
