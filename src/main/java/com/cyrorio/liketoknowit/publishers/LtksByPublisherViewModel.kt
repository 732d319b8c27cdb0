/*
 * Loads a publisher's LTKs page by page and hands them to the UI, combined with publisher profiles
 * and media objects. The filtered path, fetchLtksByPublisherRxWithoutAlgolia, calls
 * fetchInitialPosts, which reads a page of posts from the posts endpoint. It then loads the full
 * LTKs for those post ids through the repository, and the page ends up in the resultsPosts
 * LiveData. That path pages with the resultsPostsMeta cursor and currentPublisherPage, and a call
 * with skipEvent set resets both before later calls move them forward. The simpler path,
 * fetchLtksByPublisherRx, pages through the repository using the inherited meta and returns each
 * page through a callback.
 */
package com.cyrorio.liketoknowit.publishers

import android.app.Application
import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.LtksViewModel
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDeltaResponse
import com.cyrorio.liketoknowit.discover.model.ApiResponseListLtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.MediaObject
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publisher_flow.algolia.AlgoliaRepository
import com.cyrorio.liketoknowit.publisher_flow.algolia.FacetFilters
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

import common.api.Api
import common.extensions.KotlinExtensions.nullIfBlank

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.rx2.rxSingle

import models.PostsV3Response

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * Koin injects api and ltksRepository lazily through KoinComponent, on their first use.
 */
