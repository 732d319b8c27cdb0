package com.cyrorio.liketoknowit.search.globalsearch

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.appeventtracking.AutoCompleteQueryType
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDeltaResponse
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.MediaObject
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchScreenDelegate
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import common.CoroutineScope
import io.ktor.http.decodeURLPart
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.nio.charset.Charset
import java.util.Locale
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import models.searchservice.posts.ConsumerSearchPostsRequest
import models.searchservice.posts.ConsumerSearchPostsResponse
import org.koin.core.component.KoinComponent
import timber.log.Timber

/**
 * Pages global post search through the consumer search service, retrying incomplete responses up
 * to three times, and hydrates the returned post ids into posts with publishers before handing
 * them to the UI.
 */
class GlobalSearchViewModel : KoinComponent {
    private val composePostsPaginationLoading: MutableState<Boolean> = mutableStateOf(false)
    private var retryPostCount = 0
    private var globalSearchScreenDelegate: GlobalSearchScreenDelegate? = null

    private var searchSessionId: String? = null
    private lateinit var version: Version

    private var _lastPostQuery: String? = null
    private var _resultsPostsCompleted: Boolean? = null
    internal var postsPage: Int = 0

    private var _totalConsumerSearchPost = 0
    internal var _isNoResultsPosts = false
    internal var _resultsPostsMeta: Meta? = null

    /**
     * Read from the main thread and written from the IO coroutine and Rx callbacks, so it is
     * volatile; while true, new page requests are dropped.
     */
    @Volatile
    private var retrievingPosts: Boolean = false

    /**
     * Does nothing unless the version is GLOBAL, no request is in flight and the device is online;
     * the pagination spinner is only cleared back on the main scope once the fetch finishes.
     */
    fun searchMoreComposePosts(runWhenDone: () -> Unit) {
        if (version != Version.GLOBAL || (retrievingPosts == true) || !NetworkUtilities.isOnlineOrToast()) return

        composePostsPaginationLoading.value = true

        searchPosts(runWhenDone = {
            CoroutineScope.mainScope.launch {
                composePostsPaginationLoading.value = false
                runWhenDone()
            }
        })
    }

    private fun searchPosts(query: String, queryType: AutoCompleteQueryType = AutoCompleteQueryType.NONE, runWhenDone: () -> Unit) {
        // The completion callback still runs when offline so callers can clear their loading
        // state.
        if (!NetworkUtilities.isOnlineOrToast()) { runWhenDone(); return }

        Timber.d("0res: fetch: searchPosts()")
        _lastPostQuery = query
        consumerSearchPostsAPI(query, queryType, runWhenDone)
    }

    private fun processSearchPostsData(ltksWithPublisher: List<LtkWithPublisher>?, mediaObjects: List<MediaObject>, clearData: Boolean, meta: Meta?, query: String, queryType: AutoCompleteQueryType = AutoCompleteQueryType.NONE, isRedis: Boolean = false) {
        // The loader stops here only when publishers are already shown alongside non-empty post
        // results.
        if (isShowingInfluencers == false && resultsPublishers.isNotEmpty() &&
            ltksWithPublisher?.isNotEmpty() == true) {
            globalSearchScreenDelegate?.loader?.stopLoading()
        }

        EventTrackingManager.globalSearchZeroPlusResults(
            query = query,
            indexUsed = meta?.indexUsed ?: "",
            abTestID = meta?.abTestID ?: "",
            queryType = queryType,
            isRedis = isRedis,
            sessionId = searchSessionId
        )

        // A retry count of 1 to 3 means an incomplete response is being retried, so this branch
        // falls through instead of showing the empty state.
        if (ltksWithPublisher.isNullOrEmpty()) {
            // While an incomplete search is being retried, empty results are not reported as "no results"
            if (retryPostCount !in 1..3) {
                Timber.d("0res: fetch: processSearchPostsData() no results")
                _isNoResultsPosts = true
                fetchNoResults()
                globalSearchScreenDelegate?.setNoResults()
                return
            }
        }

        Timber.d("0res: fetch: processSearchPostsData() recs: ${ltksWithPublisher?.size}")
        EventTrackingManager.globalSearchHasResults(
            query = query,
            indexUsed = meta?.indexUsed ?: "",
            abTestID = meta?.abTestID ?: "",
            countResults = ltksWithPublisher?.size ?: 0,
            isRedis = isRedis,
            sessionId = searchSessionId
        )

        // Pagination meta is kept only for a full page of 20 results; a shorter page leaves the
        // previous meta in place.
        if (ltksWithPublisher?.size == 20)
            _resultsPostsMeta = meta

        ltksWithPublisher?.let {
            if (it.isNotEmpty()) {
                fireSearchSummary(query, ltksWithPublisher, isRedis)
                val ltks = populateMediaObjectsForLtks(ltksWithPublisher, mediaObjects)
                updateUiWithResultsPosts(ltks, clearData)
            }
        }
    }

    private fun searchPostsv3API(query: String, queryType: AutoCompleteQueryType = AutoCompleteQueryType.NONE, runWhenDone: () -> Unit) {
        if (retrievingPosts == true) return

        retrievingPosts = true
        Timber.d("0res: fetch: searchPostsAlgolia()")

        val disposables = CompositeDisposable()

        val pair = getClearDataAndPage(_resultsPostsMeta)
        val clearData = pair.first
        postsPage = pair.second

        MainScope().launch {
            _resultsPostsMeta = null
            setRetrievingPosts(false)
            runWhenDone()
        }
    }

