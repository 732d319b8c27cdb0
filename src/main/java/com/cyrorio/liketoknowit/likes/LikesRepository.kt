/*
 * Links liking, unliking and loading of liked or saved LTKs to the local database through the
 * appDatabase DAOs. Each LiveData method wraps one upstream LiveData in a
 * MainThreadMediatorLiveData bound to the caller's scope. It detaches that source after its first
 * emission, writes any data on a background thread and then posts the response. The Rx variants
 * return Singles that are observed on the main thread. Paged loads clear the stored likes when
 * they start from the first page. Persisted data is written in a fixed order: publishers, then
 * ltks, then likes.
 */
package com.cyrorio.liketoknowit.likes

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.AbstractRepository
import com.cyrorio.liketoknowit.app.AppExecutors
import com.cyrorio.liketoknowit.consumerlists.ConsumerListsRepository
import com.cyrorio.liketoknowit.consumerlists.ConsumerListsSavedPostsLoader
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.discover.api.model.CoverPhotoLite
import com.cyrorio.liketoknowit.discover.model.ApiResponseListLtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.MediaObject
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.likes.api.LikesApiHelper
import com.cyrorio.liketoknowit.likes.api.LikesFetcher
import com.cyrorio.liketoknowit.likes.api.LikesImportDelta
import com.cyrorio.liketoknowit.likes.api.LikesImportMainDelta
import com.cyrorio.liketoknowit.likes.model.Like
import com.cyrorio.liketoknowit.likes.model.LikeDelta
import com.cyrorio.liketoknowit.likes.model.LikesMainDelta
import com.cyrorio.liketoknowit.publishers.PublishersRepository
import com.cyrorio.liketoknowit.publishers.api.ProfileIds
import com.cyrorio.liketoknowit.publishers.api.Publishers
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.DataUtilities
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.wishcollection.api.fetchSavedLikesDelta
import common.extensions.KotlinExtensions.nullIfEmpty
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Dependencies are resolved through Koin on first access. Writes go through the DAO calls and the
 * helpers below.
 */
class LikesRepository : AbstractRepository(), KoinComponent {

    private val appDatabase: AppDatabase by inject()
    private val likesFetcher: LikesFetcher by inject()
    private val likesApiHelper: LikesApiHelper by inject()
    private val publishersRepository: PublishersRepository by inject()
    private val savedPostsLoader: ConsumerListsSavedPostsLoader by inject()
    /**
     * Built directly on first use rather than injected. Only fetchLikesForLtksRx uses it.
     */
    private val consumerListsRepository: ConsumerListsRepository by lazy { ConsumerListsRepository() }

    /** Holds the in-flight saved-posts fetch; cleared on a new fetch or when the caller's scope completes. */
    private val savedPostsFetchDisposables = CompositeDisposable()

