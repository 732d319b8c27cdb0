/*
 * Builds HTTP requests for post feeds against the v3 base URL held in the injected Api's build
 * config, and returns each response body as a raw string. The GET methods build a path under
 * posts/ or activities/posts/ and pass a list of query parameters, in which keys such as
 * includes[] repeat once per value; most of them also send the storytelling header. The POST feeds
 * get their JSON body from WatchFeedRequestBodies and send it through postJsonBody. Many public
 * methods are thin wrappers that fix the include set, rank and flags and then call
 * fetchPostsFromActivitiesAPI or fetchPostsFromV3PostsApi. The base URL is read fresh on every
 * call, and only fetchPostsFromV3PostsApi waits for it to be filled in.
 */
package api.posts

import common.api.Api

import io.ktor.client.statement.bodyAsText
import io.ktor.http.Parameters

import kotlinx.coroutines.delay

import models.ApiGetQueryParameter
import models.persistentcache.PersistentCacheApplicationContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Holds no mutable state of its own, so concurrent coroutines can call its methods without any
 * ordering between calls.
 */
class Posts : KoinComponent {

    /**
     * Koin's inject() resolves the Api lazily, on the first access to this property, not when
     * Posts is constructed.
     */
    private val api: Api by inject()

    /**
     * The string constants here are query keys, path segments and rank values that callers pass
     * in, or that this class puts into URLs as they stand.
     */
    companion object {
        const val PROFILE_TYPE_CREATOR = "creator"
        const val PROFILE_TYPE_BRAND = "brand"
        const val FEED_ID_SUB_PATH_FEATURED = "featured"
        const val RECOMMENDATIONS_POSTS_SUB_PATH = "recommendations/posts"
        /** Watch feed endpoints posted under `activities/posts/`. */
        const val WATCH_ENDPOINT_INTEREST = "interest"
        const val WATCH_ENDPOINT_NEAR = "near"
        const val FEED_ID_SUB_PATH_TRENDING = "trending"
        const val TYPE_COMMUNITY = "community"
        const val RANK_CHRONOLOGICAL = "chrono"
        const val RANK_VIDEO = "video"
        const val RANK_CHRONOLOGICAL_VIDEO = "chronovideo"
        const val RANK_BANDIT_WATCH = "bandit"
        const val RANK_TOP_MONTH = "top_month"

        // The base URL wait polls every 50 ms for up to 5000 ms, which is at most 100 checks
        // before giving up.
        private const val BASE_URL_WAIT_TIMEOUT_MS = 5_000L
        private const val BASE_URL_WAIT_POLL_MS = 50L

        // Keys ending in [] are sent as repeated parameters, one entry per value, and each value
        // gets its own ApiGetQueryParameter.
        const val PARAMETER_KEY_FILTER_BY = "filter_by"
        const val PARAMETER_KEY_PROFILES = "profiles[]"
        const val PARAMETER_KEY_PROFILE_TYPE = "profile_type"
        const val PARAMETER_KEY_HASHTAG = "hashtags[]"
        const val PARAMETER_KEY_INCLUDES = "includes[]"
        const val PARAMETER_KEY_LIMIT = "limit"
        const val PARAMETER_KEY_NEXT = "next"
        const val PARAMETER_KEY_LIMIT_TOP_COMMENTS = "limit_top_comments"
        const val PARAMETER_KEY_IDS = "ids[]"
        const val PARAMETER_KEY_START = "start"
        const val PARAMETER_KEY_END = "end"
        const val PARAMETER_KEY_TYPE = "type"
        const val PARAMETER_KEY_DISPLAY_NAME = "display_name"
        const val PARAMETER_KEY_RANK = "rank"
        const val PARAMETER_KEY_STATE = "state"
        const val PARAMETER_KEY_STYLED = "styled"
        const val PARAMETER_KEY_VIDEO = "video"
        const val PARAMETER_KEY_TIME_PERIOD = "time_period"
        const val PARAMETER_KEY_FOR_LATTICE = "for_lattice"

        // Post state values, which callers can pass as the state argument of
        // fetchPostsFromV3PostsApi.
        const val STATUS_OK = ""
        const val STATUS_DRAFT = "draft"
        const val STATUS_SCHEDULED = "scheduled"
        const val STATUS_PUBLISHED = "published"
        const val STATUS_PENDING_CONTENT_VALIDATION = "publish_pending_content_validation"
        // Header sent together with STORYTELLING_HEADER_VALUE on the posts and activities GET
        // requests built by fetchPostsFromV3PostsApi, fetchTrendingPosts,
        // fetchDiscoverActivitiesFeed and fetchPostsFromActivitiesAPI.
        const val STORYTELLING_HEADER_KEY = "x-data-storytelling"
        const val STORYTELLING_HEADER_VALUE = "true"

        // fetchPostsFromActivitiesAPI appends feedType directly after activities/posts/ and then
        // appends the feed id, so the values ending in a slash expect an id to follow, as in
        // global/ plus featured giving global/featured.
        enum class FeedTypeSubPath(val feedType: String) {
            GLOBAL("global/"),
            /** Main discover feed default scope: `hashtag/LTKVideo`. */
            DISCOVER_MAIN_FEED("hashtag/LTKVideo"),
            HASHTAG("hashtag/"),
            PROFILE("profile/"),
            USER("user");
        }

        // Each includeKey is sent as one includes[] query value, so a list of N entries produces N
        // repeated parameters.
        enum class Includes(val includeKey: String) {
            PROFILES("profiles"),
            PRODUCTS("products"),
            PRODUCT_DETAILS("product_details"),
            PRODUCT_REFERENCES("product_references"),
            PRODUCT_MEDIA_OBJECTS("product_media_objects"),
            MEDIA_OBJECTS("media_objects"),
            SCHEDULES("schedules"),
            TAGS("tags"),
            STATS("stats"),
            ATTRIBUTES("attributes"),
            COVER_PHOTOS("cover_photos"),
            COMMENT_COUNTS("comment_counts"),
            COMMENTS("comments"),
            TOP_COMMENTS("top_comments"),
            MENTIONS("mentions"),
            POSTS("posts"),
            LTKS("")
        }
    }

