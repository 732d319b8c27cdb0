/*
 * Turns creator-profile lookups into Publisher objects joined with follower records, and keeps a
 * local list of recently viewed publishers. The Rx methods chain a profile or profile-id fetch
 * into a follower fetch with flatMap plus a result selector, so the combining step receives both
 * the upstream value and the Followers response. They subscribe on the io scheduler, deliver on
 * the Android main thread and collapse the one-item Observable back into a Single. The LiveData
 * methods wrap one source in a MainThreadMediatorLiveData and detach it after its first emission,
 * so at most one response is forwarded. The display-name lookup runs a coroutine on the IO
 * dispatcher in the caller's scope, and recently-viewed writes go through the disk IO executor.
 */
package com.cyrorio.liketoknowit.publishers

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.app.AppExecutors
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.featureflag.repository.RecommendationRepository
import com.cyrorio.liketoknowit.ltkviewer.followmore.model.SimilarProfileRecommendations
import com.cyrorio.liketoknowit.publishers.api.ProfileIds
import com.cyrorio.liketoknowit.publishers.api.Publishers
import com.cyrorio.liketoknowit.publishers.api.PublishersFetcher
import com.cyrorio.liketoknowit.publishers.api.RecommendedProfilesDelta
import com.cyrorio.liketoknowit.publishers.api.RecommendedProfilesDeltaLegacy
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import com.cyrorio.liketoknowit.publishers.followers.api.FollowersFetcher
import com.cyrorio.liketoknowit.publishers.followers.api.model.Followers
import com.cyrorio.liketoknowit.publishers.followers.model.Follower
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.searchinfluencers.SearchPublishersHelper
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import common.api.Api
import common.format
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import models.Profiles
import com.cyrorio.liketoknowit.utilities.mappers.toLegacy
import org.koin.core.component.inject
import org.koin.core.component.KoinComponent

/**
 * Every collaborator arrives through the constructor except api, which Koin supplies.
 */
