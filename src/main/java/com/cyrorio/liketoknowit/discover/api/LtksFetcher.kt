/*
 * Fetches LTK posts from the activities, v3 posts, short-link and post-stats endpoints and hands
 * them back in four styles: LiveData holding an ApiResponse, plain callbacks, RxJava Singles, and
 * suspend functions that return raw JSON or a decoded PostsV3Response. The methods draw on the
 * injected Api (postsApi plus its activities, shortLink and postStats clients) and on
 * LtksRepository, while a few Rx calls go through ClientFactory with the inherited
 * authorizationToken. Requests run on CoroutineScope.ioScope or Schedulers.io, and LiveData values
 * are set from mainScope or the Main dispatcher. Activities responses are parsed with Gson into
 * LtksMainDelta; v3 posts responses are decoded with kotlinx.serialization and passed through
 * filterBlocked. Resolving a short link chains getShortLink, shortLinkIdFromUrl and fetchLtksById.
 */
package com.cyrorio.liketoknowit.discover.api

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import api.posts.Posts

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.model.ApiResponseListLtkWithPublisher
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.ltkviewer.ApiResponseReviews
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import com.cyrorio.liketoknowit.utilities.GsonRs

import common.CoroutineScope
import common.format
import common.api.Api

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.URI

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlinx.serialization.SerializationException

import models.PostsV3Response
import models.ShortLinkResponse
import models.StaticHashTag
import models.socialproof.PostStatsResponse

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * Koin-aware fetcher. Each LiveData-returning method makes a fresh MutableLiveData per call, so
 * observers of one call never see another call's result.
 */
class LtksFetcher(context: Context) : BaseApiFetcher<LtksMainDelta>(context), KoinComponent {

    /**
     * Resolved lazily by Koin, but the postsApi initializer on the next line reads it during
     * construction. A Koin definition for Api must therefore exist before an LtksFetcher is built.
     */
    private val api: Api by inject()
    private val postsApi = api.posts
    /**
     * Lazily injected; it is resolved on first use, which is inside an IO coroutine for the
     * repository-backed fetches below.
     */
    internal val ltksRepository: LtksRepository by inject()

    /**
     * Returns the LiveData at once; it stays without a value until the trending request finishes.
     * The request asks for 20 posts from the last 24h, with profiles, products, media objects and
     * LTKs sideloaded. Pass the previous page's cursor as next, or null for the first page.
     */
    fun fetchTrendingLtks(next: String?): LiveData<ApiResponse<LtksMainDelta>> {
        val live = MutableLiveData<ApiResponse<LtksMainDelta>>()
        // Parsing and network errors are caught here and delivered to live as an ERROR status.
        CoroutineScope.ioScope.launch {
            // The try expression yields the ApiResponse, so success and failure share one delivery
            // path below.
            val apiResponse = try {
                val response = postsApi.fetchPostsFromActivitiesAPI(
                    feedType = Posts.Companion.FeedTypeSubPath.GLOBAL,
                    feedId = "trending",
                    includes = listOf(
                        Posts.Companion.Includes.PROFILES,
                        Posts.Companion.Includes.PRODUCTS,
                        Posts.Companion.Includes.MEDIA_OBJECTS,
                        Posts.Companion.Includes.LTKS
                    ),
                    timePeriod = "24h",
                    forLattice = true,
                    limit = 20,
                    next = next
                )
                // The response is raw JSON text, parsed with the shared Gson instance rather than
                // kotlinx.serialization.
                val gson = GsonRs.gsonRs
                val data = gson.fromJson(response, LtksMainDelta::class.java)
                ApiResponse(ApiResponse.Status.SUCCESS, data)
            } catch (e: Exception) {
                Timber.e(e, "failed fetching trending ltks")
                // On failure observers still get a non-null, empty LtksMainDelta. They must check
                // the status, not the data, to spot the error.
                ApiResponse(ApiResponse.Status.ERROR, LtksMainDelta())
            }
            // LiveData.setValue must run on the main thread, so the value is posted from mainScope
            // instead of the IO coroutine.
            CoroutineScope.mainScope.launch {
                live.value = apiResponse
            }
        }
        return live
    }