    /**
     * Suspends until the v3 base URL in the build config is non-blank or the timeout runs out, and
     * then returns whatever the URL holds at that moment, which may still be blank.
     */
    private suspend fun awaitApiBaseUrlV3(
        timeoutMs: Long = BASE_URL_WAIT_TIMEOUT_MS,
        pollMs: Long = BASE_URL_WAIT_POLL_MS
    ): String {
        // A negative timeout becomes 0, so the loop never runs and the current value is returned
        // at once.
        val safeTimeout = timeoutMs.coerceAtLeast(0L)
        // The poll step is at least 1 ms, so a zero or negative poll cannot make the loop spin
        // without suspending.
        val safePoll = pollMs.coerceAtLeast(1L)
        var waited = 0L
        // The URL is checked again before each delay, so a value that appears mid-wait ends the
        // loop on the next pass.
        while (api.buildConfig.API_URL_V3.isBlank() && waited < safeTimeout) {
            // The last step is cut so the total wait never passes the timeout; with a 120 ms
            // timeout and 50 ms polls the delays are 50, 50 and then 20.
            val stepDelay = minOf(safePoll, safeTimeout - waited)
            delay(stepDelay)
            waited += stepDelay
        }
        return api.buildConfig.API_URL_V3
    }

    /**
     * Fetches posts from the v3/posts API endpoint with generic filters.
     *
     *
     * [featuredPosts] - if true, requests featured posts
     * [includeFeaturedQueryParameter] - if true, adds the `featured` query parameter (ignored when post id or [postIds] filters are set)
     *
     * Returns empty JSON `{}` instead of throwing if [Api.buildConfig] V3 base URL is not ready yet after a short wait.
     */
    suspend fun fetchPostsFromV3PostsApi(
        postId: String? = null,
        includes: List<Includes>? = null,
        profiles: List<String>? = null,
        postIds: List<String>? = null,
        hashtag: String? = null,
        limit: Int? = null,
        next: String? = null,
        state: String? = null,
        displayName: String? = null,
        start: String? = null,
        end: String? = null,
        featuredPosts: Boolean = false,
        includeFeaturedQueryParameter: Boolean = true,
        postTypes: List<String>? = null,
        postTypeSingle: String? = null,
        /** When true, the persistent cache is bypassed (pull-to-refresh). */
        persistentCacheForceRefresh: Boolean = false,
        useCacheFeatureFlag: Boolean = false
    ): String {
        // This is the only method here that waits for the base URL; the others read API_URL_V3
        // directly.
        val baseUrlV3 = awaitApiBaseUrlV3()
        // A blank URL after the wait returns an empty JSON object instead of sending a request.
        if (baseUrlV3.isBlank()) {
            return "{}"
        }
        // With no postId the path ends in posts/ and selects a list; with an id such as 42 it
        // becomes posts/42.
        val requestUrl = baseUrlV3 + "posts/" + (postId ?: "")
        // Starts the mutable parameter list from the includes, or from an empty list when includes
        // is null, so later steps can append to it.
        val queryParams = includes?.map {
            ApiGetQueryParameter(PARAMETER_KEY_INCLUDES, it.includeKey)
        }.orEmpty().toMutableList()

        // Blank profile ids are dropped and each remaining id becomes its own profiles[] entry.
        profiles?.filter { it.isNotBlank() }?.forEach { profileId ->
            queryParams.add(ApiGetQueryParameter(PARAMETER_KEY_PROFILES, profileId))
        }
        // Blank ids are dropped here, but the ids mode below checks the unfiltered list, so a list
        // holding only blank strings still counts as ids mode.
        postIds?.filter { it.isNotBlank() }?.forEach { ltkId ->
            queryParams.add(ApiGetQueryParameter(PARAMETER_KEY_IDS, ltkId))
        }

        // Ids mode holds when a single postId is given or postIds is non-empty; in that mode limit
        // and featured are left out.
        val useIdsMode = postId != null || !postIds.isNullOrEmpty()

        displayName?.let { queryParams.add(ApiGetQueryParameter(PARAMETER_KEY_DISPLAY_NAME, it)) }
        state?.let { queryParams.add(ApiGetQueryParameter(PARAMETER_KEY_STATE, it)) }
        start?.let { queryParams.add(ApiGetQueryParameter(PARAMETER_KEY_START, it)) }
        end?.let { queryParams.add(ApiGetQueryParameter(PARAMETER_KEY_END, it)) }
        hashtag?.let { queryParams.add(ApiGetQueryParameter(PARAMETER_KEY_HASHTAG, it)) }
        // limit is sent only for list queries; for example, limit 10 with postIds ["a"] sends
        // ids[]=a and no limit.
        if (!useIdsMode) {
            limit?.let { queryParams.add(ApiGetQueryParameter(PARAMETER_KEY_LIMIT, it.toString())) }
        }
        next?.let { queryParams.add(ApiGetQueryParameter(PARAMETER_KEY_NEXT, it)) }
        // A blank single type is dropped so that no empty type parameter is sent.
        postTypeSingle?.takeIf { it.isNotBlank() }?.let {
            queryParams.add(ApiGetQueryParameter(PARAMETER_KEY_TYPE, it))
        }
        // The types[] key is written as a literal and not as a companion constant; one entry is
        // added per non-blank type.
        postTypes?.filter { it.isNotBlank() }?.forEach { type ->
            queryParams.add(ApiGetQueryParameter("types[]", type))
        }
        // When sent, featured carries true or false from featuredPosts, so false is sent
        // explicitly and not simply left out.
        if (includeFeaturedQueryParameter && !useIdsMode) {
            queryParams.add(ApiGetQueryParameter("featured", featuredPosts.toString()))
        }

        // Every request from this method carries the storytelling header.
        val headers = mapOf(STORYTELLING_HEADER_KEY to STORYTELLING_HEADER_VALUE)

        // The force-refresh flag goes into the persistent cache context, so pull-to-refresh can
        // bypass the cached copy while the same URL and parameters are kept.
        return api.get(
            requestUrl,
            queryParams,
            headers = headers,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(
                "",
                forceRefresh = persistentCacheForceRefresh,
            ),
        )
    }