    /**
     * Returns null when the helper gives no LiveData, so no request is tracked. Otherwise the
     * result receives exactly one value, taken from the helper's first emission.
     */
    fun likeLtk(ltkWithPublisher: LtkWithPublisher, lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<LikeDelta>>? {
        val result = MainThreadMediatorLiveData<ApiResponse<LikeDelta>>(lifeCycleScope)
        val likeLtkLiveData = likesApiHelper.likeLtk(ltkWithPublisher) ?: return null

        result.addSource(likeLtkLiveData) {
            // Detaching first means each call handles a single response, and later emissions of
            // the helper LiveData are ignored.
            result.removeSource(likeLtkLiveData)
            if (it == null || !it.isSuccessful || it.data == null) {
                result.postValue(ApiResponse.error(null))
                return@addSource
            }

            val like = it.data.like

            // The profile, ltk and like are stored on the disk executor. The response is posted
            // right after queueing, without waiting for these writes to finish.
            AppExecutors.appExecutors.diskIO().execute {
                // store any new data
                ltkWithPublisher.publisher?.profile?.let { profile -> appDatabase.publishersDao.insert(profile) }
                appDatabase.ltksDao.insert(ltkWithPublisher.ltk)
                like?.let { like -> appDatabase.likesDao.insert(like) }
            }

            // note that we're posting the actual LikeDelta object here, while above we're storing the data in the database
            result.postValue(it)
        }

        return result
    }

    /**
     * Unlike likeLtk, this writes nothing to the database. The request runs on the io scheduler
     * and its callbacks arrive on the main thread.
     */
    fun likeLtkRx(ltkWithPublisher: LtkWithPublisher): Single<LikeDelta>? {
        return likesApiHelper.likeLtkRx(ltkWithPublisher)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
    }

    fun unlikeLtkRx(ltkWithPublisher: LtkWithPublisher): Single<LikeDelta>? {
        return likesApiHelper.unlikeLtkRx(ltkWithPublisher)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * A success is enough here and data may be null, since only the ltk id is needed to delete the
     * stored like.
     */
    fun unlikeLtk(ltkWithPublisher: LtkWithPublisher, lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<LikeDelta>>? {
        val result = MainThreadMediatorLiveData<ApiResponse<LikeDelta>>(lifeCycleScope)
        val unlikeLtkLiveData = likesApiHelper.unlikeLtk(ltkWithPublisher) ?: return null

        result.addSource(unlikeLtkLiveData) {
            result.removeSource(unlikeLtkLiveData)
            if (it == null || !it.isSuccessful) {
                result.postValue(ApiResponse.error(null))
                return@addSource
            }

            AppExecutors.appExecutors.diskIO().execute {
                // remove the stored like
                appDatabase.likesDao.deleteLike(ltkWithPublisher.ltk.id)
            }
            // Posted before the queued deletion has necessarily run, so a database read right
            // after may still see the like.
            result.postValue(it)
        }

        return result
    }

    /**
     * A null lastLtkId marks the first page.
     */
    fun fetchLikes(lastLtkId: String?, lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>> {
        val result = MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>>(lifeCycleScope)

        if (lastLtkId == null) {
            // clear the database when starting over with the first page
            AppExecutors.appExecutors.diskIO().execute { clearAllLikes() }
        }

        // Without an auth token, the returned LiveData never receives a value. On the first page,
        // the clear queued above still runs.
        User.currentUser?.authToken ?: return result

        // A null from the fetcher likewise leaves the result without any value.
        val likesFromApi = likesFetcher.fetchLikes(lastLtkId) ?: return result

        result.addSource(likesFromApi) {
            result.removeSource(likesFromApi)
            if (it == null || !it.isSuccessful || it.data == null) {
                result.postValue(ApiResponse.error(null))
                return@addSource
            }

            val likesMainDelta: LikesMainDelta = it.data

            // An empty likes list is reported as an error. On the first page, the stored likes
            // have already been queued for clearing.
            if (likesMainDelta.likes.isNullOrEmpty()) {
                result.postValue(ApiResponse.error(null))
                return@addSource
            }

            // When publisher ids are present, a second request loads those publishers, and the
            // result is posted only after it answers.
            val publisherIds = likesMainDelta.publisherIds
            if (!publisherIds.isNullOrEmpty()) {
                val profileIds = ProfileIds(publisherIds!!)
                val publishers = publishersRepository.getPublishersByIds(profileIds, lifeCycleScope)
                result.addSource(publishers) { it2 ->
                    result.removeSource(publishers)
                    // If the publisher request fails, the likes are still saved and posted. The
                    // mapping then falls back to the profiles carried in the delta.
                    if (it2 == null || !it2.isSuccessful || it2.data == null) {
                        saveLikes(likesMainDelta)
                        postLtksWithPublisher(likesMainDelta, null, result)
                        return@addSource
                    }

                    (it2.data as Publishers).publishers.forEach { publisher ->
                        publisher.profile.followerFlow.updateProfileId(publisher.profile.id)

                    }
                    saveLikes(likesMainDelta)
                    postLtksWithPublisher(likesMainDelta, it2.data as Publishers, result)
                }
            } else {
                // With no publisher ids, the page is posted only if it contains at least one ltk.
                // Otherwise an error is posted.
                val ltkIds = likesMainDelta.ltks?.map { it.id } ?: emptyList()
                if (ltkIds.isNotEmpty()) {
                    saveLikes(likesMainDelta)
                    postLtksWithPublisher(likesMainDelta, null, result)
                } else {
                    result.postValue(ApiResponse.error(null))
                }
            }
        }

        return result
    }

    /**
     * Loads saved posts and resolves full [LtkWithPublisher] objects.
     *
     * @param pageToken Pagination cursor; when null and [profileUserId] is null or blank, clears the local likes cache.
     * @param profileUserId When null or blank, the results are also saved to the local likes database.
     */
    fun fetchSavedPosts(
        pageToken: String?,
        lifeCycleScope: CoroutineScope,
        profileUserId: String? = null
    ): MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>> {
        // Unlike fetchLikes, an empty page here is posted as a success, and a missing likes list
        // is built from the ltks.
        val result = MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>>(lifeCycleScope)

        // The cache is cleared only on the first page of the signed-in user's own list. Loading
        // another profile's saves leaves it untouched.
        if (pageToken == null && profileUserId.isNullOrBlank()) {
            // clear the database when starting over with the first page for the current user
            AppExecutors.appExecutors.diskIO().execute { clearAllLikes() }
        }

        // With no auth token, no request is made and the result never receives a value.
        User.currentUser?.authToken ?: return result

        // Clearing disposes any earlier saved-posts fetch still in flight, so only the most recent
        // call can post.
        savedPostsFetchDisposables.clear()
        val disposables = CompositeDisposable()
        // When the caller's scope Job completes, the shared container is cleared. This disposes
        // the pending fetch, so nothing is posted after the scope ends.
        savedPostsFetchDisposables.add(disposables)
        (lifeCycleScope.coroutineContext[Job])?.invokeOnCompletion {
            savedPostsFetchDisposables.clear()
        }

        // doFinally empties the per-call container after success, error or disposal.
        savedPostsLoader.fetchSavedPosts(profileUserId, pageToken)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { disposables.clear() }
            .subscribeBy(
                onError = { error ->
                    Timber.e(error, "fetchSavedPosts failed userId=%s pageToken=%s", profileUserId, pageToken)
                    result.postValue(ApiResponse.error(null))
                },
                onSuccess = { likesMainDelta ->
                    if (likesMainDelta.ltks.isNullOrEmpty()) {
                        // The delta's meta is kept with the empty list.
                        result.postValue(ApiResponse.success(ApiResponseListLtkWithPublisher(arrayListOf()), likesMainDelta.meta))
                        return@subscribeBy
                    }
                    if (likesMainDelta.likes.isNullOrEmpty()) {
                        // One Like is made per ltk so the like-driven mapping still yields one
                        // entry per ltk. For example, ltks a and b with no likes give Like(a) and
                        // Like(b), and so two results.
                        likesMainDelta.likes = likesMainDelta.ltks?.map { Like(it.id) }?.toMutableList()
                    }
                    // Only persist saves to the local cache for the signed-in user's own list.
                    // Public (other-user) saves are not persisted.
                    if (profileUserId.isNullOrBlank()) {
                        // Saved only when no other profile id was given.
                        saveLikes(likesMainDelta)
                    }
                    postLtksWithPublisher(likesMainDelta, null, result)
                }
            ).addTo(disposables)

        return result
    }

    /**
     * Fire-and-forget. The Job returned by saveLikesToDatabase is dropped, so the caller cannot
     * tell when the inserts finish.
     */
    private fun saveLikes(likesMainDelta: LikesMainDelta) {
        AppExecutors.appExecutors.diskIO().execute {
            saveLikesToDatabase(likesMainDelta)
        }
    }

    /**
     * The list is wrapped in a success response with the delta's meta and posted to the given
     * result.
     */
    private fun postLtksWithPublisher(likesMainDelta: LikesMainDelta, publishers: Publishers?, resultSource: MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>>) {
        val newData = mapLikesMainDeltaToLtksWithPublisher(likesMainDelta, publishers)
        val response = ApiResponse.success(ApiResponseListLtkWithPublisher(newData.toMutableList()), likesMainDelta.meta)
        resultSource.postValue(response)
    }

    fun mapLikesMainDeltaToLtksWithPublisher(likesMainDelta: LikesMainDelta, publishers: Publishers? = null): List<LtkWithPublisher> {
        // Profiles are chosen in order of preference: the separately fetched publishers, then
        // those in the delta, then none.
        val profiles = publishers?.profiles ?: likesMainDelta.profiles ?: emptyList()
        val likes = likesMainDelta.likes ?: emptyList()
        val ltks = likesMainDelta.ltks ?: emptyList()
        return getLtksWithPublisher(likes, ltks, profiles, likesMainDelta.mediaObjects.orEmpty(), likesMainDelta.coverPhotos.orEmpty(), likesMainDelta.products)
    }

    /**
     * The output follows the order and count of likes, with exactly one entry per like. Ltks and
     * publishers are matched by id ignoring case, through a linear search for each like.
     */
    private fun getLtksWithPublisher(likes: List<Like>, ltks: List<Ltk>, publishers: List<ProfileLegacy>, mediaObjects: List<MediaObject>, cover_photos: List<CoverPhotoLite>, products: List<Product>?): List<LtkWithPublisher> {

        val ltksWithPublisher: MutableList<LtkWithPublisher> = arrayListOf()

        likes.forEach {
            val ltk = ltks.firstOrNull { ltk -> it.ltkId.equals(ltk.id, true) }
            val publisher = ltk?.let { it2 -> publishers.firstOrNull { publisher -> it2.publisherId.equals(publisher.id, true) } }
            // A like with no matching ltk or publisher still produces an entry, filled with a
            // default ProfileLegacy.
            ltksWithPublisher.add(newLtkWithPublisher(it, ltk, publisher ?: ProfileLegacy(), mediaObjects, cover_photos, products))
        }
        return ltksWithPublisher

    }

    /**
     * A missing ltk becomes a default Ltk. A missing profile becomes a default ProfileLegacy
     * wrapped in a Publisher.
     */
    private fun newLtkWithPublisher(like: Like, ltk: Ltk?, profile: ProfileLegacy?, mediaObjects: List<MediaObject>, coverPhotos: List<CoverPhotoLite>, products: List<Product>?): LtkWithPublisher {
        return LtkWithPublisher().apply {
            this.like = like
            this.ltk = ltk ?: Ltk()
            this.publisher = Publisher(profile ?: ProfileLegacy())
            // Blank media object ids are skipped.
            val idOrder = ltk?.mediaObjectIds
                ?.filter { it.isNotBlank() }
            // The media ids have blanks removed first, so ["m1", "", "m2"] is passed as ["m1",
            // "m2"].
            this.mediaObjects = resolvedLikeMediaObjects(
                mediaObjects,
                idOrder,
                ltk?.coverPhotoIds,
                ltk?.videoMediaId,
            )
            // Cover photos from the sideloaded list win whenever that resolver returns non-null.
            // Otherwise they are derived from the media objects.
            this.coverPhotos = resolvedLikeCoverPhotosFromSideload(coverPhotos, ltk?.coverPhotoIds)
                ?: resolvedLikeCoverPhotos(mediaObjects, ltk?.coverPhotoIds, ltk?.videoMediaId)
            // Products are set only when an ltk was found and keep only those whose ltkId matches
            // ignoring case. Null products stay null.
            if (ltk != null) {
                this.products = products?.filter { product -> product.ltkId.equals(ltk.id, true) }
            }
        }
    }

    /**
     * Posts the fetcher's first response unchanged and writes nothing. Returns null when the
     * fetcher gives no LiveData.
     */
    fun fetchLikesForLtkIds(ltkIds: Array<String>, lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<LikesMainDelta>>? {
        val result = MainThreadMediatorLiveData<ApiResponse<LikesMainDelta>>(lifeCycleScope)

        val likesFromApi = likesFetcher.fetchLikesForLtkIds(ltkIds) ?: return null

        result.addSource(likesFromApi) {
            result.removeSource(likesFromApi)

            result.postValue(it)
        }

        return result
    }

    /**
     * A null response posts nothing. A response without data is passed through as is. An empty
     * likes list also posts nothing, so observers may never get a value in those cases.
     */
    fun fetchLikesForLtkIds(ltkIds: Array<String>, excludes: Array<String>, lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<LikesMainDelta>>? {
        val result = MainThreadMediatorLiveData<ApiResponse<LikesMainDelta>>(lifeCycleScope)

        val likesFromApi = likesFetcher.fetchLikesForLtkIds(ltkIds) ?: return null

        result.addSource(likesFromApi) {
            result.removeSource(likesFromApi)

            if (it == null) {
                return@addSource
            }

            val likesMainDelta = it.data ?: run {
                result.postValue(it)
                return@addSource
            }

            if (DataUtilities.nullSafe(likesMainDelta.likes).isEmpty()) {
                return@addSource
            }

            // The post happens after saveLikesToDatabase returns. That call only launches the
            // inserts, so they may still be running.
            AppExecutors.appExecutors.diskIO().execute {
                saveLikesToDatabase(likesMainDelta)
                result.postValue(it)
            }
        }

        return result
    }

    /**
     * Fetches the saved state for [ltkIds] via [fetchSavedLikesDelta], observed on the main thread.
     */
    fun fetchLikesForLtksRx(ltkIds: List<String>): Single<LikesMainDelta> {
        // An empty id list returns an empty delta at once, without any network call.
        if (ltkIds.isEmpty()) {
            return Single.just(LikesMainDelta())
        }
        return fetchSavedLikesDelta(consumerListsRepository, ltkIds)
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Ids are lowercased in place on the calling thread before the inserts are launched, so "ABC"
     * is stored as "abc" using the default locale. This mutates the caller's objects.
     */
    fun saveLikesToDatabase(likesMainDelta: LikesMainDelta, runWhenDone: () -> Unit = {}): Job {

        val likes = likesMainDelta.likes
        likes?.forEach { it.ltkId = it.ltkId.lowercase(Locale.getDefault()) }

        val ltks = likesMainDelta.ltks
        ltks?.forEach { it.id = it.id.lowercase(Locale.getDefault()) }

        // We need to do the database calls this way so that we can get the job to run the callback.
        return CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            // insert publishers first, then ltks, then likes

            likesMainDelta.profiles?.nullIfEmpty()?.let { appDatabase.publishersDao.insertAll(it) }

            // Empty lists are skipped through nullIfEmpty, so each insert runs only when there is
            // data.
            ltks?.nullIfEmpty()?.let { appDatabase.ltksDao.insertAll(it) }

            likes?.nullIfEmpty()?.let { appDatabase.likesDao.insertAll(it) }

            // Needs to run on the IO dispatcher so that it stays on the background thread.
            runWhenDone()
        }
    }

    /**
     * Runs synchronously on the calling thread. Every caller in this class first moves it onto the
     * disk executor.
     */
    fun clearAllLikes() {
        appDatabase.likesDao.clearAllLikes()
    }

    fun importLikes(): LiveData<ApiResponse<LikesImportMainDelta>> {
        // A missing Instagram user id is sent as 0L, and a missing token is sent as null.
        return likesFetcher.importLikes(User.currentUser?.instagramToken, User.currentUser?.instagramUserId ?: 0L)
    }

    fun importLikes(likesImportDelta: LikesImportMainDelta): LiveData<ApiResponse<LikesImportDelta>> {
        // Looks up the outcome of an import by the id that the first importLikes call returned.
        return likesFetcher.getImportedLikes(likesImportDelta.likesImport?.id ?: "")
    }
}