    /**
     * Same request as the trending feed but with feedId "featured". It does not return the
     * LiveData; the caller receives it only through runWhenDone, by which time it already holds a
     * value.
     */
    fun fetchFeaturedLtks(next: String?, runWhenDone: (LiveData<ApiResponse<LtksMainDelta>>) -> Unit) {
        val live = MutableLiveData<ApiResponse<LtksMainDelta>>()
        CoroutineScope.ioScope.launch {


            // The failure path mirrors the trending fetch: the error is logged and an empty delta
            // is delivered with ERROR status.
            val apiResponse = try {
                val response = postsApi.fetchPostsFromActivitiesAPI(

                    feedType = Posts.Companion.FeedTypeSubPath.GLOBAL,
                    feedId = "featured",
                    includes = listOf(
                        Posts.Companion.Includes.PROFILES,
                        Posts.Companion.Includes.PRODUCTS,
                        Posts.Companion.Includes.MEDIA_OBJECTS,
                        Posts.Companion.Includes.LTKS
                    ),
                    timePeriod = "24h",
                    forLattice = true,
                    limit = 20,
                    next = next
                )
                val gson = GsonRs.gsonRs
                val data = gson.fromJson(response, LtksMainDelta::class.java)
                ApiResponse(ApiResponse.Status.SUCCESS, data)
            } catch (e: Exception) {
                Timber.e(e, "failed fetching featured ltks")
                ApiResponse(ApiResponse.Status.ERROR, LtksMainDelta())
            }
            // withContext suspends the IO coroutine until the main-thread block completes. The
            // value is set before runWhenDone runs, so the callback can read live.value directly.
            withContext(Dispatchers.Main) {
                live.value = apiResponse
                runWhenDone(live)
            }
        }
    }