    /**
     * Fetches the POST v3 interest feed (auth handled by [Api]).
     *
     * Body is built by [WatchFeedRequestBodies.activityFeedRequestJson].
     */
    suspend fun fetchActivitiesPostsInterest(
        interest: String?,
        geo: String?,
        seenPostIds: List<String>?,
        allowNonVideo: Boolean,
        contextJson: String?,
        limit: Int,
        next: String?
    ): String {
        // Passes null for latitude and longitude; this is the only difference from the near feed
        // besides the endpoint.
        return postActivityFeedRequest(
            WATCH_ENDPOINT_INTEREST,
            interest,
            geo,
            null,
            null,
            seenPostIds,
            allowNonVideo,
            contextJson,
            limit,
            next,
        )
    }

    /**
     * Fetches the POST v3 “near” feed: same body as interest, plus `latitude` / `longitude`.
     */
    suspend fun fetchActivitiesPostsNear(
        interest: String?,
        geo: String?,
        latitude: Double,
        longitude: Double,
        seenPostIds: List<String>?,
        allowNonVideo: Boolean,
        contextJson: String?,
        limit: Int,
        next: String?
    ): String {
        // Identical to the interest call except for the endpoint and the coordinates, which go
        // into the same request body builder.
        return postActivityFeedRequest(
            WATCH_ENDPOINT_NEAR,
            interest,
            geo,
            latitude,
            longitude,
            seenPostIds,
            allowNonVideo,
            contextJson,
            limit,
            next,
        )
    }

