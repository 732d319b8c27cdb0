/*
 * Holds the lists behind a "follow more" screen and fills them through a chain of RxJava calls:
 * similar-profile ids first, then publishers and followers for those ids, then followers again,
 * then follower statistics per id, and finally the caller's callback. Each step runs its request
 * on the io scheduler, observes on the main thread and starts the next step from its success
 * handler, so every list is written from main-thread callbacks. Following and unfollowing go
 * through the followers repository, then refresh statistics and followers for that one profile id.
 */
package com.cyrorio.liketoknowit.ltkviewer.followmore.viewmodels

import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.ltkviewer.followmore.model.SimilarProfileRecommendations
import com.cyrorio.liketoknowit.publishers.PublishersRepository
import com.cyrorio.liketoknowit.publishers.followers.FollowersRepository
import com.cyrorio.liketoknowit.publishers.followers.api.FollowersFetcher
import com.cyrorio.liketoknowit.publishers.followers.api.model.Followers
import com.cyrorio.liketoknowit.publishers.followers.api.model.FollowersStatisticsDelta
import com.cyrorio.liketoknowit.publishers.followers.model.Follower
import com.cyrorio.liketoknowit.publishers.model.Publisher

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FollowMoreViewModel : KoinComponent {

    private val publishersRepository: PublishersRepository by inject()
    private val followersRepository: FollowersRepository by inject()
    private val followersFetcher: FollowersFetcher by inject()
    private val appDatabase: AppDatabase by inject()
    private val localScope =  CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Every later step reads this list of ids, and only fetchSimilarProfileIds writes it.
     */
    private val _profileIds: ArrayList<String> = arrayListOf()
    private val _profiles: ArrayList<Publisher> = arrayListOf()
    private val _followers: ArrayList<Follower> = arrayListOf()
    private val _followersStatistics: ArrayList<FollowersStatisticsDelta.FollowersStatistics> = arrayListOf()

    /**
     * These getters return the backing lists themselves, not copies, so a caller holding one sees
     * later updates.
     */
    val profileIds: List<String>
        get() = _profileIds

    val profiles: List<Publisher>
        get() = _profiles

    val followers: List<Follower>
        get() = _followers

    val followersStatistics: List<FollowersStatisticsDelta.FollowersStatistics>
        get() = _followersStatistics

    fun fetchSimilarProfileIds(profileIds: List<String>, runWhenDone: () -> Unit) {
        val disposable = CompositeDisposable()
        publishersRepository.fetchSimilarProfilesRecommendations(profileIds)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { e ->
                    e.printStackTrace()
                },
                onSuccess = { similarProfileRecommendations: SimilarProfileRecommendations ->
                    val profileRecs = similarProfileRecommendations.similarProfileRecommendations
                    if (profileRecs.isNotEmpty()) {
                        // Only a non-empty recommendation result replaces the ids. An empty result
                        // keeps the previous ids, and profiles are still fetched for them.
                        _profileIds.clear()
                        _profileIds.addAll(profileRecs.map { it.profileId })
                    }

                    fetchProfiles(runWhenDone)
                }
            ).addTo(disposable)
    }

    private fun fetchProfiles(runWhenDone: () -> Unit) {
        val disposable = CompositeDisposable()
        // On success the result is a pair: first carries the publishers and second carries the
        // followers for the same ids.
        publishersRepository.fetchPublishersByIdsRx(_profileIds.toTypedArray())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { e ->
                    e.printStackTrace()
                },
                onSuccess = { pair ->
                    // Set the publishers results
                    val followers = pair.second.followers
                    if (pair.first.publishers.isNotEmpty()) {
                        // An empty publisher result leaves the earlier profiles in place rather
                        // than clearing them.
                        _profiles.clear()
                        _profiles.addAll(pair.first.publishers)
                    }

                    // Set the followers results
                    if (!followers.isNullOrEmpty()) {
                        _followers.clear()
                        _followers.addAll(followers)
                    }

                    fetchFollowersForProfileIds(runWhenDone)
                }
            ).addTo(disposable)
    }

    private fun fetchFollowersForProfileIds(runWhenDone: () -> Unit) {
        val disposable = CompositeDisposable()
        // singleOrError turns the observable into a Single, which fails if the source emits no
        // item or more than one. On failure the callback still runs, but without a statistics
        // refresh.
        val single = followersFetcher.fetchFollowersForProfileIdsRx(_profileIds.toTypedArray()).singleOrError()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        single.subscribeBy(
            onError = { e ->
                e.printStackTrace()
                runWhenDone()
            },
            onSuccess = { followersList: Followers ->
                val followers = followersList.followers
                if (followers != null) {
                    // A non-empty list replaces the cached followers, and an empty or null one
                    // keeps the old ones. The statistics step runs either way.
                    if (followers.isNotEmpty()) {
                        _followers.clear()
                        _followers.addAll(followers)
                    }
                }
                fetchFollowersStatisticsForProfileIds(runWhenDone)
            }
        ).addTo(disposable)
    }

    private fun fetchFollowersStatisticsForProfileIds(runWhenDone: () -> Unit) {
        val disposable = CompositeDisposable()
        // Each id gets its own statistics request, and flatMap subscribes to these requests on io
        // side by side. The result list therefore follows completion order, not id order. For
        // example, with ids [a, b], if b answers first and a has no statistics, the list is [b's
        // stats, (0, a)].
        Observable.fromIterable(_profileIds)
            .flatMap({ profileId ->
                followersRepository.getFollowersStatisticsForProfileIdRx(profileId)
                    ?.toObservable()
                    ?.subscribeOn(Schedulers.io())
                    ?: Single.just(FollowersStatisticsDelta()).toObservable()
            }, { profileId, response ->
                response.followersStatistics ?: FollowersStatisticsDelta.FollowersStatistics(0, profileId)
            })
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = { list: List<FollowersStatisticsDelta.FollowersStatistics> ->
                    _followersStatistics.clear()
                    _followersStatistics.addAll(list)
                    runWhenDone()
                },
                onError = { e ->
                    e.printStackTrace()
                }
            ).addTo(disposable)
    }

    /**
     * Refreshes the followers of a single profile id. The callback gets true whenever the request
     * succeeds, even if no followers came back, and false only on error.
     */
    private fun fetchFollowersForProfileId(profileId: String, runWhenDone: (Boolean) -> Unit) {
        val disposable = CompositeDisposable()
        val single = followersFetcher.fetchFollowersForProfileIdsRx(arrayOf(profileId)).singleOrError()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        single.subscribeBy(
            onError = { e ->
                e.printStackTrace()
                runWhenDone(false)
            },
            onSuccess = { d: Followers ->
                val followers = d.followers

                if (followers != null) {

                    if (followers.isNotEmpty()) {
                        // Only entries for this profile id are swapped out, so followers cached
                        // for the other ids stay in place.
                        _followers.removeAll { it.profileId == profileId }
                        _followers.addAll(followers)
                    }
                }
                runWhenDone(true)
            }
        ).addTo(disposable)
    }

    /**
     * Records statistics for one id, then chains into the single-id followers refresh. That second
     * step decides the value passed to runWhenDone.
     */
    private fun fetchFollowersStatisticsForProfileId(profileId: String, runWhenDone: (Boolean) -> Unit) {
        val disposable = CompositeDisposable()
        followersRepository.getFollowersStatisticsForProfileIdRx(profileId)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeBy(
                onError = {e ->
                    e.printStackTrace()

                    val followersStats = FollowersStatisticsDelta.FollowersStatistics()
                    followersStats.profileId = profileId
                    followersStats.followersCount = 0
                    addFollowerStats(followersStats)

                    fetchFollowersForProfileId(profileId, runWhenDone)
                },
                onSuccess = { delta: FollowersStatisticsDelta ->
                    val followerStats = delta.followersStatistics

                    if (followerStats != null) {
                        addFollowerStats(followerStats)
                    } else {
                        // A response without statistics is stored the same way as a failure: a
                        // zero count for this id.
                        addFollowerStats(FollowersStatisticsDelta.FollowersStatistics(0, profileId))
                    }

                    fetchFollowersForProfileId(profileId, runWhenDone)
                }
            )?.addTo(disposable)
    }

    fun followPublisher(publisher: Publisher, runWhenDone: (Boolean) -> Unit) {
        val disposable = CompositeDisposable()
        // Follow uses this model's own main-thread scope, while unfollow takes its scope from the
        // caller.
        followersRepository.followPublisherRx(publisher, lifeCycleScope = localScope)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { e ->
                    e.printStackTrace()
                    runWhenDone(false)
                },
                onSuccess = {
                    fetchFollowersStatisticsForProfileId(publisher.profile.id, runWhenDone)
                })
            .addTo(disposable)
    }

    fun unfollowPublisher(publisher: Publisher, scope: CoroutineScope, runWhenDone: (Boolean) -> Unit) {
        followersRepository.unfollowPublisher(publisher, scope) { successfullyUnfollowed ->
            if (successfullyUnfollowed) {
                // Local cleanup and refresh happen only after the repository reports success.
                // Otherwise the caller gets false straight away.
                removeFollower(publisher, runWhenDone)
            } else {
                runWhenDone(false)
            }
        }
    }

    private fun removeFollower(publisher: Publisher, runWhenDone: (Boolean) -> Unit) {
        val follower = publisher.follower
        if (follower != null) {
            try {
                // The delete runs in a separate IO coroutine. launch returns at once, so the
                // statistics refresh below may start before the row is gone.
                CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                    appDatabase.followersDao.delete(follower)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The refresh reads publisher.profile.id, which is unaffected by clearing the follower's
        // profileId just after.
        fetchFollowersStatisticsForProfileId(publisher.profile.id, runWhenDone)
        if (publisher.follower != null) {
            publisher.follower!!.profileId = null
        }
    }

    /**
     * Acts as an upsert keyed by profileId. An unknown id is appended, and a known id has only its
     * count overwritten on the first match. For example, with [(5, "x")] in the list, adding (6,
     * "x") changes that entry's count to 6, while adding (0, "y") appends a new entry.
     */
    private fun addFollowerStats(stat: FollowersStatisticsDelta.FollowersStatistics) {
        val filtered = _followersStatistics.filter {
            it.profileId == stat.profileId
        }

        if (filtered.isNullOrEmpty()) {
            _followersStatistics.add(stat)
            return
        }

        _followersStatistics.firstOrNull {
            it.profileId == stat.profileId
        }?.let {
            it.followersCount = stat.followersCount
        }

    }
}