    /**
     * Builds on fetchPostsById with its default includes. Because of the observeOn before map, the
     * conversion to ApiResponseListLtkWithPublisher runs on the Android main thread.
     */
    fun fetchLtkWithPublisher(
        ids: List<String>
    ): Single<ApiResponseListLtkWithPublisher> {
        return fetchPostsById(
            ids.toTypedArray()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { response ->
                val ltks = response.getLtksWithPublisher()
                // The LTK list is copied into a mutable list, so callers can change it without
                // touching the LtksMainDelta it came from.
                ApiResponseListLtkWithPublisher(ltks.toMutableList())
            }
    }

    fun fetchLtkPostRecommendationsRx(next: String? = null): Single<LtksMainDelta> {
        // Goes through the Rx client from ClientFactory and uses the inherited authorizationToken
        // instead of the injected Api. A null next requests the first page.
        return ClientFactory.postsApiClientRx.fetchLtkPostRecommendationsRx(
            authorizationToken,
            next
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun fetchLtksByHashtag(
        hashtag: StaticHashTag,
        next: String? = null
    ): LiveData<ApiResponse<LtksMainDelta>> {

        // A blank feedType selects the hashtag endpoint. Any other value selects the generic feed
        // endpoint keyed by feedType, feedId and rank.
        return if (hashtag.feedType.isBlank()) {
            Timber.d("fetching hashtag ltks: ${hashtag.key}")
            val live = MutableLiveData<ApiResponse<LtksMainDelta>>()
            // Only one leading "#" is removed. For example, "#summer" is sent as "summer", and
            // "##summer" is sent as "#summer".
            val sendHashTag = if (hashtag.hashTag.startsWith("#")) {
                hashtag.hashTag.drop(1) //drop "#"
            } else {
                hashtag.hashTag
            }

            CoroutineScope.ioScope.launch {
                val gsonRs = GsonRs.gsonRs

                // A null cursor is sent as an empty string, and the network cache is used only
                // when the feature flag allows it.
                val response = api.activities.fetchLtkByHashtag(
                    hashtag = sendHashTag,
                    limit = 20,
                    next = next ?: "",
                    useCacheFeatureFlag = IsFeatureFlag.useNetworkCache()
                )

                val data = gsonRs.fromJson(response, LtksMainDelta::class.java)
                // Only the hashtag branch re-sorts by activity. The feed branch below keeps the
                // order the server returned.
                data.sortLtksByActivity()
                val apiResponse = ApiResponse(ApiResponse.Status.SUCCESS, data)

                CoroutineScope.mainScope.launch {
                    live.value = apiResponse
                }
            }
            live
        } else {
            // The log line uses feedType and feedId because this branch never sends the hashtag
            // text.
            Timber.d("fetching special bubble feed without hashtag ltks: ${hashtag.feedType} : ${hashtag.feedId}")
            val live = MutableLiveData<ApiResponse<LtksMainDelta>>()
            CoroutineScope.ioScope.launch {
                val gsonRs = GsonRs.gsonRs
                val response = api.activities.fetchLtkByFeed(
                    feedType = hashtag.feedType,
                    feedId = hashtag.feedId,
                    rank = hashtag.rank,
                    limit = 20,
                    next = next ?: "",
                    useCacheFeatureFlag = IsFeatureFlag.useNetworkCache()
                )
                // Parsed with Gson like the hashtag branch, then wrapped as SUCCESS without
                // re-sorting.
                val data = gsonRs.fromJson(response, LtksMainDelta::class.java)
                val apiResponse = ApiResponse(ApiResponse.Status.SUCCESS, data)
                CoroutineScope.mainScope.launch {
                    live.value = apiResponse
                }
            }
            live
        }
    }

    /**
     * Returns the Job from launch, so the caller can cancel the request. runWhenDone is called on
     * the IO coroutine, not on the main thread, so UI work inside it must switch threads itself.
     */
    fun fetchFilteredLtksByHashtag(
        hashtag: String?,
        filter: String,
        limit: Int,
        lastLtkId: String? = "",
        runWhenDone: (data: LtksMainDelta) -> Unit
    ) = CoroutineScope.ioScope.launch {
        val gsonRs = GsonRs.gsonRs
        // A null hashtag or lastLtkId is sent as an empty string.
        val response = api.activities.fetchFollowedFilteredLtks(
            filter = filter,
            hashtag = hashtag ?: "",
            limit = limit,
            lastLtkId = lastLtkId ?: "",
            useCacheFeatureFlag = IsFeatureFlag.useNetworkCache()
        )
        val data = gsonRs.fromJson(response, LtksMainDelta::class.java)
        // Copies the next cursor into lastId, so callers that page by lastId get the next cursor.
        // When meta is null, both safe calls skip the assignment.
        data.meta?.lastId = data.meta?.next
        data.sortLtksByActivity()

        runWhenDone(data)
    }

    /**
     * Loads a creator's profile feed with a caller-chosen page size. Unlike the trending fetch, no
     * time period is set.
     */
    fun fetchLtksByPublisherId(
        publisherId: String,
        limit: Int,
        next: String?
    ): LiveData<ApiResponse<LtksMainDelta>> {
        val live = MutableLiveData<ApiResponse<LtksMainDelta>>()

        CoroutineScope.ioScope.launch {
            val response = postsApi.fetchPostsFromActivitiesAPI(
                feedType = Posts.Companion.FeedTypeSubPath.PROFILE,
                feedId = publisherId,
                includes = listOf(
                    Posts.Companion.Includes.PROFILES,
                    Posts.Companion.Includes.PRODUCTS,
                    Posts.Companion.Includes.MEDIA_OBJECTS,
                    Posts.Companion.Includes.LTKS
                ),
                limit = limit,
                next = next
            )
            val gson = GsonRs.gsonRs
            val data = gson.fromJson(response, LtksMainDelta::class.java)
            val apiResponse = ApiResponse(ApiResponse.Status.SUCCESS, data)
            // The Dispatchers.Main argument overrides whatever dispatcher mainScope carries, so
            // the value is always set on the main thread.
            CoroutineScope.mainScope.launch(Dispatchers.Main) {
                live.value = apiResponse
            }
        }
        return live
    }

    //fetch posts by profile from service
    fun fetchPostsByProfileId(publisherId: String, lastLtkId: String?, limit: Int): Single<LtksMainDelta> {
        // Single.create defers the request until subscription, and every subscription launches a
        // new coroutine and a new request. The Single emits on the IO coroutine; the caller must
        // add observeOn for UI work.
        return Single.create { emitter ->
            CoroutineScope.ioScope.launch {
                try {
                    val postsResponse = ltksRepository.getPostsFromV3PostsWithFollowsApi(
                        includes = listOf(
                            Posts.Companion.Includes.PROFILES,
                            Posts.Companion.Includes.MEDIA_OBJECTS,
                            Posts.Companion.Includes.PRODUCTS
                        ),
                        profiles = listOf(publisherId),
                        limit = limit,
                        next = lastLtkId
                    )
                    // The repository returns null when it has no response. That case becomes an
                    // IllegalStateException, so subscribers see one error path for both empty and
                    // failed responses.
                    if (postsResponse != null) {
                        emitter.onSuccess(LtksMainDelta().fromV3PostsResponse(postsResponse))
                    } else {
                        emitter.onError(IllegalStateException("posts response was empty"))
                    }
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }
        }
    }

    /**
     * Same as the single-profile version, but it sends the whole list of profile ids in one
     * request.
     */
    fun fetchPostsByProfileIds(publisherIds: List<String>, lastLtkId: String?, limit: Int): Single<LtksMainDelta> {
        return Single.create { emitter ->
            CoroutineScope.ioScope.launch {
                try {
                    val postsResponse = ltksRepository.getPostsFromV3PostsWithFollowsApi(
                        includes = listOf(
                            Posts.Companion.Includes.PROFILES,
                            Posts.Companion.Includes.MEDIA_OBJECTS,
                            Posts.Companion.Includes.PRODUCTS
                        ),
                        profiles = publisherIds,
                        limit = limit,
                        next = lastLtkId
                    )
                    if (postsResponse != null) {
                        emitter.onSuccess(LtksMainDelta().fromV3PostsResponse(postsResponse))
                    } else {
                        emitter.onError(IllegalStateException("posts response was empty"))
                    }
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }
        }
    }

    /**
     * Serves both a LiveData and a callback. The request always asks for up to 20 posts, whatever
     * the number of ids.
     */
    fun fetchLtksById(ltkIds: Array<String>, runWhenDone: (LtksMainDelta?) -> Unit): LiveData<ApiResponse<LtksMainDelta>> {
        val live = MutableLiveData<ApiResponse<LtksMainDelta>>()
        CoroutineScope.ioScope.launch {
            val postsResponse = ltksRepository.getPostsFromV3PostsWithFollowsApi(
                includes = listOf(
                    Posts.Companion.Includes.PROFILES,
                    Posts.Companion.Includes.MEDIA_OBJECTS,
                    Posts.Companion.Includes.PRODUCTS
                ),
                ids = ltkIds.toList(),
                limit = 20
            )

            // When the repository returns null, only the callback fires, with null. The returned
            // LiveData then never receives a value.
            if (postsResponse != null) {
                val data = LtksMainDelta().fromV3PostsResponse(postsResponse)
                data.meta?.lastId = data.meta?.next
                // A successful request that returns no LTKs is still reported as ERROR. Both a
                // null list and an empty list count as failure.
                val status = if (!data.ltks.isNullOrEmpty()) {
                    ApiResponse.Status.SUCCESS
                } else {
                    ApiResponse.Status.ERROR
                }
                val apiResponse = ApiResponse(status, data)
                // The callback runs after the LiveData value is set, both in the same main-thread
                // block.
                CoroutineScope.mainScope.launch {
                    live.value = apiResponse
                    runWhenDone(data)
                }
            } else {
                runWhenDone(null)
            }
        }
        return live
    }

    /**
     * Unlike the post fetches, no schedulers are applied here. The subscriber chooses the threads.
     */
    fun fetchProductReviewsRx(
        ids: Array<String>
    ): Single<ApiResponseReviews> {
        return ClientFactory.productDetailsApiClientRx.fetchProductReviewsRx(
            authToken = authorizationToken,
            productIds = ids
        )
    }

    /**
     * The include list always starts with profiles, media objects and cover photos, followed by
     * moreIncludes; duplicates are kept. For example, passing [PRODUCTS] sends four includes.
     */
    fun fetchPostsById(
        ltkIds: Array<String>,
        moreIncludes: List<Posts.Companion.Includes> = emptyList()
    ): Single<LtksMainDelta> {
        // The list is built when the method is called, not when the Single is subscribed, so every
        // subscription sends the same includes.
        val includes = ArrayList<Posts.Companion.Includes>().apply {
            add(Posts.Companion.Includes.PROFILES)
            add(Posts.Companion.Includes.MEDIA_OBJECTS)
            add(Posts.Companion.Includes.COVER_PHOTOS)
            addAll(moreIncludes)
        }
        // No limit is passed, so the page size is whatever the repository defaults to.
        return Single.create { emitter ->
            CoroutineScope.ioScope.launch {
                try {
                    val postsResponse = ltksRepository.getPostsFromV3PostsWithFollowsApi(
                        includes = includes,
                        ids = ltkIds.toList()
                    )
                    if (postsResponse != null) {
                        emitter.onSuccess(LtksMainDelta().fromV3PostsResponse(postsResponse))
                    } else {
                        emitter.onError(IllegalStateException("posts response was empty"))
                    }
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }
        }
    }

    /**
     * Resolves a short hash in three steps: fetch the short-link JSON, take the last path segment
     * of its target URL as a post id, then load that post through fetchLtksById. runWhenDone
     * receives null whenever any step yields nothing.
     */
    fun fetchLtksByShortHashes(
        shortHash: String,
        runWhenDone: (LtksMainDelta?) -> Unit
    ) {
        CoroutineScope.ioScope.launch {
            try {
                val shortLinkResponseData = api.shortLink.getShortLink(shortHash)
                // A parse failure is turned into null rather than thrown. That null leads to a
                // null post id and the null callback below, not the outer catch.
                val shortLinkResponseEntity: ShortLinkResponse? = try {
                    format.decodeFromString<ShortLinkResponse>(
                        ShortLinkResponse.serializer(), shortLinkResponseData
                    )
                } catch (e: SerializationException) {
                    Timber.e("error parsing ShortLinkResponse ${e.message}")
                    null
                }

                val targetUrl = shortLinkResponseEntity?.shortLink?.url
                val postId = shortLinkIdFromUrl(targetUrl)
                if (postId == null) {
                    Timber.w("shortlink resolution failed for hash=%s", shortHash)
                    // The callback is posted to the main thread and the coroutine returns early,
                    // so no post request is made.
                    CoroutineScope.mainScope.launch {
                        runWhenDone(null)
                    }
                    return@launch
                }
                // The LiveData returned by fetchLtksById is discarded; only its callback result is
                // passed on.
                fetchLtksById(arrayOf(postId)) { delta ->
                    runWhenDone(delta)
                }
            } catch (e: Exception) {
                // Network or other failures not caught by the parse try land here and are reported
                // as a null delta on the main thread.
                Timber.e(e, "failed fetching shortlink hash=%s", shortHash)
                CoroutineScope.mainScope.launch {
                    runWhenDone(null)
                }
            }
        }
    }

    /**
     * Coroutine-friendly fetch that returns PostsV3Response directly.
     */
    suspend fun fetchPostsByProfileId(
        publisherId: String,
        limit: Int,
        includes: List<Posts.Companion.Includes>? = null
    ): PostsV3Response? {
        // Any exception becomes a null result after a debug log. Callers cannot tell an empty
        // response from a failed one.
        return try {
            ltksRepository.getPostsFromV3PostsWithFollowsApi(
                includes = includes,
                profiles = listOf(publisherId),
                limit = limit
            )
        } catch (e: Exception) {
            // The log uses Timber.d, so these failures do not appear at error level.
            Timber.d("fetchPostsByProfileId -> exception: ${e.message}")
            null
        }
    }

    /**
     * Coroutine-friendly fetch that returns PostsV3Response by hashtag.
     */
    suspend fun fetchPostsByPublisherIdAndHashTag(
        profileId: String,
        hashtag: String?,
        lastLtkId: String? = null,
        limit: Int = 20,
        includes: List<Posts.Companion.Includes>? = null
    ): PostsV3Response? {
        // Filters one creator's posts by hashtag. lastLtkId is passed as the next cursor.
        return try {


            ltksRepository.getPostsFromV3PostsWithFollowsApi(
                includes = includes,
                profiles = listOf(profileId),
                hashtag = hashtag,
                limit = limit,
                next = lastLtkId
            )
        } catch (e: Exception) {
            Timber.d("fetchPostsByPublisherIdAndHashTag -> exception: ${e.message}")
            null
        }
    }

    /**
     * Coroutine-friendly fetch that returns PostsV3Response by post IDs.
     */
    suspend fun fetchPostsByPostIds(
        postIds: List<String>,
        lastLtkId: String? = null,
        limit: Int = 20,
        includes: List<Posts.Companion.Includes>? = null
    ): PostsV3Response? {
        // Loads posts by id with cursor paging. Errors are swallowed to null, like the other
        // coroutine helpers.
        return try {
            ltksRepository.getPostsFromV3PostsWithFollowsApi(
                includes = includes,
                ids = postIds,
                limit = limit,
                next = lastLtkId
            )
        } catch (e: Exception) {
            Timber.d("fetchPostsByPostIds -> exception: ${e.message}")
            null
        }
    }

    /**
     * An empty id list returns a fixed JSON body with an empty post_stats array and makes no
     * network call.
     */
    suspend fun fetchStatsForPostsById(postIds: List<String>): String {
        if (postIds.isEmpty()) {
            return "{\"post_stats\":[]}"
        }
        // A null response becomes an empty string. Decoding it fails, parsed becomes null, and the
        // fallback endpoint is queried.
        val response = api.postStats.getPostStatsForPostIds(postIds) ?: ""
        val parsed = decodePostStats(response)
        // fall back to the older stats endpoint when the ids endpoint returns no stats
        return if (!parsed?.postStats.isNullOrEmpty()) {
            response
        } else {
            // The fallback's raw response is returned unchecked, even when it also holds no stats.
            api.postStats.getPostStatsForPosts(postIds)
        }
    }

    /**
     * Only SerializationException is turned into null; any other exception propagates to the
     * caller.
     */
    private fun decodePostStats(json: String): PostStatsResponse? {
        return try {
            format.decodeFromString(PostStatsResponse.serializer(), json)
        } catch (e: SerializationException) {
            null
        }
    }

    suspend fun getLikesInfoForPosts(postIds: List<String>): String {
        // error() always throws IllegalStateException, so any call fails immediately.
        error("Deprecated: use LtksRepository.getLikesInfoForPosts (lists/items) instead.")
    }

    /**
     * Kept for source compatibility; the ReplaceWith hint points IDE quick-fixes at the repository
     * method.
     */
    @Deprecated("Use LtksRepository.likePost (lists/items savePost).", ReplaceWith("LtksRepository.likePost(postId)"))
    suspend fun likePost(postId: String): String {
        error("Deprecated: use LtksRepository.likePost (lists/items) instead.")
    }

    /**
     * Like likePost, the body always throws.
     */
    @Deprecated("Use LtksRepository.unLikePost (lists/items removePost).", ReplaceWith("LtksRepository.unLikePost(postId)"))

    suspend fun unlikePost(postId: String) {
        error("Deprecated: use LtksRepository.unLikePost (lists/items) instead.")
    }

    /**
     * Returns the activities response as raw JSON. Callers parse it themselves. POSTS is
     * sideloaded instead of products.
     */
    suspend fun getVideoPostsForHomeFeedInChronologicalOrder(
        limit: Int = 20,
        next: String? = null
    ): String {
        // feedId is null because the USER feed type is not keyed by an id. The time period is
        // "video", whereas the other video feeds use "chronovideo".
        return postsApi.fetchPostsFromActivitiesAPI(
            feedType = Posts.Companion.FeedTypeSubPath.USER,
            feedId = null,
            includes = listOf(
                Posts.Companion.Includes.PROFILES,
                Posts.Companion.Includes.MEDIA_OBJECTS,
                Posts.Companion.Includes.POSTS
            ),
            timePeriod = "video",
            limit = limit,
            next = next
        )
    }

    /**
     * The same request shape as the home video feed, but keyed by a profile id with the
     * "chronovideo" period.
     */
    suspend fun getVideoPostsForProfileInChronologicalOrder(
        profileId:String,
        limit: Int = 20,
        next: String? = null
    ): String {
        return postsApi.fetchPostsFromActivitiesAPI(
            feedType = Posts.Companion.FeedTypeSubPath.PROFILE,
            feedId = profileId,
            includes = listOf(
                Posts.Companion.Includes.PROFILES,
                Posts.Companion.Includes.MEDIA_OBJECTS,
                Posts.Companion.Includes.POSTS
            ),
            timePeriod = "chronovideo",
            limit = limit,
            next = next
        )
    }

    /**
     * The brand profile id is forwarded as is, and the raw JSON is returned without parsing.
     */
    suspend fun getBrandRepostedVideoActivities(brandProfileId: String): String {
        return postsApi.fetchBrandRepostedVideoActivities(brandProfileId)
    }

    /**
     * Uses the discover main feed type with no feed id, sideloading profiles, media objects and
     * posts.
     */
    suspend fun getVideoPostsForDiscoverMainFeedInChronologicalOrder(
        limit: Int = 20,
        next: String? = null
    ): String {
        return postsApi.fetchPostsFromActivitiesAPI(
            feedType = Posts.Companion.FeedTypeSubPath.DISCOVER_MAIN_FEED,
            feedId = null,
            includes = listOf(
                Posts.Companion.Includes.PROFILES,
                Posts.Companion.Includes.MEDIA_OBJECTS,
                Posts.Companion.Includes.POSTS
            ),
            timePeriod = "chronovideo",
            limit = limit,
            next = next
        )
    }

    /**
     * Picks the endpoint by location. Both coordinates are needed for the nearby endpoint.
     */
    suspend fun getWatchTabPostsInChronologicalOrder(
        interest: String,
        geo: String,
        latitude: Double?,
        longitude: Double?,
        seenPostIds: List<String>,
        allowNonVideo: Boolean,
        contextJson: String,
        limit: Int,
        next: String? = null
    ): String {
        // Both coordinates must be non-null. For example, latitude 40.7 with a null longitude
        // falls through to the interest endpoint.
        return if (latitude != null && longitude != null) {
            postsApi.fetchActivitiesPostsNear(
                interest = interest,
                geo = geo,
                latitude = latitude,
                longitude = longitude,
                seenPostIds = seenPostIds,
                allowNonVideo = allowNonVideo,
                contextJson = contextJson,
                limit = limit,
                next = next
            )
        } else {
            postsApi.fetchActivitiesPostsInterest(
                interest = interest,
                geo = geo,
                seenPostIds = seenPostIds,
                allowNonVideo = allowNonVideo,
                contextJson = contextJson,
                limit = limit,
                next = next
            )
        }
    }

    /**
     * Fetches bandit-recommended posts for the Watch Tab video feed.
     */
    suspend fun getWatchTabBanditRecommendedVideos(
        interest: String,
        geo: String,
        latitude: Double?,
        longitude: Double?,
        seenPostIds: List<String>,
        allowNonVideo: Boolean,
        contextJson: String,
        limit: Int,
        next: String? = null
    ): String {
         // The request uses the watch-tab entry point with the home-feed previous point. videoOnly
         // is the negation of allowNonVideo, so allowNonVideo = false asks for video only.
         return postsApi.fetchRecommendationsPosts(
            entryPoint = BANDIT_ENTRY_POINT_WATCH_TAB,
            previousPoint = BANDIT_PREVIOUS_POINT_DEFAULT,
            seenPostIds = seenPostIds,
            videoOnly = !allowNonVideo,
            limit = limit
        )
    }

    /**
     * The hashtag is used as the feed id under the HASHTAG feed type. No "#" stripping is done
     * here, unlike fetchLtksByHashtag.
     */
    suspend fun getVideoPostsForHashTagInChronologicalOrder(
        hasTag:String,
        limit: Int = 20,
        next: String? = null
    ): String {
        return postsApi.fetchPostsFromActivitiesAPI(
            feedType = Posts.Companion.FeedTypeSubPath.HASHTAG,
            feedId = hasTag,
            includes = listOf(
                Posts.Companion.Includes.PROFILES,
                Posts.Companion.Includes.MEDIA_OBJECTS,
                Posts.Companion.Includes.POSTS
            ),
            timePeriod = "chronovideo",
            limit = limit,
            next = next
        )

    }
    
    /**
     * Posts (with the follow state of their creators) for [profiles], [ids] or a [hashtag];
     * [includes] is the comma-separated list of the sideloads to include.
     */
    suspend fun getPostsWithFollowsWithLimit(
        profiles: List<String>?,
        ids: List<String>?,
        includes: String?,
        hashtag: String?,
        limit: Int?,
        next: String?
    ): PostsV3Response? = getPostsFromV3PostsApi(
        includes = includes?.split(",")?.mapNotNull { key ->
            Posts.Companion.Includes.values().firstOrNull { it.name == key.trim() || it.includeKey == key.trim() }
        },
        profiles = profiles,
        ids = ids,
        hashtag = hashtag,
        limit = limit,
        next = next
    )

    /** The newest posts of the followed creators, fetched past the persistent cache. */
    suspend fun getPostsFromV3PostsWithFollowCacheApi(limit: Int?): PostsV3Response? =
        fetchPostsWithFollowCache(limit, forceRefresh = true)

    /** The posts of the followed creators as the persistent cache holds them. */
    suspend fun getFollowCacheFromV3PostsWithFollowCacheApi(limit: Int?): PostsV3Response? =
        fetchPostsWithFollowCache(limit, forceRefresh = false)

    /**
     * The persistent cache is always allowed here. forceRefresh decides whether it is bypassed. No
     * profiles or ids are sent, and any exception yields null.
     */
    private suspend fun fetchPostsWithFollowCache(limit: Int?, forceRefresh: Boolean): PostsV3Response? {
        return try {
            val raw = postsApi.fetchPostsFromV3PostsApi(
                includes = listOf(
                    Posts.Companion.Includes.PROFILES,
                    Posts.Companion.Includes.PRODUCTS,
                    Posts.Companion.Includes.MEDIA_OBJECTS,
                    Posts.Companion.Includes.COMMENT_COUNTS
                ),
                limit = limit,
                persistentCacheForceRefresh = forceRefresh,
                useCacheFeatureFlag = true
            )
            // The decoded response goes through filterBlocked before it is returned.
            filterBlocked(format.decodeFromString(PostsV3Response.serializer(), raw))
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Direct v3 posts call with optional filters. It does not go through LtksRepository, and the
     * network cache is off unless requested.
     */
    suspend fun getPostsFromV3PostsApi(
        includes: List<Posts.Companion.Includes>? = null,
        profiles: List<String>? = null,
        ids: List<String>? = null,
        hashtag: String? = null,
        limit: Int? = null,
        next: String? = null,
        state: String? = null,
        displayName: String? = null,
        start: String? = null,
        end: String? = null,
        useCacheFeatureFlag: Boolean = false
    ): PostsV3Response? {
        // Any network or decoding exception returns null instead of propagating.
        return try {
            // The ids parameter is sent as postIds; the other filters are passed through
            // unchanged, nulls included.
            val raw = postsApi.fetchPostsFromV3PostsApi(
                state = state,
                includes = includes,
                profiles = profiles,
                postIds = ids,
                hashtag = hashtag,
                limit = limit,
                next = next,
                displayName = displayName,
                start = start,
                end = end,
                useCacheFeatureFlag = useCacheFeatureFlag
            )
            // Decoded with the shared kotlinx.serialization format, then passed through
            // filterBlocked like the follow-cache fetch.
            val parsed = format.decodeFromString(PostsV3Response.serializer(), raw)
            return filterBlocked(parsed)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Fixed values for the bandit recommendations request made by the watch-tab method.
     */
    companion object {
        const val BANDIT_ENTRY_POINT_WATCH_TAB = "watch-tab"
        const val BANDIT_PREVIOUS_POINT_DEFAULT = "home-feed"

        /**
         * Returns the last path segment of the URL. For example, a URL whose path is "/p/abc123"
         * with a query "?x=1" yields "abc123", because URI.path excludes the query. A path ending
         * in "/" yields a blank segment and therefore null. Opaque URIs have a null path and also
         * return null. A malformed URL throws, is logged and returns null.
         */
        internal fun shortLinkIdFromUrl(url: String?): String? {
            if (url.isNullOrBlank()) return null
            return try {
                val path = URI(url).path ?: return null
                val lastSegment = path.substringAfterLast("/")
                if (lastSegment.isBlank()) null else lastSegment
            } catch (e: Exception) {
                Timber.e(e, "invalid shortlink url=%s", url)
                null
            }
        }
    }
}
