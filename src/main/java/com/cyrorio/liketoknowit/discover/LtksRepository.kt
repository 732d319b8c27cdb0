/*
 * Fetches posts from the network for several feeds, writes them to the local database, and adds
 * the current user's likes and the follow state of each post's publisher. The LiveData methods all
 * end in fetchLikesAndFollowersAndPost, which queues the cache write, then waits for likes, then
 * for followers, and finally posts one success value through post(). Each listener removes its own
 * source as soon as it fires. The Rx methods keep the same order with flatMap stages, and a final
 * map rebuilds the wrappers and applies the likes a captured list collected earlier. The suspend
 * methods wrap fetcher results in ResponseDataObject, choosing OK, not found or internal error
 * from whether parsing worked and whether the body was empty. Saves go through
 * ConsumerListsRepository, and PostSavesCache is updated afterwards.
 */
package com.cyrorio.liketoknowit.discover

import android.os.SystemClock

import api.brands.Brands
import api.comments.CommentCountStore
import api.posts.Posts.Companion.Includes

import com.cyrorio.liketoknowit.BuildConfig
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.AbstractRepository
import com.cyrorio.liketoknowit.app.AppExecutors
import com.cyrorio.liketoknowit.consumerlists.ConsumerListsRepository
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.discover.api.LtksFetcher
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDeltaResponse
import com.cyrorio.liketoknowit.discover.model.ApiResponseListLtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.feed.api.ActivityFeedFetcher
import com.cyrorio.liketoknowit.likes.LikesRepository
import com.cyrorio.liketoknowit.likes.api.LikesFetcher
import com.cyrorio.liketoknowit.likes.model.Like
import com.cyrorio.liketoknowit.likes.model.LikesMainDelta
import com.cyrorio.liketoknowit.likes.ui.PostSavesCache
import com.cyrorio.liketoknowit.ltkviewer.ApiResponseReviews
import com.cyrorio.liketoknowit.publishers.api.PublishersFetcher
import com.cyrorio.liketoknowit.publishers.api.RecommendedProfilesDelta
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import com.cyrorio.liketoknowit.publishers.followers.FollowersRepository
import com.cyrorio.liketoknowit.publishers.followers.api.FollowersFetcher
import com.cyrorio.liketoknowit.publishers.followers.api.model.Followers
import com.cyrorio.liketoknowit.publishers.followers.model.Follower
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.Base62Utils
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.watch.WatchFeedQuery

import common.extensions.KotlinExtensions
import common.format
import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import common.models.ResponseDataSource.api

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.net.HttpURLConnection.HTTP_INTERNAL_ERROR
import java.net.HttpURLConnection.HTTP_NOT_FOUND
import java.net.HttpURLConnection.HTTP_OK
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import kotlinx.serialization.SerializationException

import models.ActivitiesResponse
import models.ActivityCommentCount
import models.PostV3
import models.PostsV3Response
import models.StaticHashTag
import models.brands.response.follows.ConsumerV1ConnectionsResponse
import models.flows.followinglistflow.FollowingListFlow
import models.socialproof.PostStatsResponse

import org.koin.java.KoinJavaComponent.inject

import timber.log.Timber

/**
 * Each LiveData-returning method builds a new MainThreadMediatorLiveData bound to the caller's
 * scope, so separate calls never share a result holder. A caller gets one posted value per call.
 */
