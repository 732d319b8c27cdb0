/*
 * Sends follow and unfollow requests for publishers, pages through the current user's followers
 * and fetches follower statistics, copying server results into the local followers and publishers
 * tables. Coroutine methods report back through callbacks or MainThreadMediatorLiveData, and the
 * Rx variants return Single chains that do their database work on the io scheduler. The follow
 * paths first record the matchmaking flag on repo, then write the new follower locally and emit
 * the changed publisher on followerViewModel's follow stream. Unfollow, its counterpart, deletes
 * the row and emits on unfollow. Follower lists and statistics are read through the fetcher and
 * the API helpers, and paged results are cached in appDatabase.
 */
package com.cyrorio.liketoknowit.publishers.followers

import android.text.TextUtils

import androidx.lifecycle.LiveData

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.error.ApiError
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.publishers.followers.api.FollowersApiHelper
import com.cyrorio.liketoknowit.publishers.followers.api.FollowersFetcher
import com.cyrorio.liketoknowit.publishers.followers.api.FollowsStatisticsApiHelper
import com.cyrorio.liketoknowit.publishers.followers.api.model.Followers
import com.cyrorio.liketoknowit.publishers.followers.api.model.FollowersStatisticsDelta
import com.cyrorio.liketoknowit.publishers.followers.api.model.FollowsStatisticsDelta
import com.cyrorio.liketoknowit.publishers.followers.model.Follower
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowerViewModel
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.utilities.SingleLiveEvent
import com.cyrorio.liketoknowit.wishcollection.InfluencerViewHolder

import common.Repo
import common.extensions.KotlinExtensions

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import models.FollowResponse
import models.FollowersRequestData

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * Collaborators are resolved lazily through Koin's inject(), so each is looked up on first use
 * rather than at construction; only the database is passed in.
 */
class FollowersRepository(private val appDatabase: AppDatabase) : KoinComponent {

    private val followersFetcher: FollowersFetcher by inject()
    private val followersApiHelper: FollowersApiHelper by inject()
    private val mFollowsStatisticsApiHelper: FollowsStatisticsApiHelper by inject()
    internal val followerViewModel: FollowerViewModel by inject()
    internal val repo: Repo by inject()

    fun followPublisher(
        publisher: Publisher,
        resultSource: MainThreadMediatorLiveData<Publisher>,
        resultSource2: MainThreadMediatorLiveData<Publisher>,
        lifeCycleScope: CoroutineScope,
        isFollowRequestedFromMatchMaking: Boolean = false,
        runWhenDone: (Boolean) -> Unit,
    ) {
        // Set synchronously before the coroutine starts, so the flag is already stored on repo
        // when addFollows runs.
        repo.setWasLatestFollowRequestedFromMatchmaking(isFollowRequestedFromMatchMaking)
        lifeCycleScope.launch {
            val requestData = FollowersRequestData(
                publisher.profile.id, models.FollowType.USER
            )
            val response = repo.addFollows(requestData, isFollowRequestedFromMatchMaking)
            // Both 200 and 201 count as success; any other status only logs and reports false to
            // the caller.
            if (response.responseStatus == 200 || response.responseStatus == 201) {
                val data = response.getData<FollowResponse>()

                // When the response carries no follow, the publisher still gets a non-null, empty
                // Follower; a missing follow id becomes an empty string.
                data?.follow?.let { follow ->
                    publisher.follower = Follower(
                        follow.id ?: "",
                        follow.dateFollowed,
                        follow.profileId,
                        follow.userId
                    )

                    publisher.follower?.let {
                        // The insert runs before the count on the same IO coroutine, so the count
                        // includes the new row; exactly one row for the user means this was their
                        // first follow, and only then is the event logged.
                        lifeCycleScope.launch(Dispatchers.IO) {
                            publisher.follower?.let { follower ->
                                appDatabase.followersDao.insert(follower)
                            }
                            User.currentUser?.userId?.let {
                                if (appDatabase.followersDao.getFollowerByUserId(it).size == 1) {
                                    Eventing.logEventAction("/first-follow")
                                }
                            }
                        }
                    }
                } ?: run {
                    publisher.follower = Follower()
                }

                // Both sources are posted while the IO insert above may still be running, because
                // that coroutine is not awaited.
                resultSource2.postValue(publisher)
                resultSource.postValue(publisher)

                // runWhenDone(true) is called only after this emit returns, so callers see the
                // follow stream updated first.
                followerViewModel.follow.emit(publisher)

                runWhenDone(true)
            } else {
                Timber.d("error FollowersRepository - status: ${response.responseStatus}, error message: ${response.responseMessage}")
                runWhenDone(false)
            }
        }
    }