    /**
     * Shared POST path for the interest and near feeds; the endpoint is appended to
     * activities/posts/, and the feed options travel in the JSON body, not in query parameters.
     */
    private suspend fun postActivityFeedRequest(
        endpoint: String,
        interest: String?,
        geo: String?,
        latitude: Double?,
        longitude: Double?,
        seenPostIds: List<String>?,
        allowNonVideo: Boolean,
        contextJson: String?,
        limit: Int,
        next: String?
    ): String {
        // The base URL is read without waiting, unlike fetchPostsFromV3PostsApi.
        val urlRaw = api.buildConfig.API_URL_V3 + "activities/posts/" + endpoint
        // The arguments are passed in a fixed order that must match the parameter order of
        // activityFeedRequestJson.
        val body = WatchFeedRequestBodies.activityFeedRequestJson(
            interest,
            geo,
            latitude,
            longitude,
            seenPostIds,
            allowNonVideo,
            contextJson,
            limit,
            next,
        )
        // Caching is always turned off for these feeds, and the response body is returned as a
        // string.
        return api.postJsonBody(
            urlRaw,
            body,
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext(""),
        )
    }

    /** POST v3 recommendations feed. */
    suspend fun fetchRecommendationsPosts(
        entryPoint: String?,
        previousPoint: String?,
        seenPostIds: List<String>?,
        videoOnly: Boolean,
        limit: Int
    ): String {
        // Builds the recommendations URL from the v3 base URL and the recommendations/posts sub
        // path.
        val urlRaw = api.buildConfig.API_URL_V3.replace("", "") +
            RECOMMENDATIONS_POSTS_SUB_PATH
        // The engagement-style body carries the entry point, the previous point, the seen ids, the
        // video-only flag and the limit.
        val body = WatchFeedRequestBodies.consumerEngagementsRequestJson(
            entryPoint,
            previousPoint,
            seenPostIds,
            videoOnly,
            limit,
        )
        // Sent with the cache feature flag off, just like the activity feeds.
        return api.postJsonBody(
            urlRaw,
            body,
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext(""),
        )
    }