class LtksByPublisherViewModel(application: Application) : LtksViewModel<List<LtkWithPublisher>>(application),
    KoinComponent {
    private val api: Api by inject()
    /**
     * Search text passed as the query argument of fetchInitialPosts.
     */
    var influencerShopQuery = ""
    /**
     * These two sets are passed by reference into fetchInitialPosts, and filterData joins them.
     */
    val selectedRetailers = mutableSetOf<String>()
    val selectedMediaTypes = mutableSetOf<String>()
    private val ltksRepository: LtksRepository by inject()
    /**
     * Holds the subscriptions of the private fetchLtksByPublisherRx; onCleared disposes of them.
     */
    private val disposables = CompositeDisposable()
    inner class ResultsPosts {
        // Pairs one page of LTKs with its media objects; both lists start empty.
        var results: Pair<List<LtkWithPublisher>, List<MediaObject>> = Pair(arrayListOf(), arrayListOf())
    }
    /**
     * Set to 0 when skipEvent is true and raised by one on every other filtered fetch.
     */
    var currentPublisherPage = 0
    var resultsPostsCompleted: Boolean? = false
    /**
     * Paging cursor whose next value goes to the posts endpoint; null sends an empty string, so
     * the request starts from the first page.
     */
    var resultsPostsMeta: Meta? = null
    /**
     * Each posted value holds only the latest page and does not build on the earlier ones.
     */
    val resultsPosts = MutableLiveData<ResultsPosts>()


    /**
     * The result LiveData forwards one response from the repository and replaces a null or failed
     * response with ApiResponse.error(null).
     */
    fun fetchFirstLtkForPublisher(publisher: Publisher, lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>> {
        val result = MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher>>(lifeCycleScope)
        val firstLoad = ltksRepository.fetchLtksByPublisher(publisher, null, 1, lifeCycleScope)
        result.addSource(firstLoad) { response ->
            result.removeSource(firstLoad)
            if (response != null && response.isSuccessful) {
                result.postValue(response)
            } else {
                result.postValue(ApiResponse.error(null))
            }
        }
        return result
    }



    /**
     * Retailers come before media types, so {"a"} and {"video"} give ["a", "video"].
     */
    val filterData: List<Any>
        get () {
            return selectedRetailers.toList() + selectedMediaTypes.toList()
        }

    fun fetchInitialPosts(
        publisher: Publisher,
        context: Context,
        isRelevant: Boolean,
        selectedRetailers: MutableSet<String>,
        selectedMediaTypes: MutableSet<String>,
        profile: ProfileLegacy,
        query: String,
        page: Int
    ): Single<Pair<LtksMainDelta, LtksMainDeltaResponse>> {
        // The suspend request runs inside rxSingle and returns raw JSON; only the profile id and
        // the cursor affect the request.
        val firstPart = rxSingle {
                // Facet filters are built here but not passed to the posts endpoint
                val algoliaInfluencerShopFacetFilterList = FacetFilters.getAlgoliaInfluencerShopFacetFilterList(
                    context,
                    profile.displayName ?: "",
                    selectedRetailers,
                    selectedMediaTypes
                )
                val mediaFacetFilter = FacetFilters.getMediaFacetFilter(context, selectedMediaTypes.toList())
                api.search.fetchInitialPostsForCreatorShopUsingPostsEndPoint(
                    "",
                    0,
                    publisher.profile.id,
                    resultsPostsMeta?.next?:"",
                    IsFeatureFlag.useNetworkCache()
                )
            }
            .toObservable()
            .flatMap({ responseSearch: String ->
                val postsDelta = LtksMainDelta().fromV3PostsResponse(
                    GsonRs.gsonRs.fromJson(responseSearch, PostsV3Response::class.java)
                )
                // The ids of this page's posts go to fetchLtksRx, and a page with no posts sends
                // an empty array.
                return@flatMap ltksRepository.fetchLtksRx((postsDelta.ltks?.map { it.id } ?: listOf()).toTypedArray(), "").toObservable()
            }, { responseSearch: String, ltksMainDeltaResponse: LtksMainDeltaResponse ->
                    val ltksMainDelta = GsonRs.gsonRs.fromJson(responseSearch, LtksMainDelta::class.java)
                    // The raw response is parsed again as LtksMainDelta, and its ltk ids give the
                    // order that orderLtksWithPublisher applies to the repository's list.
                    val order = ltksMainDelta.ltks?.map { it.id } ?: listOf()
                    val ltks = ltksMainDelta.ltks

                    ltksMainDeltaResponse.ltksWithPublisher = AlgoliaRepository.orderLtksWithPublisher(
                        order,
                        ltksMainDeltaResponse.ltksWithPublisher ?: listOf()
                    ).toMutableList()
                    ltksMainDeltaResponse.ltksMainDelta.ltks = ltks
                    ltksMainDeltaResponse.ltksMainDelta.ltks?.forEach { ltk ->
                        Ltk.findMediaObject(ltksMainDeltaResponse.ltksMainDelta.mediaObjects, ltk.videoMediaId?.nullIfBlank())
                    }
                    ltksMainDelta.meta = ltksMainDelta.meta
                    Pair(ltksMainDelta, ltksMainDeltaResponse)
                })
            .subscribeOn(Schedulers.io())
        // Both inner and outer streams emit exactly one item, which Single.fromObservable
        // requires; subscribeOn runs the request chain on the io scheduler.
        return Single.fromObservable(firstPart)
    }

    /**
     * postValue lets this run from the io-thread callbacks; the lists are copied so later changes
     * to the caller's lists don't reach the UI.
     */
    private fun updateUiWithResultsPosts(ltksWithPublisher: List<LtkWithPublisher>, mediaObjects: List<MediaObject>) {
        val results = ResultsPosts()
        results.results = Pair(ltksWithPublisher.toMutableList(), mediaObjects.toMutableList())
        resultsPosts.postValue(results)
    }

    var totalConsumerSearchPost = 0
    /**
     * Adds up the LTK count over successive pages; only the error path sets it back to 0.
     */
    var matchPost = 0


    fun fetchLtksByPublisherRxWithoutAlgolia(publisher: Publisher, skipEvent: Boolean, runWhenDone: () -> Unit) {
        // When offline, the callback runs at once and no request is made.
        if (!NetworkUtilities.isOnlineOrToast()) {
            runWhenDone()
            return
        }
        val displayName = publisher.profile.displayName

        // A null or empty display name skips the fetch and only calls runWhenDone.
        if (displayName?.isNotEmpty() == true) {
            val disposable = CompositeDisposable()
            // With skipEvent true the page becomes 0 and the cursor null, so the request starts
            // over; with skipEvent false and page 2, the page becomes 3 and the cursor is kept.
            currentPublisherPage = if (skipEvent) 0 else currentPublisherPage + 1
            resultsPostsMeta = if (skipEvent) null else resultsPostsMeta
            // On error the list is emptied and the cursor cleared; on success the cursor moves to
            // the response meta, and the LTKs are joined to their profiles and media objects
            // before being posted.
            fetchInitialPosts(
                publisher,
                getApplication<Application>().applicationContext,
                isRelevant = false,
                selectedRetailers = selectedRetailers,
                selectedMediaTypes = selectedMediaTypes,
                profile = publisher.profile,
                query = influencerShopQuery,
                page = currentPublisherPage
            ).subscribeBy(
                onError = {
                    matchPost = 0
                    resultsPostsMeta = null
                    updateUiWithResultsPosts(listOf(), listOf())
                    runWhenDone()
                },
                onSuccess = {
                    val searchConsumers = it.first
                    matchPost += searchConsumers.ltks?.size ?: 0
                    resultsPostsMeta = searchConsumers.meta
                    val ltksWithPublisher = publishersFromProfiles(
                        searchConsumers.ltks ?: listOf(),
                        searchConsumers.profiles ?: listOf(), it.second.ltksWithPublisher
                    )
                    val ltksWithMediaObjects = populateMediaObjectsForLtks(ltksWithPublisher, it.second.ltksMainDelta.mediaObjects)
                    updateUiWithResultsPosts(ltksWithMediaObjects, it.second.ltksMainDelta.mediaObjects ?: listOf())
                    runWhenDone()
                }).addTo(
                disposable
            )
        } else {
            runWhenDone()
        }
    }

    /**
     * Continues from the inherited meta's lastId, using an empty string when there is none, with a
     * page size of 20.
     */
    fun fetchLtksByPublisherRx(publisher: Publisher, getOnlyLtks: Boolean = false, runWhenDone: (List<LtkWithPublisher>) -> Unit) {
        return fetchLtksByPublisherRx(publisher, meta?.lastId?:"", 20, getOnlyLtks, runWhenDone)
    }

    /**
     * Returns one entry per LTK that has a profile whose id matches publisherId ignoring case;
     * LTKs without such a profile are dropped.
     */
    private fun publishersFromProfiles(
        ltks: List<Ltk>,
        profiles: List<ProfileLegacy>,
        ltksWithPublishers: List<LtkWithPublisher>? = null
    ): List<LtkWithPublisher> {

        return ltks.mapNotNull {
            val profile = profiles.firstOrNull { profile -> profile.id.equals(it.publisherId, true) }
            when {
                profile != null -> {
                    // Reuses the repository entry with the same LTK id so its extra data is kept;
                    // if there is none, a new LtkWithPublisher is created.
                    val ltkWithPublisher =
                        ltksWithPublishers?.takeIf { !it.isNullOrEmpty() }
                            ?.firstOrNull { withPublisher -> withPublisher.ltk.id == it.id }
                            ?: LtkWithPublisher()
                    // A post without a hero image takes the repository copy's hero image and video
                    // id; the Ltk object is changed in place.
                    if (it.heroImage.isNullOrBlank()) {
                        it.heroImage = ltkWithPublisher.ltk.heroImage
                        it.videoMediaId = ltkWithPublisher.ltk.videoMediaId?.nullIfBlank()
                    }
                    ltkWithPublisher.ltk = it
                    ltkWithPublisher.publisher = Publisher(profile)
                    ltkWithPublisher
                }
                else -> null
            }
        }
    }

    /**
     * Changes the entries in place and returns the same list; a null mediaObjects list leaves it
     * unchanged.
     */
    private fun populateMediaObjectsForLtks(
        ltksWithPublishers: List<LtkWithPublisher>,
        mediaObjects: List<MediaObject>?
    ): List<LtkWithPublisher>
    {
        if (mediaObjects != null) {
            mediaObjects.forEach { mediaObject ->
                ltksWithPublishers.firstOrNull {
                    val mediaId = it.ltk.videoMediaId ?: ""
                    // A blank video id becomes "<no>", so it never matches a media object's id
                    // unless that id is "<no>".
                    val mediaDefault = if (mediaId.isBlank()) { "<no>" } else { mediaId }
                    mediaDefault.equals(mediaObject.id, true)
                }?.let {
                    it.mediaObjects = listOf(mediaObject)
                }
            }
        }
        return ltksWithPublishers
    }

    /**
     * Errors are logged and the callback gets an empty list; on success the response meta is
     * stored so the public overload continues from its lastId.
     */
    private fun fetchLtksByPublisherRx(
        publisher: Publisher,
        lastLtkId: String,
        limit: Int = 20,
        getOnlyLtks: Boolean = false,
        runWhenDone: (ltks: List<LtkWithPublisher>) -> Unit
    ) {
        ltksRepository.fetchLtksByPublisherRx(publisher, lastLtkId, limit, getOnlyLtks)
            .subscribeBy(
                onError = {
                    Timber.e(it)
                    runWhenDone(arrayListOf())
                },
                onSuccess = {
                    meta = it.ltksMainDelta.meta
                    runWhenDone(it.ltksWithPublisher ?: arrayListOf())
                }
            ).addTo(disposables)
    }

    /**
     * Only subscriptions added to disposables are cancelled here.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }
}