    /**
     * Follows through the Rx API helper; when the helper returns null, the chain falls back to
     * Single.just(publisher) with no database write and no emission.
     */
    fun followPublisherRx(
        publisher: Publisher,
        followType: FollowType = FollowType.USER,
        lifeCycleScope: CoroutineScope,
        isFollowRequestedFromMatchMaking: Boolean = false
    ): Single<Publisher> {
        repo.setWasLatestFollowRequestedFromMatchmaking(isFollowRequestedFromMatchMaking)
        return Single.fromObservable(
            followersApiHelper.followPublisherRx(publisher, followType)
                ?.toObservable()
                ?.subscribeOn(Schedulers.io())
                ?.map {
                    // This map runs on the io scheduler (subscribeOn above), which keeps the
                    // insert and count queries off the main thread.
                    it.follows?.let {
                        // Only the first returned follow is used
                        it[0]?.let { follow ->
                            publisher.follower = follow

                            appDatabase.followersDao.insert(follow)
                            User.currentUser?.userId?.let {
                                if (appDatabase.followersDao.getFollowerByUserId(it).size == 1) {
                                    Eventing.logEventAction("/first-follow")
                                }
                            }
                        }
                    }

                    // Launched without waiting, so the Single can succeed before the follow stream
                    // has received the publisher.
                    lifeCycleScope.launch {
                        followerViewModel.follow.emit(publisher)
                    }
                    return@map publisher
                } ?: Single.just(publisher).toObservable()
        )
    }

    /**
     * Only a 204 response counts as a successful unfollow; anything else is logged and reported as
     * false.
     */
    fun unfollowPublisher(publisher: Publisher, lifeCycleScope: CoroutineScope, runWhenDone: (Boolean) -> Unit) {
        lifeCycleScope.launch {
            val result = SingleLiveEvent<Publisher>(lifeCycleScope)
            val response = repo.removeFollows(listOf(publisher.profile.id))
            if (response.responseStatus == 204) {
                // The row delete runs on its own IO coroutine and is not awaited before the
                // in-memory update and the callback below.
                lifeCycleScope.launch (Dispatchers.IO) {
                    publisher.follower?.let { follower ->
                        appDatabase.followersDao.delete(follower)
                    }
                }
                // Keeps the Follower object on the publisher but clears its profileId in memory.
                publisher.follower?.profileId = null
                result.postValue(publisher)

                // Emitted in a separate coroutine, so runWhenDone(true) does not wait for the
                // unfollow stream.
                lifeCycleScope.launch {
                    followerViewModel.unfollow.emit(publisher)
                }

                runWhenDone(true)
            } else {
                Timber.d("error FollowersRepository - status: ${response.responseStatus}, error message: ${response.responseMessage}")
                runWhenDone(false)
            }
        }
    }


