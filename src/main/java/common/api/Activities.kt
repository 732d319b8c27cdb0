/*
 * Builds the activity, post-feed and recommendation requests and hands them to the shared Api,
 * which Koin injects lazily on first use. Each method returns the raw response String and does no
 * parsing. The GET feeds put together a v3 "activities/posts/" path and an ordered list of query
 * parameters, and the includes[] key repeats once per related resource. The recommendation calls
 * serialize a BanditRecommendationsRequest with the shared format and POST it as JSON, with
 * caching turned off. saveEngagements can also swap the stored token for a caller-supplied bearer
 * token through authOverrideHeaders and the companion constants.
 */
package common.api

import api.activities.BanditRecommendationsRequest
import api.posts.Posts
import common.format
import models.ApiGetQueryParameter
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class Activities : KoinComponent {

    private val api: Api by inject()

    /**
     * Specifies the type of feed to return
     */
    private val HASHTAG_ROUTE = "hashtag"

    /**
     * Only this feed strips a single leading '#' from the hashtag, so "#ltkgiftguide" becomes
     * "ltkgiftguide" while "##tag" becomes "#tag". It also passes includeToken = true and tags the
     * request with the "ltks" cache context.
     */
    suspend fun fetchFollowedFilteredLtks(
        filter: String = "followed",
        styled: String = "true",
        hashtag: String = "ltkgiftguide",
        limit: Int = 20,
        lastLtkId: String = "",
        useCacheFeatureFlag: Boolean
    ): String =
        api.get(
            url = api.buildConfig.API_URL_V3 + "activities/posts/" +
                    "hashtag/${if (hashtag.startsWith("#")) hashtag.drop(1) else hashtag}/",
            parameters = listOf(
                ApiGetQueryParameter("filter_by", filter),
                ApiGetQueryParameter("includes[]", "ltks"),
                ApiGetQueryParameter("includes[]", "media_objects"),
                ApiGetQueryParameter("includes[]", "products"),
                ApiGetQueryParameter("includes[]", "profiles"),
                ApiGetQueryParameter("limit", limit.toString()),
                ApiGetQueryParameter("styled", styled),
                ApiGetQueryParameter("next", lastLtkId)
            ),
            includeToken = true,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(
                context = "ltks",
            ),
        )

    /**
     * Fills the path template by text replacement, %feedType first and then %feedId; feedType
     * "hashtag" with feedId "summer" gives "activities/posts/hashtag/summer/". The rank value is
     * sent as the first query parameter.
     */
    suspend fun fetchLtkByFeed(
        feedType: String,
        feedId: String,
        rank: String,
        limit: Int = 20,
        styled: String = "true",
        next: String = "",
        useCacheFeatureFlag: Boolean
    ): String =
        api.get(
            url = api.buildConfig.API_URL_V3 + "activities/posts/" +
                    "%feedType/%feedId/".replace("%feedType", feedType).replace("%feedId", feedId),
            parameters = listOf(
                ApiGetQueryParameter("rank", rank),
                ApiGetQueryParameter("includes[]", "ltks"),
                ApiGetQueryParameter("includes[]", "media_objects"),
                ApiGetQueryParameter("includes[]", "products"),
                ApiGetQueryParameter("includes[]", "profiles"),
                ApiGetQueryParameter("limit", limit.toString()),
                ApiGetQueryParameter("styled", styled),
                ApiGetQueryParameter("next", next)
            ),
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(
                context = "ltks_trending",
            ),
        )

    /**
     * Works like fetchLtkByFeed with the feed type fixed to HASHTAG_ROUTE and no rank parameter.
     * The hashtag goes into the path unchanged, so a leading '#' stays in it.
     */
    suspend fun fetchLtkByHashtag(
        hashtag: String,
        limit: Int = 20,
        styled: String = "true",
        next: String = "",
        useCacheFeatureFlag: Boolean
    ): String =
        api.get(
            url = api.buildConfig.API_URL_V3 + "activities/posts/" +
                    "%feedType/%feedId/".replace("%feedType", HASHTAG_ROUTE)
                        .replace("%feedId", hashtag),
            parameters = listOf(
                ApiGetQueryParameter("includes[]", "ltks"),
                ApiGetQueryParameter("includes[]", "media_objects"),
                ApiGetQueryParameter("includes[]", "products"),
                ApiGetQueryParameter("includes[]", "profiles"),
                ApiGetQueryParameter("limit", limit.toString()),
                ApiGetQueryParameter("styled", styled),
                ApiGetQueryParameter("next", next)
            ),
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(
                context = "ltks_trending",
            ),
        )

    /**
     * Fetches post made by an influencer
     */
    suspend fun fetchUserActivities(
        includes: List<Posts.Companion.Includes>?,
        limit: Int = 20,
        next: String? = null,
        featuredPosts: Boolean = false,
        useCacheFeatureFlag: Boolean
    ): String {
        // The list has to be mutable because the steps below append to it; when includes is null
        // they append to a new empty list instead.
        val parameters =
            includes?.map { include -> ApiGetQueryParameter("includes[]", include.includeKey) }
                ?.toMutableList()
                ?: mutableListOf()

        // featured is sent only when it is true and is left out when false. For includes [A, B],
        // featuredPosts true and limit 20 the parameters run includes[]=A, includes[]=B,
        // featured=true, limit=20, next.
        if (featuredPosts) {
            parameters.add(
                ApiGetQueryParameter(
                    key = "featured",
                    value = featuredPosts.toString()
                )
            )
        }

        parameters.add(ApiGetQueryParameter("limit", limit.toString()))
        // next is appended on every call, even when it is null.
        parameters.add(ApiGetQueryParameter("next", next))

        // Adds the x-data-storytelling header, which none of the other feed calls send.
        return api.get(
            url = api.buildConfig.API_URL_V3 + "activities/posts/user/",
            parameters = parameters,
            headers = mapOf("x-data-storytelling" to "true"),
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(
                context = "ltks_trending",
            ),
        )
    }

    suspend fun fetchBanditRecommendations(
        request: BanditRecommendationsRequest
    ): String {
        // Posts to API_URL rather than API_URL_V3 and does not use the cache feature flag.
        return api.postJsonBody(
            url = api.buildConfig.API_URL + "recommendations/posts",
            jsonBody = format.encodeToString(BanditRecommendationsRequest.serializer(), request),
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext(
                context = "ltks_trending",
            ),
        )
    }

    suspend fun saveEngagements(
        request: BanditRecommendationsRequest,
        authTokenOverride: String? = null
    ): String {
        // The stored token is used only when no non-blank override is given; otherwise the
        // override goes out in the headers. With " abc " the call sends includeToken false and
        // "Authorization: Bearer abc", and with null, "" or "   " it sends includeToken true and
        // no extra headers.
        return api.postJsonBody(
            url = api.buildConfig.API_URL + "recommendations/consumer/engagements",
            jsonBody = format.encodeToString(BanditRecommendationsRequest.serializer(), request),
            includeToken = authTokenOverride.isNullOrBlank(),
            headers = authOverrideHeaders(authTokenOverride),
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext(
                context = "ltks_trending",
            ),
        )
    }

    /**
     * Trims the token before checking it, so a whitespace-only override gives an empty map.
     * Accept-Language is added only together with the override Authorization header.
     */
    private fun authOverrideHeaders(authTokenOverride: String?): Map<String, String> {
        return authTokenOverride
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?.let { token ->
                mapOf(
                    AUTHORIZATION_HEADER to "$BEARER_PREFIX$token",
                    "Accept-Language" to "en-US,en;q=0.9"
                )
            }
            ?: emptyMap()
    }

    private companion object {
        const val AUTHORIZATION_HEADER = "Authorization"
        /**
         * The trailing space separates the scheme from the token when the two are joined.
         */
        const val BEARER_PREFIX = "Bearer "
    }
}
