/*
 * Fetches search and creator-shop post data from the backend and returns each response body as a
 * raw String for callers to parse. Each method joins one of the Api build-config base URLs to
 * paths from RepoApiConstants and makes a single call: either api.postJsonBody with a
 * JSON-serialized request object, or api.get with a list of query parameters. The POST methods
 * read the access token at call time and send it as a Bearer header. Every call passes a cache
 * flag and a named cache context into Api, which is "global_search" for the search routes and
 * "ltks" for the activity and post routes.
 */
package common.api

import models.ApiGetQueryParameter
import models.SearchGlobalRequest
import models.persistentcache.PersistentCacheApplicationContext
import models.searchservice.posts.ConsumerSearchFacetsRequest
import models.searchservice.posts.ConsumerSearchPostsRequest
import models.searchservice.posts.CreatorShopLegacySearchRequest
import models.searchservice.posts.SearchPostsRequest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The class gets Api from Koin through inject(), which is lazy, so Koin is not asked for Api until
 * a method first uses it.
 */
class Search: KoinComponent {
    private val api: Api by inject()

    suspend fun fetchPosts(request: SearchPostsRequest, useCacheFeatureFlag: Boolean): String {
        // When no auth is stored, loadAuth() yields null and orEmpty() makes the header "Bearer "
        // with no token; the same expression is used in every POST method here.
        return api.postJsonBody(
            api.buildConfig.API_URL + RepoApiConstants.SEARCH_SERVICE_POSTS_PATH,
            request.toJsonString(),
            false,
            mapOf(Pair("Content-Type", "application/json"),
                Pair("Authorization", "Bearer ${api.applicationStorage.account.loadAuth()?.accessToken.orEmpty()}")),
            useCacheFeatureFlag,
            PersistentCacheApplicationContext("global_search"),
        )
    }

    suspend fun fetchInitialPostsForCreatorShop(
        filters: List<String>,
        profileID: String,
        limit: Int = 20,
        next: String = "",
        useCacheFeatureFlag: Boolean,
        rank: String = "chrono"
    ): String {

        // A list is used rather than a map so that the four includes[] entries, which share one
        // key, are all kept. The defaults send rank "chrono" and limit as the text "20". The next
        // value is always in the list, even when it is the empty default.
        return api.get(
            api.buildConfig.API_URL_V3 + RepoApiConstants.ACTIVITIES_DAILY_DROPS_FOR_PROFILE_PATH + profileID,
            listOf<ApiGetQueryParameter>(
                ApiGetQueryParameter(
                    "includes[]",
                    "ltks"
                ),
                ApiGetQueryParameter(
                    "includes[]",
                    "media_objects"
                ),
                ApiGetQueryParameter(
                    "includes[]",
                    "products"
                ),
                ApiGetQueryParameter(
                    "includes[]",
                    "profiles"
                ),
                ApiGetQueryParameter("rank", rank),
                ApiGetQueryParameter("limit", "$limit"),
                ApiGetQueryParameter("next", next)
            ),
            headers = mapOf("x-data-storytelling" to "true"),
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext("ltks"),
        )
    }

    suspend fun fetchInitialPostsForCreatorShopUsingPostsEndPoint(
        featured: String = "false",
        limit: Int = 20,
        profileID: String,
        next: String = "",
        useCacheFeatureFlag: Boolean
    ): String {

        // Here the profile goes in as a profiles[] query parameter instead of in the path.
        // includes[] appears six times, and featured is passed as a string that defaults to
        // "false".
        return api.get(
            api.buildConfig.API_URL_V3 + RepoApiConstants.POSTS_PATH,
            listOf<ApiGetQueryParameter>(
                ApiGetQueryParameter("includes[]", "media_objects"),
                ApiGetQueryParameter("includes[]", "products"),
                ApiGetQueryParameter("includes[]", "product_references"),
                ApiGetQueryParameter("includes[]", "product_media_objects"),
                ApiGetQueryParameter("includes[]", "cover_photos"),
                ApiGetQueryParameter("featured", featured),
                ApiGetQueryParameter("limit", "$limit"),
                ApiGetQueryParameter("includes[]", "profiles"),
                ApiGetQueryParameter("profiles[]", profileID),
                ApiGetQueryParameter("next", next)
            ),
            headers = mapOf("x-data-storytelling" to "true"),
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext("ltks"),
        )
    }