    /**
     * Returns null when the fetcher gives no LiveData. Otherwise the result gets either the
     * follower publishers reloaded from the database with the server's meta, or an error wrapping
     * NoFollowersException when the page has no followers. A null or unsuccessful response posts
     * nothing.
     */
    fun fetchFollowers(lastFollowerId: String? = null, lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<List<Publisher?>?>>? {
        val result = MainThreadMediatorLiveData<ApiResponse<List<Publisher?>?>>(lifeCycleScope)
        val apiResponse = followersFetcher.fetchFollowersForCurrentUser(lastFollowerId)
        if (apiResponse != null) {
            result.addSource(apiResponse) { response ->
                result.removeSource(apiResponse)
                if (response != null && response.isSuccessful) {
                    val feedResponse = response.data
                    if (feedResponse != null && feedResponse.followers?.isNotEmpty() == true) {
                        lifeCycleScope.launch(Dispatchers.IO) {
                            // A null or empty lastFollowerId means the first page, so the cached
                            // followers are wiped before inserting; later pages append to what is
                            // already stored.
                            if (TextUtils.isEmpty(lastFollowerId)) {
                                deleteAllFollowers()
                            }
                            feedResponse.profiles?.let {
                                // Null profiles are dropped, and nullIfEmpty skips the insert when
                                // nothing remains.
                                KotlinExtensions.nullIfEmpty(it.filterNotNull())?.let { publishers ->
                                    appDatabase.publishersDao.insertAll(publishers)
                                }
                            }

                            feedResponse.followers?.let {
                                appDatabase.followersDao.insertAll(it)
                            }
                            appDatabase.followersDao.loadFollowers().apply {
                                // Switched to Main because MediatorLiveData.addSource must be
                                // called on the main thread.
                                lifeCycleScope.launch (Dispatchers.Main) {
                                    result.addSource(this@apply) { feedPublishers ->
                                        result.removeSource(this@apply)
                                        // The list comes from the database join, not directly from
                                        // the server page, so earlier pages appear too.
                                        result.value = ApiResponse.success(feedPublishers ?: emptyList<Publisher?>(), feedResponse.meta)
                                    }
                                }
                            }
                        }
                    } else {
                        result.postValue(ApiResponse.error(ApiError(NoFollowersException())))
                    }
                }
            }
        } else {
            return null
        }

        return result
    }


    /**
     * Returns null when the fetcher does; otherwise the request runs on io and its result is
     * delivered on the Android main thread.
     */
    fun fetchFollowersRx(
        limit: Int? = null,
        lastFollowerId: String? = null,
        forUserId: String? = null
    ): Single<Followers?>? {
        return followersFetcher.fetchFollowersRx(limit, lastFollowerId, forUserId)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Called from an IO-dispatcher coroutine in fetchFollowers.
     */
    fun deleteAllFollowers() {
        appDatabase.followersDao.deleteAllFollowers()
    }


    /**
     * Returns null when there is no current user or when the DAO call throws; the inner return
     * leaves the function directly with the DAO's LiveData.
     */
    fun getFollowerByUserId(publisherId: String, userId: String): LiveData<Follower>? {
        return User.currentUser?.let { user ->
            user.isLoggedIn()
            try {
                return appDatabase.followersDao.getFollowerByUserId(publisherId, userId)
            } catch (e: Exception) {
            }
            null
        }
    }

    /**
     * Same rules as getFollowerByUserId, but returns the DAO's Single.
     */
    fun getFollowerByUserIdRx(publisherId: String, userId: String): Single<Follower>? {
        return User.currentUser?.let { user ->
            user.isLoggedIn()
            try {
                return appDatabase.followersDao.getFollowerByUserIdRx(publisherId, userId)
            } catch (e: Exception) {
            }
            null
        }
    }



    /**
     * Returns null when there is no current user; otherwise it delegates to the statistics helper.
     */
    fun getFollowsStatistics(userId: String): LiveData<ApiResponse<FollowsStatisticsDelta>>? {
        User.currentUser?.let { user ->
            user.isLoggedIn()
            return mFollowsStatisticsApiHelper.getFollowsStatistics(userId)
        }
        return null
    }

    fun getFollowersStatisticsForProfileId(profileId: String): LiveData<ApiResponse<FollowersStatisticsDelta>>? {
        return followersApiHelper.getFollowersStatisticsForProfileId(profileId)
    }

    fun getFollowersStatisticsForProfileIdRx(profileId: String): Single<FollowersStatisticsDelta>? {
        return followersApiHelper.getFollowersStatisticsForProfileIdRx(profileId)
    }


    /**
     * Starts one statistics request per influencer on io. The result selector builds a new Item
     * with followersCount, which is 0 when statistics are missing or the helper returns null.
     * Because flatMap merges by completion, the list order can differ from the input order.
     * Returns null without a current user.
     */
    fun getFollowersStatisticsForInfluencers(influencers: List<InfluencerViewHolder.Item>): Single<List<InfluencerViewHolder.Item>>? {
        User.currentUser?.let { user ->
            user.isLoggedIn()
            return Observable.fromIterable(influencers)
                .flatMap({
                    return@flatMap getFollowersStatisticsForProfileIdRx(it.publisher.profile.id)
                        ?.toObservable()
                        ?.subscribeOn(Schedulers.io())
                        ?: Single.just(FollowersStatisticsDelta()).toObservable()
                }, { item, data ->
                    return@flatMap InfluencerViewHolder.Item(
                        item.avatarUrl,
                        item.username,
                        item.publisher,
                        data.followersStatistics?.followersCount ?: 0,
                        ""
                    )
                })
                .toList()
        }
        return null
    }

    /**
     * The result is returned immediately and filled later by the launched coroutine.
     */
    fun getFollowsForProfileIds(
        profileIds: Array<String>,
        lifeCycleScope: CoroutineScope,
    ): MainThreadMediatorLiveData<ApiResponse<Followers?>> {
        val result = MainThreadMediatorLiveData<ApiResponse<Followers?>>(lifeCycleScope)

        lifeCycleScope.launch {
            val apiResponse = followersFetcher.fetchFollowersForProfileIds(profileIds)

            result.addSource(apiResponse) { response ->
                result.removeSource(apiResponse)
                // Non-empty follower lists are inserted on an IO coroutine that is not awaited
                // before the response is posted.
                if (response != null && response.isSuccessful) {
                    response.data?.let { data ->
                        if (data.followers?.isNotEmpty() == true) {
                            lifeCycleScope.launch (Dispatchers.IO) {
                                data.followers?.let {
                                    appDatabase.followersDao.insertAll(it)
                                }
                            }
                        }
                    }
                }

                // Posted whether or not the request succeeded; a null response becomes a bare
                // SUCCESS response with no data.
                result.postValue(response ?: ApiResponse(ApiResponse.Status.SUCCESS))
            }
        }
        return result
    }

    /**
     * singleOrError turns a stream with zero or several emissions into an error. On success, the
     * stored followers for these profile ids are deleted and replaced by the fetched ones before
     * the Single emits. Both subscribing and observing happen on io, so these database calls stay
     * off the main thread.
     */
    fun getFollowsForProfileIdsRx(profileIds: Array<String>): Single<Followers> {
        return Single.create { emitter ->
            // The fetcher's stream emits the fetched follows once they arrive.
            val responseStream = followersFetcher.fetchFollowersForProfileIdsRx(profileIds)
                .singleOrError()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())

            val disposable = CompositeDisposable()
            responseStream
                .subscribeBy(
                    onError = {
                        emitter.onError(it)
                    },
                    onSuccess = {
                        appDatabase.followersDao.deleteAllFollowersForPublishers(profileIds)
                        it.followers?.let { followers ->
                            appDatabase.followersDao.insertAll(followers)
                        }
                        emitter.onSuccess(it)
                    }
                )
                .addTo(disposable)
        }

    }

}