class LtksRepository(
    private val appDatabase: AppDatabase,
    private var activityFeedFetcher: ActivityFeedFetcher,
    private val publishersFetcher: PublishersFetcher,
    private val ltksFetcher: LtksFetcher,
    private val likesFetcher: LikesFetcher,
    private val followersFetcher: FollowersFetcher,
    private val likesRepository: LikesRepository,
    private val followersRepository: FollowersRepository,
    private val consumerListsRepository: ConsumerListsRepository = ConsumerListsRepository()
) : AbstractRepository() {

    /**
     * Resolved lazily from Koin on first use. likePost and unLikePost update it only after the
     * server call has returned without throwing.
     */
    private val postSavesCache: PostSavesCache by inject(PostSavesCache::class.java)

    /**
     * Loads one page of trending posts; next is handed to the fetcher unchanged. Exactly one value
     * ends up posted: the enriched list, the base class's network error handling, or error(null).
     */
    fun fetchTrendingLtks(
        shouldClearCachedLtks: Boolean,
        next: String?,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>> {
        val resultSource = MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>>(
            lifeCycleScope
        )
        val apiSource = ltksFetcher.fetchTrendingLtks(next)
        // The source is removed inside its own listener, so a later emission from the same fetcher
        // source is never handled a second time.
        resultSource.addSource(apiSource) { response ->
            resultSource.removeSource(apiSource)
            // A successful response whose page holds no ltks does not count as a result. It falls
            // through to the last branch and posts error(null), not an empty success.
            if (response != null && response.isSuccessful && !response.data?.ltks.isNullOrEmpty()) {
                // data cannot be null here because the condition above already found its ltks
                // non-empty.
                fetchLikesAndFollowersAndPost(shouldClearCachedLtks, response.data!!, resultSource, lifeCycleScope)
            } else if (response != null && response.isNotSuccessful) {
                // Unsuccessful responses go to the AbstractRepository handler together with this
                // result holder, which then decides what gets posted.
                onGeneralNetworkServiceError(resultSource, response.getApiError(), lifeCycleScope)
            } else {
                // Reached only when the response itself is null.
                resultSource.postValue(ApiResponse.error(null))
            }
        }
        return resultSource
    }

    /**
     * Shared tail of the trending, featured, hashtag, publisher and activity paths. The wrapper
     * list is built once from the delta. The likes stage and then the followers stage change those
     * same wrapper objects in place before post() copies the list into the result.
     */
    fun fetchLikesAndFollowersAndPost(
        shouldClearCachedLtks: Boolean,
        ltksMainDelta: LtksMainDelta,
        resultSource: MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>>,
        lifeCycleScope: CoroutineScope
    ) {
        // The database write is queued on the disk executor and not awaited. The result can
        // therefore be posted before the cache holds these posts.
        storeCacheData(shouldClearCachedLtks, ltksMainDelta)
        // temp list, that will be changed by fetchFollowersAndPost()
        val tempLtksWithPublisher = ltksMainDelta.getLtksWithPublisher(false)

        // fetch likes
        val apiSourceLikes = likesRepository.fetchLikesForLtkIds(
            ltksMainDelta.ltkIds.toTypedArray(), lifeCycleScope)

        // When the likes repository gives no source, the likes stage is skipped and followers are
        // fetched at once.
        if (apiSourceLikes != null) {
            resultSource.addSource(apiSourceLikes) { response ->
                resultSource.removeSource(apiSourceLikes)
                // If the likes response is null or unsuccessful, likes are skipped and the chain
                // still goes on to followers.
                if (response != null && response.isSuccessful) {
                    // An empty or null likes list leaves the wrappers unchanged, and nothing is
                    // written to the database.
                    val likes = response.data?.likes
                    if (!likes.isNullOrEmpty()) {
                        for (like in likes) {
                            // Lower-casing uses the device's default locale, so stored like ids
                            // all share one case. The in-memory match in applyLikesToLtks ignores
                            // case anyway.
                            like.ltkId = like.ltkId.lowercase(Locale.getDefault())
                        }
                        // Only the insert moves to the disk executor. The likes are applied to the
                        // in-memory wrappers right away on the next line, without waiting for the
                        // insert.
                        AppExecutors.appExecutors.diskIO().execute { appDatabase.likesDao.insertAll(likes) }
                        // Applied before the followers stage, so the posted list carries likes
                        // even when the followers request fails.
                        applyLikesToLtks(tempLtksWithPublisher, likes)
                    }
                }
                // The followers stage always runs once the likes source has fired, whatever that
                // response was.
                fetchFollowersAndPost(ltksMainDelta, tempLtksWithPublisher, resultSource, lifeCycleScope)
            }
        } else {
            fetchFollowersAndPost(ltksMainDelta, tempLtksWithPublisher, resultSource, lifeCycleScope)
        }
    }

    /**
     * Every write runs on the disk executor in this order: the optional clear, then profiles, then
     * posts, then media objects. Any null list in the delta is skipped without error.
     */
    private fun storeCacheData(shouldClearCachedLtks: Boolean, ltksMainDelta: LtksMainDelta) {
        AppExecutors.appExecutors.diskIO().execute {
            if (shouldClearCachedLtks) {
                clearFeaturedLtks()
            }

            ltksMainDelta.run {
                // Posts are stored from the delta's ltksWithLowerCaseIds, not from its raw ltks
                // list.
                val ltks = ltksWithLowerCaseIds
                ltksMainDelta.profiles?.let { profiles ->
                    appDatabase.publishersDao.insertAll(profiles)
                }
                ltks?.let {
                    appDatabase.ltksDao.insertAll(it)
                }
                ltksMainDelta.mediaObjects?.let { mediaObjects ->
                    appDatabase.mediaObjectsDao.insertAll(mediaObjects)
                }
            }
        }
    }

    /**
     * Second stage of the LiveData chain. If the source is missing, the response is null or
     * unsuccessful, or data is null, the list is still posted, with likes only.
     */
    private fun fetchFollowersAndPost(
        ltksMainDelta: LtksMainDelta,
        tempLtksWithPublisher: List<LtkWithPublisher>,
        resultSource: MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>>,
        lifeCycleScope: CoroutineScope
    ) {
        // fetch followers
        val apiSourceFollowers = followersRepository.getFollowsForProfileIds(
            ltksMainDelta.publisherIds, lifeCycleScope
        )
        if (apiSourceFollowers != null) {
            resultSource.addSource(apiSourceFollowers) { response ->
                resultSource.removeSource(apiSourceFollowers)
                val data = response?.data
                if (response != null && response.isSuccessful && data != null) {
                    // populateFollowers writes into the same wrappers that post() will copy on the
                    // next line.
                    populateFollowers(data as Followers, tempLtksWithPublisher)
                }
                // post() runs on every branch, so the caller always gets a success once the likes
                // stage is done.
                post(ltksMainDelta, tempLtksWithPublisher, resultSource)
            }
        } else {
            post(ltksMainDelta, tempLtksWithPublisher, resultSource)
        }
    }

    /**
     * The result holds a new ArrayList with the same wrapper objects, not copies of them, along
     * with the delta's meta.
     */
    private fun post(
        ltksMainDelta: LtksMainDelta,
        tempLtksWithPublisher: List<LtkWithPublisher>,
        resultSource: MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>>
    ) {
        resultSource.postValue(
            ApiResponse.success(
                ApiResponseListLtkWithPublisher(
                    ArrayList(tempLtksWithPublisher)
                ), ltksMainDelta.meta
            )
        )
    }

    /**
     * Loads featured posts through a callback API that delivers a holder of the response. It uses
     * the same three outcomes as fetchTrendingLtks: enrich a non-empty page, hand a failure to the
     * base handler, otherwise post error(null).
     */
    fun fetchLtks(
        shouldClearCachedLtks: Boolean,
        next: String?,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>> {
        val resultSource = MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>>(
            lifeCycleScope
        )

        // fetch ltks
        ltksFetcher.fetchFeaturedLtks(next) { ltksMainDelta ->
            if (ltksMainDelta.value?.isSuccessful == true && !(ltksMainDelta.value?.data?.ltks.isNullOrEmpty())) {
                // The condition above checked the same value, but it is read again here, so let
                // guards against data being null at this point.
                ltksMainDelta.value?.data?.let {
                    fetchLikesAndFollowersAndPost(shouldClearCachedLtks, it, resultSource, lifeCycleScope)
                }
            } else if (ltksMainDelta.value?.isNotSuccessful == true) {
                onGeneralNetworkServiceError(resultSource, ltksMainDelta.value?.getApiError(), lifeCycleScope)
            } else {
                resultSource.postValue(ApiResponse.error(null))
            }
        }

        return resultSource
    }

    /**
     * Works in two passes. The first pass attaches each follower record to every wrapper whose
     * publisher has the same profile id, ignoring case; for example follower "AbC" matches
     * publisher "abc". The second pass updates each publisher's followerFlow and copies the
     * wrapper's publisher onto its ltk, whether or not a follower matched.
     */
    private fun populateFollowers(
        followers: Followers,
        tempLtksWithPublisher: List<LtkWithPublisher>
    ) {
        // associate follows for publishers
        followers.followers?.forEach { follower: Follower ->
            val profileId = follower.profileId ?: ""
            // Each follower's profile id is passed to FollowingListFlow.addMemoryFollow before any
            // posts are matched.
            FollowingListFlow.addMemoryFollow(profileId)
            // A missing publisher id and a missing follower id fall back to two different
            // literals. Two nulls therefore never match each other, so a follower with no id is
            // attached to no post.
            val ltkList = tempLtksWithPublisher.filter { ltkWithPublisher ->
                (ltkWithPublisher.publisher?.profile?.id
                    ?: "one").equals(follower.profileId ?: "two", ignoreCase = true)
            }
            // Every matching wrapper gets the follower, so several posts by one publisher all
            // share the same Follower object.
            ltkList.forEach { ltkWithPublisher ->
                ltkWithPublisher.publisher?.follower = follower
            }
        }
        // This pass covers all wrappers, including those that matched no follower.
        tempLtksWithPublisher.forEach { ltkWithPublisher: LtkWithPublisher ->
            ltkWithPublisher.publisher?.profile?.run {
                followerFlow?.updateProfileId(ltkWithPublisher.publisher?.profile?.id ?: "")
            }
            // After this assignment the ltk and its wrapper refer to the same Publisher instance,
            // so follower state set on one is seen through the other.
            ltkWithPublisher.ltk.publisher = ltkWithPublisher.publisher
        }
    }

    fun fetchProductReviewsRx(ids: Array<String>): Single<ApiResponseReviews> {

        return Single.just(ApiResponseReviews())
    }

    /**
     * Runs in order: posts by id (with products and their media when fetchProducts is set), cache
     * write, likes, followers. A final map builds fresh wrappers and attaches followers and the
     * collected likes. The Single emits one LtksMainDeltaResponse stamped with the timestamp and
     * wishCollectionId.
     */
    fun fetchLtksRx(
        ltkIds: Array<String>,
        wishCollectionId: String,
        fetchProducts: Boolean = true,
        fetchProductDetails: Boolean = true
    ): Single<LtksMainDeltaResponse> {

        // Taken when this method is called, not when the Single is subscribed. It counts
        // milliseconds since boot, so it is only useful for comparing against other
        // elapsedRealtime readings.
        val timestamp = SystemClock.elapsedRealtime()
        // The likes go on to the map step, whose new wrappers would otherwise lack them.
        val fetchedLikes = mutableListOf<Like>()

        // Single.fromObservable needs the chain to emit exactly one item. Each flatMap pairs its
        // single inner result with the one post delta, so one item reaches the map.
        return Single.fromObservable(ltksFetcher.fetchPostsById(
            ltkIds,
            if (fetchProducts) listOf(Includes.PRODUCTS, Includes.PRODUCT_MEDIA_OBJECTS) else listOf()
        ).toObservable()
            .flatMap({ ltksMainDelta ->
                // fetch likes
                storeCacheData(false, ltksMainDelta)
                // When the likes fetcher returns no Single, an empty LikesMainDelta stands in. The
                // combiner then skips likes, and the chain still goes on to followers.
                return@flatMap (likesFetcher.fetchLikesForLtkIdsRx(
                    ltksMainDelta.ltkIds.toTypedArray()
                )?.toObservable()?.subscribeOn(Schedulers.io())
                    ?: Single.just(LikesMainDelta()).toObservable())
            }, { ltksMainDelta: LtksMainDelta, likesMainDelta: LikesMainDelta ->
                val tempLtksWithPublisher = ltksMainDelta.getLtksWithPublisher(
                    fetchProductDetails)
                // Likes are stored and applied only when the list is non-null.
                likesMainDelta.likes?.let { likes ->
                    likes.forEach { like: Like ->
                        like.ltkId = like.ltkId.lowercase(Locale.getDefault())
                    }
                    // This insert runs on the Rx io thread that delivered the likes, not on the
                    // disk executor used by storeCacheData.
                    appDatabase.likesDao.insertAll(likes)
                    // The wrappers built in this combiner are dropped once it returns the delta.
                    // That is why the final map applies fetchedLikes again.
                    applyLikesToLtks(
                        tempLtksWithPublisher,
                        likes
                    )
                    fetchedLikes.addAll(likes)
                }
                // Only the raw delta moves on. Wrappers are rebuilt in the map step below.
                ltksMainDelta
            })
            .flatMap({ ltks ->
                val ids = ltks.publisherIds
                // The followers request is subscribed on io. A null result is replaced by an empty
                // Followers, so the pair below always has both halves.
                val followers = followersFetcher.fetchFollowersForProfileIdsRx(
                    ids
                ).subscribeOn(Schedulers.io())
                if (followers != null) {
                    followers
                } else Single.just(Followers()).toObservable()
            }, { ltks, followers ->
                ltks to followers
            })
            .subscribeOn(Schedulers.io())
            .map {
                // getLtksWithPublisher builds new wrapper objects, so everything attached to
                // earlier wrappers has to be applied again here.
                val ltks = it.first
                val tempLtksWithPublisher = ltks.getLtksWithPublisher(
                    fetchProductDetails)
                val followers = it.second
                // Followers are both stored and applied only when their list is non-null. With a
                // null list the wrappers keep no follower information.
                followers.followers?.let { fList ->
                    appDatabase.followersDao.insertAll(fList)
                    populateFollowers(followers, tempLtksWithPublisher)
                }
                // Restores the likes collected in the combiner onto the fresh wrappers. If no
                // likes were fetched, the list is empty and nothing changes.
                applyLikesToLtks(tempLtksWithPublisher, fetchedLikes)
                // The response holds the raw delta, and ltksWithPublisher is set to the enriched
                // wrappers.
                val response = LtksMainDeltaResponse(ltks)
                response.timestamp = timestamp
                response.wishCollectionId = wishCollectionId
                response.ltksWithPublisher = tempLtksWithPublisher
                return@map response
            })

    }

    /**
     * Plain post fetch with no cache write, no likes and no followers. Product details default to
     * off here but on in fetchLtksRx.
     */
    fun fetchPostsWithPublishersRx(
        ltkIds: Array<String>,
        fetchProducts: Boolean = true,
        fetchProductDetails: Boolean = false
    ): Single<List<LtkWithPublisher>> {
        // An empty id array returns an empty list without making any network request.
        if (ltkIds.isEmpty()) {
            return Single.just(emptyList())
        }

        // fetchProducts decides whether the products and product media includes are requested;
        // when it is false the include list is empty.
        return ltksFetcher.fetchPostsById(
            ltkIds,
            if (fetchProducts) listOf(Includes.PRODUCTS, Includes.PRODUCT_MEDIA_OBJECTS) else listOf()
        )
            .subscribeOn(Schedulers.io())
            .map { ltksMainDelta ->
                ltksMainDelta.getLtksWithPublisher(fetchProductDetails)
            }

    }

    /**
     * Calls getPostsWithFollowsWithLimit API to fetch limited information about a post.
     * Failures other than cancellation are logged and result in null.
     */
    suspend fun getPostsFromV3PostsWithFollowsApi(
        includes: List<Includes>? = null,
        profiles: List<String>? = null,
        ids: List<String>? = null,
        hashtag: String? = null,
        limit: Int? = 100,
        next: String? = null,
        useCacheFeatureFlag: Boolean = false
    ): PostsV3Response? {
        // Everything inside the block runs under rethrowCancellationOrLogFailures. The log line
        // records only list sizes, the limit and the exception type and message, not the ids
        // themselves.
        return rethrowCancellationOrLogFailures(
            logFailure = { e ->
                Timber.e(
                    e,
                    "getPostsFromV3PostsWithFollowsApi failed: " +
                        "ids=${ids?.size ?: 0} " +
                        "profiles=${profiles?.size ?: 0} " +
                        "limit=$limit " +
                        "reason=${e::class.java.simpleName}: ${e.message}"
                )
            }
        ) {
            // Null and empty lists both count as zero here.
            val idsSize = ids?.size ?: 0
            val profilesSize = profiles?.size ?: 0
            // The follow-cache path is taken only when all four conditions hold: the caller's
            // flag, the build flag, no ids and no profiles. Any id or profile sends the call to
            // the normal endpoint instead.
            if (useCacheFeatureFlag &&
                BuildConfig.cacheTest &&
                idsSize == 0 &&
                profilesSize == 0
            ) {
                // The two requests run one after the other. Either can return null and is then
                // skipped, so if both are null the method returns a response with an empty posts
                // list, not null.
                val refresh = ltksFetcher.getPostsFromV3PostsWithFollowCacheApi(limit)
                val followCache = ltksFetcher.getFollowCacheFromV3PostsWithFollowCacheApi(limit)
                ArrayList<PostV3>().run {
                    refresh?.let {
                        // Posts from the refresh call come first, followed by the follow-cache
                        // posts, in the order each response lists them.
                        addAll(it.posts ?: emptyList<PostV3>())
                        // Comment counts are applied separately to each partial response, so each
                        // part's counts land on its own posts before those posts are merged.
                        hydrateCommentCountsFromResponse(it)
                    }
                    followCache?.let {
                        addAll(it.posts ?: emptyList<PostV3>())
                        hydrateCommentCountsFromResponse(it)
                    }
                    // Only posts is set on the merged response, so the partial responses' comment
                    // counts are not carried over into it.
                    val r = PostsV3Response()
                    r.posts = this

                    r
                }
            } else {
                // Includes are joined with commas into one parameter, and null includes pass null.
                // Comment counts are applied only when the response is non-null.
                ltksFetcher.getPostsWithFollowsWithLimit(
                    profiles,
                    ids,
                    includes?.joinToString(","),
                    hashtag,
                    limit,
                    next
                )?.also { response ->
                    hydrateCommentCountsFromResponse(response)
                }
            }
        }
    }


    /**
     * Looks up CommentCountStore from Koin on every call and passes it to the companion version,
     * which takes the store as a parameter.
     */
    private fun hydrateCommentCountsFromResponse(response: PostsV3Response) {
        val commentCountStore: CommentCountStore by inject(CommentCountStore::class.java)
        Companion.hydrateCommentCountsFromResponse(response, commentCountStore)
    }

    /**
     * Fetches posts by id, with no likes or followers. A null response or empty ltks posts
     * error(null). Otherwise the posts are cached without clearing and posted with the response's
     * meta.
     */
    fun fetchLtksForWishes(ltkIds: Array<String>, lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>> {
        val resultSource = MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>>(
            lifeCycleScope
        )

        // fetch ltks
        ltksFetcher.fetchLtksById(ltkIds) { response ->
            if (response == null || KotlinExtensions.run { response.ltks?.nullIfEmpty() } == null) {
                resultSource.postValue(ApiResponse.error(null))
            } else {
                // The cache write is queued on the disk executor and not awaited, just as in the
                // enriched paths.
                storeCacheData(false, response)
                val tempLtksWithPublisher = response.getLtksWithPublisher()
                resultSource.postValue(ApiResponse.success(
                    ApiResponseListLtkWithPublisher(
                        ArrayList(tempLtksWithPublisher)
                    ), response.meta
                ))
            }
        }

        return resultSource
    }

    /**
     * Calls the DAOs directly on the caller's thread, unlike storeCacheData, which uses the disk
     * executor. Only posts and media objects are cleared; likes, publishers and followers stay.
     */
    fun clearAllLtks() {
        appDatabase.ltksDao.clearAllLtks()
        appDatabase.mediaObjectsDao.clearAllMediaObjects()
    }

    private fun clearFeaturedLtks() {}

    /**
     * Hashtag page with full enrichment. Unlike fetchTrendingLtks, a successful response with an
     * empty page still goes through the chain and posts an empty success.
     */
    fun fetchLtksByHashtag(hashtag: StaticHashTag, next: String?, lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>> {
        val resultSource = MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>>(
            lifeCycleScope
        )

        // An empty cursor is sent as null, so "" and null both ask the fetcher for the same page.
        val apiSource = ltksFetcher.fetchLtksByHashtag(hashtag, if (next.isNullOrEmpty()) null else next)
        resultSource.addSource(apiSource) { response ->
            resultSource.removeSource(apiSource)
            // let returns Unit for any non-null response, so the elvis branch runs only when the
            // response itself is null.
            response?.let {
                if (response.isSuccessful && response.data != null) {
                    fetchLikesAndFollowersAndPost(false, response.data!!, resultSource, lifeCycleScope)
                } else onGeneralNetworkServiceError(resultSource, response.getApiError(), lifeCycleScope)
            } ?: resultSource.postValue(ApiResponse.error(null))
        }

        return resultSource
    }

    /**
     * Passes all parameters straight to the fetcher, which invokes runWhenDone itself.
     */
    fun fetchFilteredLtksByHashtag(
        hashtag: String?,
        filter: String,
        limit: Int,
        lastLtkId: String? = null,
        runWhenDone: (LtksMainDelta) -> Unit
    ) {

        ltksFetcher.fetchFilteredLtksByHashtag(
            hashtag, filter, limit, lastLtkId, runWhenDone
        )
    }

    /**
     * Bridges a coroutine into a Single. The post ids for the profile and hashtag are fetched in
     * the given scope, then fetchLtksRx loads those posts with likes and follows. Any Exception
     * from either step becomes onError. That includes coroutine cancellation, since
     * CancellationException is an Exception.
     */
    fun fetchLtksByProfileIdAndHashtagWithLikesAndFollow(
        scope: CoroutineScope,
        publisherId: String,
        hashtag: String,
        lastLtkId: String?,
        limit: Int = 20
    ): Single<LtksMainDeltaResponse> {
        return Single.create { emitter ->
            scope.launch {
                try {
                    // A failed lookup leaves data null and gives an empty id array, which is still
                    // passed to fetchLtksRx.
                    val postIds = fetchPostsByProfileIdAndHashTag(
                        profileId = publisherId,
                        hashtag = hashtag,
                        lastLtkId = lastLtkId,
                        limit = limit
                    ).data?.posts?.map { post -> post.id }?.toTypedArray() ?: emptyArray()
                    // likes and follows are loaded together with the posts
                    emitter.onSuccess(fetchLtksRx(postIds, "").await())
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }
        }
    }

    /**
     * The post API for fetching list of posts by post ids
     *
     * @param lastLtkId Used to fetch pagination
     * @param postIds  ids of the posts to fetch
     *
     * @return PostsV3Response An object containing data representing Posts
     */
    suspend fun fetchPostsByPostIds(
        postIds: List<String>,
        lastLtkId: String? = null,
        limit: Int = 20
    ): ResponseDataObject<PostsV3Response> {
        // This endpoint asks for profiles, media objects, cover photos, products and product
        // references.
        val profileIncludeSideLoadList = listOf(Includes.PROFILES, Includes.MEDIA_OBJECTS, Includes.COVER_PHOTOS, Includes.PRODUCTS, Includes.PRODUCT_REFERENCES)
        val apiResponse = ltksFetcher.fetchPostsByPostIds(postIds = postIds, lastLtkId, limit, profileIncludeSideLoadList)
        // The fetcher reports failure as null. For example, a null response gives
        // ResponseCode.Error with status 404, while any non-null response gives Ok with 200.
        val code = if (apiResponse != null) ResponseCode.Ok else ResponseCode.Error
        val httpStatus = if (apiResponse != null) HTTP_OK else HTTP_NOT_FOUND
        return ResponseDataObject(
            code,
            api, apiResponse, httpStatus
        )
    }

    suspend fun fetchPostsByProfileIdAndHashTag(
        profileId: String,
        hashtag: String,
        lastLtkId: String? = null,
        limit: Int = 20
    ): ResponseDataObject<PostsV3Response> {
        // Asks for fewer includes than fetchPostsByPostIds: no cover photos and no product
        // references.
        val profileIncludeSideLoadList = listOf(Includes.PROFILES, Includes.MEDIA_OBJECTS, Includes.PRODUCTS)
        val apiResponse = ltksFetcher.fetchPostsByPublisherIdAndHashTag(profileId, hashtag, lastLtkId, limit, profileIncludeSideLoadList)
        val code = if (apiResponse != null) ResponseCode.Ok else ResponseCode.Error
        val httpStatus = if (apiResponse != null) HTTP_OK else HTTP_NOT_FOUND
        return ResponseDataObject(
            code,
            api, apiResponse, httpStatus
        )
    }

    /**
     * The API for fetching list of post stats
     *
     * @param postIds for which the stats are required
     *
     * @return PostStatsResponse An object containing data representing Post Stats
     */
    private suspend fun fetchPostStatsByPostIds(
        postIds: List<String>
    ): ResponseDataObject<PostStatsResponse> {
        // The stats endpoint returns a raw string, which is decoded with the shared format
        // instance.
        val apiResponse = ltksFetcher.fetchStatsForPostsById(postIds)
        var data: PostStatsResponse? = null
        try {
            // Only SerializationException is caught. In that case data stays null and the result
            // becomes Error with status 404.
            data  = format.decodeFromString(
                PostStatsResponse.serializer(),
                apiResponse
            )
        } catch (exception: SerializationException) {
        }
        val code = if (data != null) ResponseCode.Ok else ResponseCode.Error
        val httpStatus = if (data != null) HTTP_OK else HTTP_NOT_FOUND
        return ResponseDataObject(
            code,
            api, data, httpStatus
        )
    }

    /**
     * Calls the stats API to get an object of PostStatsResponse.
     * Extract the likes count of the post from the response
     *
     * @param postId for which the likes count is required
     *
     * @return Int Likes count of the post
     */
    suspend fun getLikesCountForThePostId(
        postId: String
    ): Int {
        val response = fetchPostStatsByPostIds(
            listOf(postId)
        )

        // Reads the first stats entry without checking its postId. When there are no stats the
        // result is -1, so callers can tell a missing count apart from zero likes.
        return response.data?.postStats?.getOrNull(0)?.likes ?: -1
    }

    /**
     * Calls the stats API to get an object of PostStatsResponse.
     * Extract the likes count of each of the post from the response
     *
     * @param postIds for which the likes count is required
     *
     * @return List<Pair> A list of Pairs containing postId -> likes count
     */
    suspend fun getLikesCountForThePostIds(
        postIds: List<String>
    ): List<Pair<String, Int>> {
        // Unlike the single-post method, a missing count becomes 0 here rather than -1. A missing
        // postId becomes an empty string. The pairs keep the order of the stats response.
        val response = mutableListOf<Pair<String, Int>>()
        fetchPostStatsByPostIds(
            postIds
        ).data?.postStats?.forEach { postStat ->
            response.add((postStat.postId ?: "") to (postStat.likes ?: 0))
        }
        return response
    }

    /**
     * Calls [getUserLikedLtkIds]
     * Extract the list of likes info containing the postIds of each of the post from the response
     *
     * @param postIds for which the likes info is required
     *
     * @return Likes A list of Likes containing postIds of the posts which the user has saved.
     */
    suspend fun getLikesInfoForPosts(
        postIds: List<String>
    ): ResponseDataObject<models.Likes?> {
        // Failures from the saved-status call are thrown through this method. When it returns, the
        // result is always Ok with 200, even if no post is saved.
        val likes = getUserLikedLtkIds(postIds = postIds)
        // Each saved id becomes a models.Like with only postId set.
        val likesList = likes.map { models.Like(
            postId = it
        ) }.toMutableList()

        val likeMainDelta = models.Likes(
            likes =likesList
        )

        return ResponseDataObject(
            ResponseCode.Ok,
            ResponseDataSource.api, likeMainDelta, HTTP_OK
        )
    }

    /*****
     * [hasUserLikedThePost]
     * check if a consumer has liked a given post
     *****/
    suspend fun hasUserLikedThePost(postId: String): Boolean {
        // A blank id returns false without any network call.
        if (postId.isBlank()) return false
        val results = consumerListsRepository.checkPostsSaved(listOf(postId)).await()
        // The post counts as liked only if an entry is both saved and has the same id, ignoring
        // case.
        return results.any { dto ->
            dto.saved && dto.entityId.equals(postId, ignoreCase = true)
        }
    }

    /**
     * An empty list returns at once without a network call. Entries with a null entityId are
     * dropped.
     */
    suspend fun getUserLikedLtkIds(postIds: List<String>): List<String> {
        if (postIds.isEmpty()) return emptyList()
        return consumerListsRepository.checkPostsSaved(postIds).await()
            .filter { it.saved }
            .mapNotNull { it.entityId }
    }

    /*****
     * [likePost]
     * like a post
     *****/
    suspend fun likePost(postId: String): String {
        // A blank id returns an empty string without saving anything.
        if (postId.isBlank()) return ""
        val profileId = consumerListsRepository.savePost(postId).await()
        // If savePost fails, await throws and the cache is left unchanged, so the cache only ever
        // records saves the server accepted.
        postSavesCache.markSaved(postId)
        return profileId!!
    }

    /*****
     * [unLikePost]
     * unlike a post
     *****/
    suspend fun unLikePost(postId: String) {
        // A blank id returns without any network call.
        if (postId.isBlank()) return
        consumerListsRepository.removePost(postId).await()
        // Runs only after removePost completes without throwing.
        postSavesCache.markUnsaved(postId)
    }

    /***
     * fetchLtksByPublisher
     *
     * @param publisher
     */
    fun fetchLtksByPublisher(
        publisher: Publisher,
        lastLtkId: String?,
        limit: Int,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>> {
        // Subscribes to the publisher's post fetch without setting a scheduler. Errors post
        // error(null), and successes go through the shared likes-and-followers chain.
        val resultSource = MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>>(
            lifeCycleScope
        )

        val allCompositeDisposables = CompositeDisposable()
        ltksFetcher.fetchPostsByProfileId(
            publisher.profile.id,
            lastLtkId,
            limit
        ).subscribeBy(
            onError = {
                // error handling
                resultSource.postValue(ApiResponse.error(null))
            },
            onSuccess = {
                fetchLikesAndFollowersAndPost(false, it, resultSource, lifeCycleScope)
            }
        ).addTo(allCompositeDisposables)

        return resultSource
    }

    /**
     * Uses the publisher's profile id and passes the other arguments through unchanged.
     */
    fun fetchLtksByPublisherRx(
        publisher: Publisher,
        lastLtkId: String?,
        limit: Int,
        getOnlyLtks: Boolean = false
    ): Single<LtksMainDeltaResponse> {
        return fetchLtksByPublisherIdRx(
            publisher.profile.id,
            lastLtkId,
            limit,
            getOnlyLtks
        )
    }

    private fun fetchLtksByPublisherIdRx(
        publisherId: String,
        lastLtkId: String?,
        limit: Int,
        getOnlyLtks: Boolean = false
    ): Single<LtksMainDeltaResponse> {

        // When getOnlyLtks is set, the method writes nothing to the database and fetches no likes
        // or followers. Wrappers are built here directly from the response.
        if (getOnlyLtks) {
            return Single.fromObservable(ltksFetcher.fetchPostsByProfileId(
                publisherId,
                lastLtkId,
                limit
            ).subscribeOn(Schedulers.io())
                .toObservable()
                .map { response ->

                    LtksMainDeltaResponse(
                        response
                    ).apply {
                        // Every post on the page gets the first profile in the response as its
                        // publisher. If the response has no profiles, a new ProfileLegacy is used.
                        val publisher: ProfileLegacy = ltksMainDelta.profiles?.getOrNull(0) ?: ProfileLegacy()
                        // Products are matched to each post by id, ignoring case, in the order of
                        // productIds, and ids with no product are dropped. For example, productIds
                        // ["A","b"] with only product "a" present gives [a]. Every wrapper gets
                        // the delta's whole media object list.
                        val ltkWithPublisher = ltksMainDelta.ltks?.map { ltk ->
                            val products: List<Product> = ltk.productIds?.mapNotNull { id ->
                                ltksMainDelta.products?.find { product ->
                                    product.id.equals(id, ignoreCase = true)
                                }
                            } ?: emptyList()
                            LtkWithPublisher(
                                ltk,
                                Publisher(
                                    publisher
                                )
                            ).apply { this.products = products }.apply { mediaObjects = ltksMainDelta.mediaObjects } }?.toMutableList() ?: mutableListOf()
                        ltksWithPublisher = (
                            ltkWithPublisher
                        )
                    }
                })
        }
        // In full mode the page goes through fetchLikesFollowsRx, which adds cache writes, likes
        // and followers.
        return Single.fromObservable(ltksFetcher.fetchPostsByProfileId(
            publisherId,
            lastLtkId,
            limit
        ).toObservable()
            .fetchLikesFollowsRx())
    }

    /**
     * A member extension, so it can only be called within the repository. Its stages mirror
     * fetchLtksRx, but the cache writes happen inline on the stream's thread and never clear
     * earlier data. The response carries no wishCollectionId.
     */
    fun Observable<LtksMainDelta>.fetchLikesFollowsRx(): Observable<LtksMainDeltaResponse> {

        // Taken when the chain is built, not when it is subscribed.
        val timestamp = SystemClock.elapsedRealtime()
        // The likes go on to the last step, whose new wrappers would otherwise lack them.
        val fetchedLikes = mutableListOf<Like>()

        return this@fetchLikesFollowsRx.flatMap({
            // fetch likes
            val tempLtksWithPublisher = it.ltksWithLowerCaseIds
            // Profiles, posts and media objects are written inside the flatMap, on whichever
            // thread emits the page, not on the disk executor.
            it.profiles?.let { publishers ->
                appDatabase.publishersDao.insertAll(publishers)
            }
            tempLtksWithPublisher?.let { ltks ->
                appDatabase.ltksDao.insertAll(
                    ltks
                )
            }
            // A null media list is inserted as an empty list rather than skipped, as
            // storeCacheData would do.
            appDatabase.mediaObjectsDao.insertAll(it.mediaObjects ?: emptyList())
            // Likes are requested for all post ids on the page, subscribed on io.
            likesFetcher.fetchLikesForLtkIdsRx(
               it.ltkIds.toTypedArray()
            )?.toObservable()?.subscribeOn(Schedulers.io())
        }, { ltksMainDelta: LtksMainDelta, likesMainDelta: LikesMainDelta ->
            val tempLtksWithPublisher = ltksMainDelta.getLtksWithPublisher()
            // Ids are lower-cased in a separate pass before the likes are stored and applied
            // below.
            likesMainDelta.likes?.let { likes ->
                likes.forEach { like: Like ->
                    like.ltkId = like.ltkId.lowercase(Locale.getDefault())
                }
            }
            // The likes are stored, applied to this combiner's wrappers, and kept in fetchedLikes
            // for the final map, which builds new wrappers.
            likesMainDelta.likes?.let { likes: List<Like> ->
                appDatabase.likesDao.insertAll(likes)
                applyLikesToLtks(
                    tempLtksWithPublisher,
                    likes
                )
                fetchedLikes.addAll(likes)
            }
            // Only the raw delta moves on to the followers stage.
            ltksMainDelta
        }).flatMap({ ltks ->
            val ids = ltks.publisherIds
            // Followers are requested for the publisher ids of the page, subscribed on io.
            followersFetcher.fetchFollowersForProfileIdsRx(
                ids
            ).subscribeOn(Schedulers.io())
        }, { ltks, followers ->
            ltks to followers
        })
            .subscribeOn(Schedulers.io())
            .map {
                val ltks = it.first
                val tempLtksWithPublisher =
                    ltks.getLtksWithPublisher()
                val followers = it.second
                // Followers are stored only when their list is non-null, but populateFollowers
                // runs either way and tolerates a null list.
                followers.followers?.let { fList ->
                    appDatabase.followersDao.insertAll(fList)
                }
                populateFollowers(followers, tempLtksWithPublisher)
                // Puts the collected likes onto the wrappers built in this map.
                applyLikesToLtks(tempLtksWithPublisher, fetchedLikes)
                val response = LtksMainDeltaResponse(ltks)
                response.timestamp = timestamp
                response.ltksWithPublisher = tempLtksWithPublisher
                response
            }
    }

    /**
     * Fetches a publisher's posts with no includes. A null result gives Error with status 404.
     */
    suspend fun fetchPostsByPublisherIdWithoutSideLoad(
        publisherId: String, limit: Int
    ): ResponseDataObject<PostsV3Response> {
        val postV3Response = ltksFetcher.fetchPostsByProfileId(
            publisherId, limit
        )
        val code = if (postV3Response != null) ResponseCode.Ok else ResponseCode.Error
        val httpStatus = if (postV3Response != null) HTTP_OK else HTTP_NOT_FOUND
        return ResponseDataObject(
            code,
            api, postV3Response, httpStatus
        )
    }

    /**
     * Passes the short hash to the fetcher and hands its result, which may be null, to
     * runWhenDone.
     */
    fun fetchLtksByShortHashes(
        shortHash: String,
        runWhenDone: (LtksMainDelta?) -> Unit
    ) {
        ltksFetcher.fetchLtksByShortHashes(
            shortHash
        ) {
            runWhenDone(it)
        }
    }

    fun fetchLtksByHashes(hashes: Array<String>, lifeCycleScope: CoroutineScope, runWhenDone: (LtksMainDelta?) -> Unit): MainThreadMediatorLiveData<ApiResponse<LtksMainDelta>> {
        val resultSource = MainThreadMediatorLiveData<ApiResponse<LtksMainDelta>>(lifeCycleScope)

        // Each hash is decoded from base62 into a UUID string, and hashes that fail to decode are
        // dropped. For example, three hashes with one undecodable lead to a request for two ids.
        val uuids = hashes.mapNotNull { Base62Utils.decodeBase62ToUUID(it)?.toString() }
        ltksFetcher.fetchLtksById(uuids.toTypedArray()) { ltksMainDelta ->
            runWhenDone(ltksMainDelta)
        }
        return resultSource

    }

    /**
     * For each like, only the first wrapper whose post id matches, ignoring case, receives it. If
     * several likes name the same post, the later one replaces the earlier. A null list on either
     * side does nothing.
     */
    fun applyLikesToLtks(
        ltks: List<LtkWithPublisher>?,
        likes: List<Like>?
    ) {
        likes?.forEach { like: Like ->
            ltks?.find {
                // A post with a null id is compared against a fixed literal so the comparison
                // still runs on strings.
                like.ltkId.equals(it.ltk.id ?: "<no>", ignoreCase = true)
            }?.like = like
        }

    }

    /**
     * Returns null when the feed fetcher gives no source, so the caller has nothing to observe.
     */
    fun getActivities(
        lastId: String?,
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>>? {
        val resultSource = MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>>(
            lifeCycleScope
        )

        val apiSource = activityFeedFetcher.fetchActivities(lastId) ?: return null
        resultSource.addSource(apiSource) { response ->
            resultSource.removeSource(apiSource)
            if (response != null && response.isSuccessful && response.data != null) {
                // An empty activity list posts an empty success, unlike fetchTrendingLtks, which
                // posts error(null) for an empty page.
                if (!response.data.activities.isNullOrEmpty()) {
                    // The activity data is passed into the shared chain as the post delta, without
                    // clearing the cache.
                    fetchLikesAndFollowersAndPost(false, response.data!!, resultSource, lifeCycleScope)
                } else {
                    resultSource.postValue(ApiResponse.success(ApiResponseListLtkWithPublisher(ArrayList())))
                }
            } else {
                resultSource.postValue(ApiResponse.error(null))
            }
        }

        return resultSource
    }

    /**
     * Passes a successful response through unchanged. A null response, a failure, or null data
     * posts error(null).
     */
    fun fetchForYou(
        lifeCycleScope: CoroutineScope
    ): MainThreadMediatorLiveData<ApiResponse<RecommendedProfilesDelta>> {
        val resultSource = MainThreadMediatorLiveData<ApiResponse<RecommendedProfilesDelta>>(
            lifeCycleScope
        )

        // fetch recommended publishers
        val apiSource = publishersFetcher.fetchRecommendedPublishers()
        resultSource.addSource(apiSource) { response ->
            resultSource.removeSource(apiSource)
            if (response != null && response.isSuccessful && response.data != null) {
                resultSource.postValue(response)
            } else {
                resultSource.postValue(ApiResponse.error(null))
            }
        }

        return resultSource
    }

    /**
     * Subscribes on io and delivers on the Android main thread.
     */
    fun fetchForYouRx(): Single<RecommendedProfilesDelta> {
        return publishersFetcher.fetchRecommendedPublishersRx()
            .subscribeOn(
                Schedulers.io()
            ).observeOn(
                AndroidSchedulers.mainThread()
            )
    }

    /**
     * Same threading as fetchForYouRx. The return type is whatever the fetcher's Rx type is after
     * these two operators.
     */
    fun fetchLtkPostRecommendations(next: String? = null) =
        ltksFetcher.fetchLtkPostRecommendationsRx(next)
            .subscribeOn(
                Schedulers.io()
            )
            .observeOn(
                AndroidSchedulers.mainThread()
            )

    /**
     * Parses the raw JSON body and removes blocked profiles. The status follows from the body:
     * parsed gives 200, an empty body gives 404, and a non-empty body that fails to parse gives
     * 500.
     */
    suspend fun getVideoPostsForHomeFeedInChronologicalOrder(
        limit: Int = 20,
        next: String? = null
    ): ResponseDataObject<ActivitiesResponse?> {
        val responseString = ltksFetcher.getVideoPostsForHomeFeedInChronologicalOrder(limit, next)
        val response = ActivitiesResponse.fromJson(responseString)?.let { filterBlocked(it) }
        val code = if (response != null) ResponseCode.Ok else ResponseCode.Error
        val httpStatus = if (response != null) HTTP_OK else {
            if (responseString.isEmpty()) HTTP_NOT_FOUND else HTTP_INTERNAL_ERROR
        }
        return ResponseDataObject(
            code,
            api,
            response,
            httpStatus
        )

    }

    /**
     * Same parsing and status rules as the home feed method, applied to one profile's video posts.
     */
    suspend fun getVideoPostsForProfileInChronologicalOrder(
        profileId: String,
        limit: Int = 20,
        next: String? = null
    ): ResponseDataObject<ActivitiesResponse?> {
        val responseString = ltksFetcher.getVideoPostsForProfileInChronologicalOrder(profileId, limit, next)
        val response = ActivitiesResponse.fromJson(responseString)?.let { filterBlocked(it) }
        val code = if (response != null) ResponseCode.Ok else ResponseCode.Error
        val httpStatus = if (response != null) HTTP_OK else {
            if (responseString.isEmpty()) HTTP_NOT_FOUND else HTTP_INTERNAL_ERROR
        }
        return ResponseDataObject(
            code,
            api,
            response,
            httpStatus
        )
    }

    suspend fun getBrandRepostedVideoActivities(brandProfileId: String): ResponseDataObject<ActivitiesResponse?> {
        val responseString = ltksFetcher.getBrandRepostedVideoActivities(brandProfileId)
        val response = ActivitiesResponse.fromJson(responseString)?.let { filterBlocked(it) }
        // The same three-way status rule, written as a when over the parse result and the body.
        val (code, httpStatus) = when {
            response != null -> ResponseCode.Ok to HTTP_OK
            responseString.isEmpty() -> ResponseCode.Error to HTTP_NOT_FOUND
            else -> ResponseCode.Error to HTTP_INTERNAL_ERROR
        }
        return ResponseDataObject(
            code,
            api,
            response,
            httpStatus
        )
    }
    /**
     * Same parsing and status rules, applied to the discover main video feed.
     * parseWatchTabActivitiesJson also calls this feed as its fallback.
     */
    suspend fun getVideoPostsForDiscoverMainFeedInChronologicalOrder(
        limit: Int = 20,
        next: String? = null
    ): ResponseDataObject<ActivitiesResponse?> {
        val responseString = ltksFetcher.getVideoPostsForDiscoverMainFeedInChronologicalOrder(limit, next)
        val response = ActivitiesResponse.fromJson(responseString)?.let { filterBlocked(it) }
        val code = if (response != null) ResponseCode.Ok else ResponseCode.Error
        val httpStatus = if (response != null) HTTP_OK else {
            if (responseString.isEmpty()) HTTP_NOT_FOUND else HTTP_INTERNAL_ERROR
        }
        return ResponseDataObject(
            code,
            api,
            response,
            httpStatus
        )
    }

    /**
     * Fetch video post in chronological order with search hashtag
     * @param hashtag hashtag from the search to send to the api
     * @param limit
     * @param next
     */
    suspend fun getVideoPostsForDiscoverHashTagInChronologicalOrder(
        hashtag: String,
        limit: Int = 20,
        next: String? = null
    ): ResponseDataObject<ActivitiesResponse?> {
        //get rid of the '#'
        val hashtagName = hashtag.replace("#","")
        // Every '#' in the input is removed, not only a leading one; for example "#summer" becomes
        // "summer" and "##a#b" becomes "ab".
        val responseString = ltksFetcher.getVideoPostsForHashTagInChronologicalOrder(hashtagName, limit, next)
        val response = ActivitiesResponse.fromJson(responseString)?.let { filterBlocked(it) }
        val code = if (response != null) ResponseCode.Ok else ResponseCode.Error
        val httpStatus = if (response != null) HTTP_OK else {
            if (responseString.isEmpty()) HTTP_NOT_FOUND else HTTP_INTERNAL_ERROR
        }
        return ResponseDataObject(
            code,
            api,
            response,
            httpStatus
        )
    }

    /**
     * A null contextJson is sent as an empty string. The parsing and any fallback happen in
     * parseWatchTabActivitiesJson.
     */
    suspend fun getWatchTabPostsInChronologicalOrder(
        query: WatchFeedQuery,
        next: String? = null
    ): ResponseDataObject<ActivitiesResponse?> {
        val responseString = ltksFetcher.getWatchTabPostsInChronologicalOrder(
            interest = query.interest,
            geo = query.geo,
            latitude = query.latitude,
            longitude = query.longitude,
            seenPostIds = query.seenPostIds,
            allowNonVideo = query.allowNonVideo,
            contextJson = query.contextJson.orEmpty(),
            limit = query.limit,
            next = next
        )
        return parseWatchTabActivitiesJson(responseString, query, next)
    }

    /**
     * Recognises the error body with plain string checks rather than JSON parsing. The trimmed
     * body must start with a brace, contain the error_code key, and contain either "not-found" or
     * a 404 status with or without a space. For example {"error_code":"x","status":404} matches,
     * while a non-JSON 404 page does not.
     */
    private fun isWatchFeedEndpointUnavailableError(body: String): Boolean {
        val trimmed = body.trim()
        if (!trimmed.startsWith("{")) return false
        if (!trimmed.contains("\"error_code\"")) return false
        return trimmed.contains("not-found") ||
            trimmed.contains("\"status\":404") ||
            trimmed.contains("\"status\": 404")
    }

    /**
     * Bandit-ranked variant of the watch feed. It builds the same request from the query and uses
     * the same parsing and fallback.
     */
    suspend fun getWatchBanditRecommendedVideos(
        query: WatchFeedQuery,
        next: String? = null
    ): ResponseDataObject<ActivitiesResponse?> {
        val responseString = ltksFetcher.getWatchTabBanditRecommendedVideos(
            interest = query.interest,
            geo = query.geo,
            latitude = query.latitude,
            longitude = query.longitude,
            seenPostIds = query.seenPostIds,
            allowNonVideo = query.allowNonVideo,
            contextJson = query.contextJson.orEmpty(),
            limit = query.limit,
            next = next
        )

        return parseWatchTabActivitiesJson(responseString, query, next)
    }

    /**
     * If the first parse fails on a non-blank body that looks like an endpoint-unavailable error,
     * the discover main feed is fetched with the query's limit and the same next value and parsed
     * instead. Logs record only the body length. The status is taken from whichever body was
     * parsed last.
     */
    private suspend fun parseWatchTabActivitiesJson(
        responseString: String,
        query: WatchFeedQuery,
        next: String?
    ): ResponseDataObject<ActivitiesResponse?> {
        var effectiveResponseString = responseString
        var response = ActivitiesResponse.fromJson(effectiveResponseString)?.let { filterBlocked(it) }
        // A blank body skips both the log and the fallback. For a body of only spaces the code
        // then reports 500, because that body is not empty.
        if (response == null && effectiveResponseString.isNotBlank()) {
            Timber.w(
                "parseWatchTabActivitiesJson: ActivitiesResponse.fromJson failed; bodyLength=%d",
                effectiveResponseString.length
            )
            if (isWatchFeedEndpointUnavailableError(effectiveResponseString)) {
                effectiveResponseString = ltksFetcher.getVideoPostsForDiscoverMainFeedInChronologicalOrder(
                    query.limit,
                    next
                )
                response = ActivitiesResponse
                    .fromJson(effectiveResponseString)
                    ?.let { filterBlocked(it) }
                if (response != null) {
                    Timber.i("parseWatchTabActivitiesJson: watch endpoint unavailable; using discover main video feed as fallback")
                } else if (effectiveResponseString.isNotBlank()) {
                    Timber.w(
                        "parseWatchTabActivitiesJson: fallback discover feed parse failed; bodyLength=%d",
                        effectiveResponseString.length
                    )
                }
            }
        }
        val code = if (response != null) ResponseCode.Ok else ResponseCode.Error
        val httpStatus = if (response != null) HTTP_OK else {
            // After a fallback, 404 versus 500 depends on the fallback body, not the original
            // error body.
            if (effectiveResponseString.isEmpty()) HTTP_NOT_FOUND else HTTP_INTERNAL_ERROR
        }
        return ResponseDataObject(
            code,
            api,
            response,
            httpStatus
        )
    }

    /**
     * Helpers that take all their inputs as parameters. getPostsFromV3PostsWithFollowsApi and the
     * instance hydrate method call them.
     */
    companion object {
        // Cancellation is passed on; any other failure is logged and yields null
        internal suspend fun <T> rethrowCancellationOrLogFailures(
            logFailure: (Throwable) -> Unit,
            block: suspend () -> T
        ): T? {
            // CancellationException is caught first and rethrown, so coroutine cancellation still
            // propagates. kotlinx's CancellationException is this same Java type.
            return try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any other Exception is logged through the caller's lambda, and the method
                // returns null. Throwables that are not Exceptions are not caught here.
                logFailure(e)
                null
            }
        }

        /**
         * Builds a map from each normalised post id to its count, skipping entries whose id is
         * missing or blank or whose count is missing. For example, entries (" ABC ", 3), ("", 5)
         * and ("def", null) give {"abc"=3}. With duplicate ids, toMap keeps the last entry.
         */
        internal fun hydrateCommentCountsFromResponse(
            response: PostsV3Response,
            store: CommentCountStore
        ) {
            // post ids are matched trimmed and lower-cased
            val countsByPostId = response.commentCounts?.mapNotNull { count: ActivityCommentCount ->
                val postId = count.postId?.trim()?.lowercase(Locale.ROOT)?.takeIf { it.isNotEmpty() }
                postId?.let { id -> count.commentCount?.let { id to it } }
            }?.toMap() ?: emptyMap()
            // With no usable counts, neither the posts nor the store are touched.
            if (countsByPostId.isEmpty()) return
            // Each post is normalised the same way before lookup, so a post with id "Abc "
            // receives the count stored under "abc".
            response.posts?.forEach { post: PostV3 ->
                countsByPostId[post.id.trim().lowercase(Locale.ROOT)]?.let { post.commentCount = it }
            }
            // The store receives the whole map, including ids for which the response has no post.
            store.setAll(countsByPostId)
        }
    }

    /**
     * Ids of the consumers who liked [postId], in the order of the likes sample, blocked profiles
     * left out. A liker counts by its profile id, else by its user id; blank ids are skipped.
     */
    suspend fun getPostLikerIds(postId: String): List<String> {
        if (postId.isBlank()) return emptyList()
        // Only the single sample page returned for the post is parsed, and blocked profiles are
        // removed before the ids are read.
        val page = ConsumerV1ConnectionsResponse.parseConnectionPage(
            Brands.fetchPostLikesSampleV1(postId).data
        ).filterBlocked()
        return page.nodes.mapNotNull { liker ->
            liker.resolvedLtkProfileId()?.takeIf { it.isNotBlank() }
                ?: liker.userId?.takeIf { it.isNotBlank() }
        }
    }

}