class PublishersRepository(
    private val appDatabase: AppDatabase,
    private val followersFetcher: FollowersFetcher,
    private val publishersFetcher: PublishersFetcher,
    private val searchHelper: SearchPublishersHelper,
    private val recommendationRepository: RecommendationRepository
) : KoinComponent {
    /**
     * inject() returns a Lazy, so Koin resolves Api on first access, inside
     * getPublisherByDisplayName, not when the repository is built.
     */
    private val api: Api by inject()

    /**
     * Emits publishers in the order the search returned their ids, paired with the follower
     * records fetched for that search; a limit of 0 or less keeps every id.
     */
    fun searchPublishers(query: String, limit: Int = 0): Single<Pair<List<Publisher>, List<Follower>>> {
        return searchHelper.searchPublishersRx(query)
            .map {
                // Blocked profiles are filtered out here, before any id is used for the profile
                // fetch.
                it.filterBlocked()
            }
            .toObservable()
            .flatMap(
                { result ->
                    // Locally limit items (if needed)
                    val publisherIds =
                        if (limit > 0) result.ids.take(limit).toTypedArray() else result.ids
                    // For example, limit 5 with 12 search ids requests only the first 5 profiles.
                    publishersFetcher.fetchPublishersByIdsRx(publisherIds)
                        .toObservable()
                        .subscribeOn(Schedulers.io())
                },
                { result: ProfileIds, fetchedPublishers: Publishers ->
                    Pair(
                        createPublishersWithProfiles(
                            result,
                            fetchedPublishers.profiles ?: listOf()
                        ),
                        result
                    )
                }
            )
            .flatMap(
                { (_, profileIds) ->
                    (followersFetcher.fetchFollowersForProfileIdsRx(profileIds.ids)
                        .subscribeOn(Schedulers.io())
                        ?: io.reactivex.Single.just(
                            Followers()
                        ).toObservable())
                },
                { publishers: Pair<List<Publisher>, ProfileIds>, followersData: Followers ->
                    val followers = followersData.followers.orEmpty()
                    val publishersList = publishers.first
                    // Put the follower records in the database
                    followers.apply { appDatabase.followersDao.insertAll(this) }
                    Pair(publishersList, followers)
                }
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .to { Single.fromObservable(it) }
    }

    /**
     * Returns null instead of a Single when isOnlineOrToast reports offline, so every caller has
     * to handle a null return.
     */
    fun fetchRecommendedPublishers(limit: Int): Single<List<Publisher>>? {
        return if (NetworkUtilities.isOnlineOrToast()) {
            recommendationRepository.fetchRecommendedPublishers(limit)
                .toObservable()
                .flatMap(
                    {
                        (followersFetcher.fetchFollowersForProfileIdsRx(it.getProfiles()?.map { profile -> profile.id }
                            .orEmpty()
                            .toTypedArray())
                            .subscribeOn(Schedulers.io())
                            ?: io.reactivex.Single.just(
                                Followers()
                            ).toObservable())
                    },
                    { publishers: RecommendedProfilesDeltaLegacy, followers: Followers ->
                        val combinedPublishers = publishersFromProfiles(publishers)
                        // A follower is attached only to the first publisher with an exactly equal
                        // profile id; followers without a match are ignored, and if two share an
                        // id the later assignment wins.
                        followers.followers?.forEach { follower ->
                            val publisher =
                                combinedPublishers.find { it.profile.id == follower.profileId }
                            publisher?.follower = follower
                        }
                        combinedPublishers
                    }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to { Single.fromObservable(it) }
        } else {
            null
        }
    }

    /**
     * Also returns null when offline; otherwise emits publishers carrying their recommendation
     * reason and matching follower, or an empty list.
     */
    fun fetchRecommendedCreators(): Single<List<Publisher>>? {
        return if (NetworkUtilities.isOnlineOrToast()) {
            // Combination of fetching recommended profile IDs and their full profiles
            // fetchRecommendedPublishersRx returns the RecommendedProfilesDelta object that contains IDs and reasons
            //then we pass those IDs to fetchPublishersByIdsRx to get the full profiles for those Ids
            // this is because fetchRecommendedPublishersRx only returns ids and not profiles
            publishersFetcher.fetchRecommendedPublishersRx()
                .toObservable()
                .flatMap(
                    {
                        // Entries whose profileId is null are dropped before the ids are sent on.
                        val profileIds = it.getRecommendedProfiles()?.mapNotNull { it.profileId } ?: emptyList()
                        val profileIdsArray = profileIds.toTypedArray()

                        // Check if we have any profile IDs to fetch
                        if (profileIdsArray.isEmpty()) {
                            // Return empty list if no profile IDs are available
                            Observable.just(emptyList())
                        } else {
                            // Fetch the full profiles for the recommended profile IDs
                            publishersFetcher.fetchPublishersByIdsRx(profileIdsArray).toObservable()
                                .flatMap(
                                    { publishers ->
                                        (followersFetcher.fetchFollowersForProfileIdsRx(
                                            publishers.profiles?.map { it.id }.orEmpty().toTypedArray()
                                        )
                                            .subscribeOn(Schedulers.io())
                                            ?: io.reactivex.Single.just(
                                                Followers()
                                            ).toObservable())
                                    },
                                    { publishers: Publishers, followers: Followers ->
                                        publishers.profiles
                                            ?.map { profile ->
                                                val profileLegacy = ProfileLegacy(
                                                    profile.id,
                                                    profile.avatarUrl,
                                                    profile.blogName,
                                                    profile.blogUrl,
                                                    profile.displayName,
                                                    profile.fullName,
                                                    profile.instagramName
                                                )
                                                Publisher(profileLegacy).apply {
                                                    this.profile = profileLegacy
                                                    // The `it` here is the RecommendedProfilesDelta from
                                                    // the outer flatMap, because the inner lambdas all
                                                    // name their parameters; a profile with no matching
                                                    // recommendation gets null.
                                                    recommendedProfile =
                                                        it.getRecommendedProfiles()?.find { rec -> rec.profileId == profile.id }?.let { rec ->
                                                            RecommendedProfileLegacy().apply {
                                                                profileId = rec.profileId
                                                                reason = rec.reason
                                                            }
                                                        }
                                                    // Matching uses exact id equality, and only the
                                                    // first matching follower is assigned.
                                                    followers.followers?.find { f ->
                                                        f.profileId == profile.id
                                                    }?.let { follower ->
                                                        this.follower =
                                                            follower // Assign matching follower
                                                    }
                                                }
                                            } ?: emptyList()
                                    }
                                )
                        }
                    }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to { Single.fromObservable(it) }
        } else {
            null
        }
    }

    /**
     * Keeps only profiles that have a recommendation entry, in profile order; for example,
     * profiles A, B and C with recommendations for A and C give publishers for A and C.
     */
    private fun publishersFromProfiles(data: RecommendedProfilesDeltaLegacy): List<Publisher> {
        return (data.getProfiles()?.map { profile ->
            val recommendedProfile = data.getRecommendedProfiles()?.firstOrNull { deltaRecommended ->
                deltaRecommended.profileId == profile.id
            }
            // Inside run, `this` is the recommendation, while the name recommendedProfile still
            // refers to the local value; a null recommendation yields null, which filterNotNull
            // removes.
            recommendedProfile?.run {
                // The placeholder ProfileLegacy passed to the constructor is replaced on the next
                // line by the real profile.
                val publisher = Publisher(ProfileLegacy())
                publisher.profile = profile
                publisher.recommendedProfile = recommendedProfile
                publisher
            }
        }
            ?: listOf())
            .filterNotNull()
    }

    /**
     * Returns the raw Publishers and Followers responses as a pair without attaching followers to
     * profiles; callers can merge them with updatePublishersWithFollowers.
     */
    fun fetchPublishersByIdsRx(ids: Array<String>): Single<Pair<Publishers, Followers>> {
        return publishersFetcher.fetchPublishersByIdsRx(ids)
            .toObservable()
            .flatMap(
                { publishers ->
                    (followersFetcher.fetchFollowersForProfileIdsRx(
                        publishers.profiles?.map { it.id }.orEmpty().toTypedArray()
                    )
                        .subscribeOn(Schedulers.io())
                        ?: io.reactivex.Single.just(
                            Followers()
                        ).toObservable())

                },
                { profiles: Publishers, followers: Followers ->
                    profiles to followers
                })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .to { Single.fromObservable(it) }
    }

    /**
     * Output follows the order of profileIds and matches ids case-insensitively; ids with no
     * fetched profile are skipped and a repeated id yields a repeated publisher. For example, ids
     * [a, B] with profiles [b] produce one publisher for b.
     */
    private fun createPublishersWithProfiles(profileIds: ProfileIds, profiles: List<ProfileLegacy>): List<Publisher> {

        // With no profiles the id list is not walked at all.
        if (profiles.isEmpty()) {
            return emptyList()
        }

        val publishers = mutableListOf<Publisher>()
        profileIds.ids.forEach { profileId ->

            profiles.find { it.id.equals(profileId, ignoreCase = true) }
                ?.apply { publishers.add(Publisher(this)) }
        }

        return publishers
    }

    /**
     * Mutates the given publishers in place, setting on the first publisher whose id matches
     * case-insensitively; a null or empty follower list, or null publishers, changes nothing.
     */
    fun updatePublishersWithFollowers(
        publishers: List<Publisher>?,
        followers: List<Follower>?
    ) {
        followers?.takeIf { it.isNotEmpty() }?.forEach { follower ->
                publishers?.find { it.profile.id.equals(follower.profileId, ignoreCase = true) }
                ?.run { this.follower = follower }
        }
    }

    /**
     * Used to skip the network call when there is nothing to look up.
     */
    private fun hasSearchResults(profileIds: ProfileIds): Boolean {
        return profileIds.ids.isNotEmpty()
    }

    /**
     * The deletion is queued on the disk executor, so it may not have happened when this returns.
     */
    fun removeRecentlyViewedPublisher(publisher: Publisher) {
        AppExecutors.appExecutors.diskIO().execute {
            appDatabase.recentlyViewedPublishersDao.remove(publisher.profile.id)
        }
    }

    /**
     * Both writes run in sequence on the disk executor, storing the profile row before the
     * recently viewed entry that holds its id.
     */
    fun addRecentlyViewedPublisher(publisher: Publisher) {
        AppExecutors.appExecutors.diskIO().execute {
            val recentlyViewedPublisher = RecentlyViewedPublisher(publisher.profile.id)
            appDatabase.publishersDao.insert(publisher.profile)
            appDatabase.recentlyViewedPublishersDao.insert(recentlyViewedPublisher)
        }
    }

    /**
     * Unlike add and remove, this runs on the caller's thread, so the caller must not be on the
     * main thread if the DAO forbids it.
     */
    fun clearRecentlyViewedPublishers() {
        appDatabase.recentlyViewedPublishersDao.clearRecentlyViewedPublishers()
    }

    /**
     * Also runs directly on the caller's thread.
     */
    fun clearAllPublishers() {
        appDatabase.publishersDao.clearAllPublishers()
    }

    /**
     * The DAO's LiveData is returned unchanged, so it keeps updating as the table changes.
     */
    fun getRecentlyViewedPublishers(): LiveData<List<Publisher>> {
        return appDatabase.recentlyViewedPublishersDao.loadRecentlyViewedPublishers()
    }

    /**
     * An empty id list posts an error at once without a request; a null response detaches the
     * source but posts nothing, leaving the result empty.
     */
    fun getPublishersByIds(profileIds: ProfileIds, lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<*>> {
        val result = MainThreadMediatorLiveData<ApiResponse<*>>(lifeCycleScope)

        if (!hasSearchResults(profileIds)) {
            result.postValue(ApiResponse.error<Any>(null))
        } else {
            val source = publishersFetcher.fetchPublishersByIds(profileIds.ids)
            result.addSource(source) { response ->
                result.removeSource(source)
                response?.apply {
                    // Only the response's data is passed on, rewrapped as a success.
                    result.postValue(ApiResponse.success(data))
                }
            }
        }

        return result
    }

    /**
     * Forwards the first response as it arrived, errors included, then stops listening.
     */
    fun fetchRecommendedPublishers(lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<RecommendedProfilesDeltaLegacy>> {
        val result = MainThreadMediatorLiveData<ApiResponse<RecommendedProfilesDeltaLegacy>>(lifeCycleScope)

        val source = recommendationRepository.fetchRecommendedPublishers(lifeCycleScope)
        result.addSource(source) { response ->
            result.removeSource(source)
            result.postValue(response)
        }

        return result
    }

    /**
     * Meta is passed through unchanged and may be null; only the first response is forwarded.
     */
    fun fetchRecentlyJoinedPublishers(meta: Meta?, lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<LtksMainDelta>> {
        val result = MainThreadMediatorLiveData<ApiResponse<LtksMainDelta>>(lifeCycleScope)

        val source = publishersFetcher.fetchRecentlyJoinedPublishers(meta)
        result.addSource(source) { response ->
            result.removeSource(source)
            result.postValue(response)
        }

        return result
    }

    /**
     * Passes the fetcher's Single through with no scheduler changes, so the caller chooses the
     * threads.
     */
    fun fetchSimilarProfilesRecommendations(profileIds: List<String>): Single<SimilarProfileRecommendations> {
        return publishersFetcher.fetchSimilarProfilesRecommendations(profileIds)
    }

    /**
     * The creator profiles with the first of [displayNames] as display name, as [Publishers]; an
     * error response when the request or its decoding fails.
     */
    fun getPublisherByDisplayName(displayNames: Array<String>, lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<*>> {
        val result = MainThreadMediatorLiveData<ApiResponse<*>>(lifeCycleScope)
        // Only the first display name is used, after trimming; an empty array or a blank name
        // posts an error without starting a coroutine.
        val displayName = displayNames.firstOrNull()?.trim().orEmpty()
        if (displayName.isEmpty()) {
            result.postValue(ApiResponse.error<Publishers>(null))
            return result
        }
        // The coroutine belongs to lifeCycleScope, so cancelling that scope before the request
        // finishes means nothing is posted.
        lifeCycleScope.launch(Dispatchers.IO) {
            val response = try {
                val json = api.profile.fetchProfileByDisplayName(displayName, false)
                // If the decoded profiles are null, the success carries a Publishers whose
                // profiles are null as well.
                val profiles = format.decodeFromString(Profiles.serializer(), json).profiles
                ApiResponse.success(Publishers().apply { this.profiles = profiles?.map { it.toLegacy() } })
            } catch (e: Exception) {
                ApiResponse.error<Publishers>(null)
            }
            result.postValue(response)
        }
        return result
    }
}