    suspend fun fetchFiltersFromSearchApi(request: ConsumerSearchFacetsRequest,
                                          profileID: String, useCacheFeatureFlag: Boolean): String {

        // For profile "abc", this builds the base followed by
        // "consumer_search/v1/creator-shop/profiles/abc/search/facets". It differs from
        // fetchInfluencerPostsFromSearchApi only in this last segment and the request type.
        val requestUrl = api.buildConfig.API_URL_BASE_STRIPPED + RepoApiConstants.CREATOR_SEARCH_SERVICE_POSTS_PATH + profileID + RepoApiConstants.CREATOR_SEARCH_FACETS_SERVICE_POSTS_SUB_PATH

        return api.postJsonBody(
            requestUrl,
            request.toJsonString(),
            false,
            mapOf(Pair("Content-Type", "application/json"),
                Pair("Authorization", "Bearer ${api.applicationStorage.account.loadAuth()?.accessToken.orEmpty()}")),
            useCacheFeatureFlag,
            PersistentCacheApplicationContext("global_search"),
        )
    }

    suspend fun fetchInfluencerPostsFromSearchApi(request: ConsumerSearchPostsRequest,
                                                  profileID: String, useCacheFeatureFlag: Boolean): String {

        // Built the same way as the facets URL but ending in "/search/ids", for example
        // ".../profiles/abc/search/ids".
        val requestUrl = api.buildConfig.API_URL_BASE_STRIPPED + RepoApiConstants.CREATOR_SEARCH_SERVICE_POSTS_PATH + profileID + RepoApiConstants.CREATOR_SEARCH_SERVICE_POSTS_SUB_PATH

        return api.postJsonBody(
            requestUrl,
            request.toJsonString(),
            false,
            mapOf(Pair("Content-Type", "application/json"),
                Pair("Authorization", "Bearer ${api.applicationStorage.account.loadAuth()?.accessToken.orEmpty()}")),
            useCacheFeatureFlag,
            PersistentCacheApplicationContext("global_search"),
        )
    }

    // Fetches creator shop posts from the legacy shop search
    suspend fun fetchCreatorShopPostsLegacy(request: CreatorShopLegacySearchRequest, useCacheFeatureFlag: Boolean): String {
        // The URL carries no profile id, so the serialized request is the only input that changes
        // between calls.
        return api.postJsonBody(
            api.buildConfig.API_URL + RepoApiConstants.SEARCH_SERVICE_SHOP_PATH,
            request.toJsonString(),
            false,
            mapOf(Pair("Content-Type", "application/json"),
                Pair("Authorization", "Bearer ${api.applicationStorage.account.loadAuth()?.accessToken.orEmpty()}")),
            useCacheFeatureFlag,
            PersistentCacheApplicationContext("global_search"),
        )
    }

    suspend fun fetchPostsFromConsumerSearchApi(request: ConsumerSearchPostsRequest, useCacheFeatureFlag: Boolean): String {
        // This is the only POST here that passes true as the third argument. Its base is
        // API_URL_BASE_STRIPPED with no profile segment.
        return api.postJsonBody(
            api.buildConfig.API_URL_BASE_STRIPPED + RepoApiConstants.CONSUMER_SEARCH_SERVICE_POSTS_PATH,
            request.toJsonString(),
            true,
            mapOf(Pair("Content-Type", "application/json"),
                Pair("Authorization", "Bearer ${api.applicationStorage.account.loadAuth()?.accessToken.orEmpty()}")),
            false,
            PersistentCacheApplicationContext("global_search"),
        )
    }

    suspend fun fetchGlobal(
        query: String,
        filters: List<String> = emptyList(),
        facetFilters: List<String> = emptyList(),
        context: List<String> = listOf("country_US"),
        page: Int = 0,
        limit: Int = 20,
        personalization: Boolean = true,
        platform: String = "android",
        version: String = "5.23.1",
    ): String {
        // A query that is empty or only whitespace returns "" without any network call, so callers
        // that parse the result must allow for an empty string.
        if (query.isBlank()) {
            return ""
        }
        // With the defaults this gives "personalization: true", "platform:android" and
        // "version:5.23.1"; only the first entry has a space after the colon.
        val configuration = listOf(
            "personalization: ${if (personalization) "true" else "false"}",
            "platform:$platform",
            "version:$version"
        )

        // context defaults to a single "country_US" entry, and page 0 and limit 20 pass through
        // unchanged.
        val body = SearchGlobalRequest(
            query = query,
            facetFilters = facetFilters,
            page = page,
            limit = limit,
            analytics = configuration,
            filters = filters,
            context = context
        )
        // The cache flag here is the literal true, whereas most methods in this class forward the
        // caller's useCacheFeatureFlag.
        return api.postJsonBody(
            api.buildConfig.API_URL + RepoApiConstants.SEARCH_SERVICE_GLOBAL_PATH,
            body.toJsonString(),
            false,
            mapOf(
                Pair("Content-Type", "application/json"),
                Pair(
                    "Authorization",
                    "Bearer ${api.applicationStorage.account.loadAuth()?.accessToken.orEmpty()}"
                )
            ),
            true,
            PersistentCacheApplicationContext("global_search"),
        )
    }
}