    private fun consumerSearchPostsAPI(query: String, queryType: AutoCompleteQueryType = AutoCompleteQueryType.NONE, runWhenDone: () -> Unit) {
        // A second request while one is running is not queued; the callback runs immediately so
        // the caller's spinner still clears.
        if (retrievingPosts == true) { runWhenDone(); return }

        retrievingPosts = true
        Timber.d("0res: fetch: consumerSearchPostsAPI()")

        val disposables = CompositeDisposable()

        // The page advances only after a complete response with results already loaded; an
        // incomplete response repeats the same page. For example, page 2 complete gives page 3,
        // page 2 incomplete stays 2, and a fresh search starts at 1.
        postsPage = if (resultsPosts.isNotEmpty() && resultsPostsCompleted == true) {
            postsPage+1
        } else if (postsPage == 0){
            1
        } else {
            postsPage
        }
        // Existing results are replaced only on the first page of a new search, not on a retry of
        // that first page.
        val clearData = postsPage == 1 && retryPostCount == 0

        CoroutineScope.ioScope.launch {
            val consumerSearchPostsResponse = try {
                val response = ConsumerSearchPostsResponse()
                val apiResponse = api.search.fetchPostsFromConsumerSearchApi(
                    ConsumerSearchPostsRequest(
                        query = query.decodeURLPart(charset = Charset.forName("UTF-8")),
                        page = postsPage,
                        // use default userId when current user is null
                        userId = User.currentUser?.userId ?: "",
                        categories = listOf("post", "product"),
                        region = Locale.getDefault().country,
                        locale = Locale.getDefault().toLanguageTag()
                    ), IsFeatureFlag.useNetworkCache())

                response.fromJsonString(rawJson = apiResponse)
                response
            } catch (exception: Exception) {
                setRetrievingPosts(false)
                Timber.d("GlobalSearch: Error parsing consumer search service posts response.")
                ConsumerSearchPostsResponse()
            }

            _resultsPostsCompleted = consumerSearchPostsResponse.complete
            _totalConsumerSearchPost = consumerSearchPostsResponse.total?.toInt() ?: 0
            // An incomplete response bumps the retry count up to 3; the search event fires and the
            // count resets only for a complete response or once retries are used up.
            if (consumerSearchPostsResponse.complete == false && retryPostCount < 3) {
                retryPostCount += 1
            } else {
                Eventing.onSearchResultsEvent(consumerSearchPostsResponse)
                retryPostCount = 0
            }

            val postIds = consumerSearchPostIds(consumerSearchPostsResponse.items)
            Timber.d("GlobalSearch consumerSearchPostsAPI: items=%d postIds=%d", consumerSearchPostsResponse.items.size, postIds.size)
            // With no ids there is nothing to hydrate, so the flag is released and the callback
            // runs without touching the displayed results.
            if (postIds.isEmpty()) {
                _resultsPostsMeta = null
                setRetrievingPosts(false)
                runWhenDone()
            } else {
                val ltkIds = postIds.toTypedArray()
                fetchLtkWithProductDetails(ltkIds)
                    .subscribeBy(
                        onError = { e ->
                            Timber.e(e, "GlobalSearch consumerSearchPostsAPI: fetchLtkWithProductDetails failed count=%d", postIds.size)
                            processSearchPostsData(emptyList(), emptyList(), true, Meta(), query, queryType, true)
                            _resultsPostsMeta = null
                            setRetrievingPosts(false)
                            runWhenDone()
                        },
                        onSuccess = { ltksMainDeltaResponse ->
                            val ltksWithPublisher = ltksMainDeltaResponse.ltksWithPublisher ?: emptyList()
                            processSearchPostsData(ltksWithPublisher, ltksMainDeltaResponse.ltksMainDelta.mediaObjects, clearData, ltksMainDeltaResponse.ltksMainDelta.meta, query, queryType, true)
                            Timber.d("0res: page: $postsPage")
                            setRetrievingPosts(false)
                            runWhenDone()
                        }
                    ).addTo(disposables)
            }
        }


    }

    /**
     * An empty id array returns an empty response without calling the repository.
     */
    fun fetchLtkWithProductDetails(ltkIds: Array<String>): Single<LtksMainDeltaResponse> {
        if (ltkIds.isEmpty()) {
            return Single.just(LtksMainDeltaResponse(LtksMainDelta()))
        }

        val requestedIds = ltkIds.toList()
        return ltksRepository.fetchPostsWithPublishersRx(postIds = ltkIds,
            bypassCache = true, overwriteIncomingLtkCaches = true)
            .map { hydrated ->
                // keep the hydrated posts in the order of the requested ids
                LtksMainDeltaResponse(LtksMainDelta()).apply {
                    // Ids whose post could not be hydrated are dropped, so the result may be
                    // shorter than the request.
                    ltksWithPublisher = requestedIds.mapNotNull { id ->
                        hydrated.firstOrNull { it.ltk?.ltkId == id }
                    }
                }
            }.subscribeOn(Schedulers.io())
    }
}