    /** GET v3 activities/posts/profile/{profileID} ranked by [rank]. */
    suspend fun fetchTrendingPosts(profileID: String, next: String? = null, limit: Int = 5, useCacheFeatureFlag: Boolean = false, rank: String = RANK_TOP_MONTH): String {
        // PROFILE supplies the profile/ segment, so an id such as 123 gives
        // activities/posts/profile/123.
        val requestUrl = api.buildConfig.API_URL_V3 + "activities/posts/" + FeedTypeSubPath.PROFILE.feedType + profileID

        // Fixed include set plus limit, rank and next; next is always listed here, even when it is
        // null, whereas the other builders add it only when it is present.
        val queryParams = listOf(
            ApiGetQueryParameter(Posts.PARAMETER_KEY_INCLUDES, Includes.MEDIA_OBJECTS.includeKey),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_INCLUDES, Includes.POSTS.includeKey),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_INCLUDES, Includes.PROFILES.includeKey),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_INCLUDES, Includes.PRODUCTS.includeKey),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_INCLUDES, Includes.PRODUCT_REFERENCES.includeKey),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_INCLUDES, Includes.PRODUCT_MEDIA_OBJECTS.includeKey),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_INCLUDES, Includes.COMMENT_COUNTS.includeKey),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_INCLUDES, Includes.COVER_PHOTOS.includeKey),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_INCLUDES, Includes.TOP_COMMENTS.includeKey),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_INCLUDES, Includes.TAGS.includeKey),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_INCLUDES, Includes.ATTRIBUTES.includeKey),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_INCLUDES, "brands"),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_INCLUDES, Includes.MENTIONS.includeKey),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_LIMIT, limit.toString()),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_RANK, rank),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_NEXT, next)
        )
        // The trending request carries the storytelling header, unlike fetchRecentProducts.
        val headers = mapOf(STORYTELLING_HEADER_KEY to STORYTELLING_HEADER_VALUE)
        return api.get(
            requestUrl,
            queryParams,
            headers = headers,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(""),
        )
    }

    /**
     * Recent shoppable posts for [profileID], in chronological order.
     */
    suspend fun fetchRecentProducts(profileID: String, next: String? = null, limit: Int = 20, useCacheFeatureFlag: Boolean = false): String {
        // Same path shape as fetchTrendingPosts; only the includes, the rank and the headers
        // differ.
        val requestUrl = api.buildConfig.API_URL_V3 + "activities/posts/" + FeedTypeSubPath.PROFILE.feedType + profileID

        // Adds product details and leaves out comments, tags, attributes and mentions; the rank is
        // fixed to chronological and is not a parameter.
        val queryParams = listOf(
            ApiGetQueryParameter(Posts.PARAMETER_KEY_INCLUDES, Includes.MEDIA_OBJECTS.includeKey),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_INCLUDES, Includes.POSTS.includeKey),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_INCLUDES, Includes.PROFILES.includeKey),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_INCLUDES, Includes.PRODUCTS.includeKey),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_INCLUDES, Includes.PRODUCT_REFERENCES.includeKey),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_INCLUDES, Includes.PRODUCT_MEDIA_OBJECTS.includeKey),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_INCLUDES, Includes.PRODUCT_DETAILS.includeKey),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_INCLUDES, Includes.COVER_PHOTOS.includeKey),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_LIMIT, limit.toString()),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_RANK, RANK_CHRONOLOGICAL),
            ApiGetQueryParameter(Posts.PARAMETER_KEY_NEXT, next)
        )
        // No headers are passed, so this request goes out without the storytelling header.
        return api.get(
            url = requestUrl,
            parameters = queryParams,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(""),
        )
    }

    /**
     * Chronological videos for the **creator** profile on Shop by Creator (profile feed, video rank).
     */
    suspend fun fetchCreatorShopProfileVideos(
        profileId: String,
        next: String? = null,
        limit: Int = 20,
        useCacheFeatureFlag: Boolean = false,
    ): String = fetchPostsFromActivitiesAPI(
        feedType = FeedTypeSubPath.PROFILE,
        feedId = profileId,
        includes = listOf(
            Includes.PROFILES,
            Includes.MEDIA_OBJECTS,
            Includes.POSTS,
            Includes.COVER_PHOTOS,
            Includes.PRODUCTS,
            Includes.PRODUCT_REFERENCES,
        ),
        rank = RANK_CHRONOLOGICAL_VIDEO,
        video = true,
        limit = limit,
        next = next,
        useCacheFeatureFlag = useCacheFeatureFlag,
    )

    /** Activities feed for a brand profile: `/v3/activities/posts/profile/{brandProfileId}?rank=chronovideo`. */
    suspend fun fetchBrandRepostedVideoActivities(brandProfileId: String): String {
        // The brand profile id is appended after profile/ in the same way as for the creator
        // feeds.
        val requestUrl = api.buildConfig.API_URL_V3 + "activities/posts/" +
            FeedTypeSubPath.PROFILE.feedType + brandProfileId
        // Adding single parameters to the mapped list builds a new list: three includes, then rank
        // and profile_type, in that order.
        val queryParams = listOf(
            Includes.PROFILES,
            Includes.MEDIA_OBJECTS,
            Includes.POSTS,
        ).map { ApiGetQueryParameter(PARAMETER_KEY_INCLUDES, it.includeKey) } +
            ApiGetQueryParameter(PARAMETER_KEY_RANK, RANK_CHRONOLOGICAL_VIDEO) +
            ApiGetQueryParameter(PARAMETER_KEY_PROFILE_TYPE, PROFILE_TYPE_BRAND)
        // Sends only a repost-accept header instead of the storytelling header, and caching is
        // always off.
        val headers = mapOf("ltk-accept-repost" to "true")
        return api.get(
            requestUrl,
            queryParams,
            headers = headers,
            useCacheFeatureFlag = false,
            applicationContext = PersistentCacheApplicationContext(""),
        )
    }

    /** Main feed: `GET /activities/posts/global/featured` with chronological rank. */
    suspend fun fetchFeaturedPosts(next: String? = null, limit: Int = 20): String =
        api.posts.fetchPostsFromActivitiesAPI(
            FeedTypeSubPath.GLOBAL,
            FEED_ID_SUB_PATH_FEATURED,
            listOf(
                Includes.PROFILES,
                Includes.MEDIA_OBJECTS,
                Includes.POSTS,
                Includes.COVER_PHOTOS,
                Includes.PRODUCTS,
                Includes.PRODUCT_REFERENCES,
                Includes.COMMENT_COUNTS,
            ),
            "chrono",
            true,
            null,
            limit,
            next)

    /** Discover — hashtag feed: `/activities/posts/hashtag/{tag}?rank=chrono&styled=true`. */
    suspend fun fetchDiscoverHashtagFeed(
        hashtagSansHash: String,
        next: String?,
        limit: Int = 20,
    ): String = fetchPostsFromActivitiesAPI(
        FeedTypeSubPath.HASHTAG,
        hashtagSansHash,
        listOf(
            Includes.PROFILES,
            Includes.MEDIA_OBJECTS,
            Includes.POSTS,
            Includes.COVER_PHOTOS,
            Includes.PRODUCTS,
            Includes.PRODUCT_REFERENCES,
            Includes.COMMENT_COUNTS,
        ),
        RANK_CHRONOLOGICAL,
        true,
        null,
        limit,
        next,
        useCacheFeatureFlag = false,
    )

    /**
     * Discover: `GET /v3/activities/posts/global/{id}` (defaults to `featured`) or
     * `.../hashtag/{id}` for hashtag rails.
     */
    suspend fun fetchDiscoverActivitiesFeed(
        feedTypeKey: String,
        feedId: String?,
        rank: String?,
        next: String?,
        useCacheFeatureFlag: Boolean,
        limit: Int = 20,
    ): String {
        // Turns the free-form type key and id into the path segment that follows
        // activities/posts/.
        val subPath = buildDiscoverActivitiesPath(feedTypeKey, feedId)
        val requestUrl = api.buildConfig.API_URL_V3 + "activities/posts/" + subPath
        // A null, empty or whitespace-only rank falls back to chrono; for example, a rank of " "
        // sends rank=chrono.
        val effectiveRank = rank?.trim()?.takeIf { it.isNotEmpty() } ?: RANK_CHRONOLOGICAL
        // Builds the parameters in order: seven includes, then rank, styled=true and limit, and
        // next only when it is non-null.
        val queryParams = buildList {
            listOf(
                Includes.PROFILES,
                Includes.MEDIA_OBJECTS,
                Includes.POSTS,
                Includes.COVER_PHOTOS,
                Includes.PRODUCTS,
                Includes.PRODUCT_REFERENCES,
                Includes.COMMENT_COUNTS,
            ).forEach { add(ApiGetQueryParameter(PARAMETER_KEY_INCLUDES, it.includeKey)) }
            add(ApiGetQueryParameter(PARAMETER_KEY_RANK, effectiveRank))
            add(ApiGetQueryParameter(PARAMETER_KEY_STYLED, "true"))
            add(ApiGetQueryParameter(PARAMETER_KEY_LIMIT, limit.toString()))
            next?.let { add(ApiGetQueryParameter(PARAMETER_KEY_NEXT, it)) }
        }
        val headers = mapOf(STORYTELLING_HEADER_KEY to STORYTELLING_HEADER_VALUE)
        return api.get(
            requestUrl,
            queryParams,
            headers = headers,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(""),
        )
    }

    /**
     * Only global and hashtag are matched, ignoring case, and are written in lower case; any other
     * type keeps its trimmed spelling.
     */
    private fun buildDiscoverActivitiesPath(feedTypeKey: String, feedId: String?): String {
        val type = feedTypeKey.trim().trim(*charArrayOf())
        val rawId = feedId?.trim()?.trim(*charArrayOf()) ?: ""
        // Examples: ("global", null) gives global/featured, (" Hashtag ", "spring") gives
        // hashtag/spring, ("profile", "") gives profile/, and ("profile", "123") gives
        // profile/123.
        return when {
            // A global feed with no id falls back to the featured feed.
            type.equals("global", ignoreCase = true) -> {
                val id = rawId.ifEmpty { FEED_ID_SUB_PATH_FEATURED }
                "global/$id"
            }
            // A hashtag with an empty id still produces hashtag/ with a trailing slash.
            type.equals("hashtag", ignoreCase = true) -> "hashtag/$rawId"
            // The trailing slash is kept for an unknown type with no id, so the path matches the
            // slash-ended segments in FeedTypeSubPath.
            rawId.isEmpty() -> "$type/"
            else -> "$type/$rawId"
        }
    }

    /**
     * Delete a post by ID.
     * DELETE v3/posts/{id}
     */
    suspend fun deletePost(postId: String): String {
        // The URL is built as the base URL, then posts/, then the id, so an empty id sends the
        // DELETE to the posts/ collection path.
        val urlRaw = buildString {
            append(api.buildConfig.API_URL_V3)
            append("posts/")
            append(postId)
        }
        // When delete returns no response, the four-character string null is returned and not a
        // Kotlin null, so callers must compare the text.
        return api.delete(urlRaw, Parameters.build {}, true)?.bodyAsText() ?: "null"
    }

    /** Community posts for a creator profile. */
    suspend fun fetchCommunityPosts(
        profileId: String,
        limit: Int = 20,
        next: String? = null,
        /** When true, the persistent cache is bypassed (pull-to-refresh). */
        forceRefresh: Boolean = false,
    ): String = fetchPostsFromV3PostsApi(
        postId = null,
        includes = listOf(
            Includes.PROFILES,
            Includes.MEDIA_OBJECTS,
            Includes.COMMENT_COUNTS,
        ),
        profiles = listOf(profileId),
        limit = limit,
        next = next,
        featuredPosts = false,
        includeFeaturedQueryParameter = false,
        postTypes = listOf(TYPE_COMMUNITY),
        postTypeSingle = TYPE_COMMUNITY,
        persistentCacheForceRefresh = forceRefresh,
        useCacheFeatureFlag = false,
    )

    /**
     * Fetches posts from the v3/activities/posts API endpoint.
     */
    @Suppress("LongParameterList")
    suspend fun fetchPostsFromActivitiesAPI(feedType: FeedTypeSubPath,
                                            feedId: String?,
                                            includes: List<Includes>? = null,
                                            rank: String? = null,
                                            styled: Boolean? = null,
                                            video: Boolean? = null,
                                            limit: Int? = null,
                                            next: String? = null,
                                            useCacheFeatureFlag: Boolean = false,
                                            timePeriod: String? = null,
                                            forLattice: Boolean? = null): String {
        // The path is the base URL, then activities/posts/, then the feed type segment, then the
        // optional id appended with no separator.
        val requestUrl = StringBuilder()
        requestUrl.append(api.buildConfig.API_URL_V3)
        requestUrl.append("activities/posts/")
        requestUrl.append(feedType.feedType)
        // A null feedId adds nothing, so a complete segment such as DISCOVER_MAIN_FEED can be used
        // on its own.
        feedId?.let{ requestUrl.append(it) }

        // Each optional argument adds a parameter only when it is non-null, so leaving one out
        // omits the key entirely instead of sending a default.
        val queryParameters = mutableListOf<ApiGetQueryParameter>()

        includes?.let {
            it.forEach { include ->
                queryParameters.add(ApiGetQueryParameter(PARAMETER_KEY_INCLUDES, include.includeKey))
            }
        }

        // Parameters are added in a fixed order: includes, rank, styled, video, limit, next,
        // time_period, for_lattice. Booleans are sent as true or false.
        rank?.let { queryParameters.add(ApiGetQueryParameter(PARAMETER_KEY_RANK, it)) }
        styled?.let { queryParameters.add(ApiGetQueryParameter(PARAMETER_KEY_STYLED, it.toString())) }
        video?.let { queryParameters.add(ApiGetQueryParameter(PARAMETER_KEY_VIDEO, it.toString())) }
        limit?.let { queryParameters.add(ApiGetQueryParameter(PARAMETER_KEY_LIMIT, it.toString())) }
        next?.let { queryParameters.add(ApiGetQueryParameter(PARAMETER_KEY_NEXT, it)) }
        timePeriod?.let { queryParameters.add(ApiGetQueryParameter(PARAMETER_KEY_TIME_PERIOD, it)) }
        forLattice?.let { queryParameters.add(ApiGetQueryParameter(PARAMETER_KEY_FOR_LATTICE, it.toString())) }

        // Every activities GET made through this builder carries the storytelling header, whatever
        // the feed type.
        val headers = mapOf(STORYTELLING_HEADER_KEY to STORYTELLING_HEADER_VALUE)

        return api.get(
            requestUrl.toString(),
            queryParameters,
            headers = headers,
            useCacheFeatureFlag = useCacheFeatureFlag,
            applicationContext = PersistentCacheApplicationContext(""),
        )
    }

}
