package com.cyrorio.liketoknowit.search.globalsearch

import api.posts.Posts
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchScreenDelegate
import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks
import common.CoroutineScope
import io.ktor.http.decodeURLPart
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.nio.charset.Charset
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import models.searchservice.posts.ConsumerSearchPostsRequest
import models.searchservice.posts.ConsumerSearchPostsResponse
import org.koin.core.component.KoinComponent
import timber.log.Timber

class GlobalSearchViewModel : KoinComponent {

    private var _isNoResultsPublishers = false
    private var _resultsPublishersMeta: Meta? = null
    private var _totalConsumerSearchPublisher = -1
    var fetchLtksJob: Job? = null
    private var globalSearchScreenDelegate: GlobalSearchScreenDelegate? = null
    private var publisher: Publisher? = null
    private var publishersPage = 0
    @Volatile
    private var retrievingPublishers: Boolean = false
    private var retryPublisherCount = 0
    private var _resultsPublishersCompleted: Boolean? = null

    private fun searchPublishersByConsumerSearch(query: String, runWhenDone: () -> Unit) {

        // A request already in flight makes this call return at once, so runWhenDone still runs
        // and callers are never left waiting.
        if (retrievingPublishers) {
            runWhenDone()
            return
        }
        retrievingPublishers = true
        // Page only advances when a previous page came back complete; an incomplete response
        // re-requests the same page, and the first call (page 0) starts at page 1.
        publishersPage = if (resultsPublishers.isNotEmpty() && resultsPublishersCompleted == true) {
            publishersPage + 1
        } else {
            if (publishersPage == 0) 1 else publishersPage
        }
        // Existing results are replaced only for a fresh first-page request; a retry of page 1
        // keeps what is already shown.
        val clearData = publishersPage == 1 && retryPublisherCount == 0
        CoroutineScope.ioScope.launch {
            val response = try {
                ConsumerSearchPostsResponse().apply {
                    fromJsonString(
                        api.search.fetchPostsFromConsumerSearchApi(
                            ConsumerSearchPostsRequest(
                                query = query.decodeURLPart(charset = Charset.forName("UTF-8")),
                                page = publishersPage,
                                from = 0,
                                personalizationId = User.currentUser?.userId ?: "",
                                types = listOf("profile", "post", "product"),
                                country = Locale.getDefault().country,
                                countryLanguage = Locale.getDefault().toLanguageTag()
                            ),
                            useCached = IsFeatureFlag.useNetworkCache()
                        )
                    )
                }
            } catch (ex: Exception) {
                // The flag is cleared here as well as in the publisher callbacks; the failed
                // response becomes an empty one and still flows through the steps below.
                setRetrievingPublishers(false)
                Timber.d("GlobalSearch: Error parsing consumer search service publishers response.")
                ConsumerSearchPostsResponse()
            }

            _resultsPublishersCompleted = response.complete
            // A missing total is stored as 0, leaving -1 to mean no search has finished yet.
            _totalConsumerSearchPublisher = response.total ?: 0
            // An incomplete response is retried a limited number of times before it is reported
            if (response.complete == false && retryPublisherCount < 3) {
                retryPublisherCount++
            } else {
                Eventing.onSearchResultsEvent(response)
                retryPublisherCount = 0
            }

            val profileIds = mutableListOf<String>()
            for (item in response.items) {
                if (item.type == "profile") {
                    // A profile item without an id is kept as an empty string, so its position in
                    // the list is preserved.
                    profileIds.add(item.id ?: "")
                }
            }

            val disposable = CompositeDisposable()
            publishersRepository.fetchPublishersByIdsRx(profileIds.toTypedArray())
                .subscribeBy(onError = {
                    processSearchPublishersData(emptyList(), clearData, null)
                    setRetrievingPublishers(false)
                    runWhenDone()
                }, onSuccess = { (publishers, followers) ->
                    // Keep the creators in the order returned by the search service
                    val orderedPublishers = profileIds.map { id ->
                        publishers.publishers.first { it.profile.id == id }
                    }
                    processSearchPublishersData(
                        updatePublishersWithFollowers(orderedPublishers, followers.followers),
                        clearData,
                        null
                    )
                    setRetrievingPublishers(false)
                    runWhenDone()
                }).addTo(disposable)
        }
    }

    private fun processSearchPublishersData(data: List<Publisher>, clearData: Boolean, meta: Meta?) {
        // Thumbnail posts are loaded before any UI update, and the callback runs on the main
        // thread.
        fetchLtksForGlobalSearch(data) {
            if (mode == Mode.INCREMENTAL) {
                globalSearchScreenDelegate?.loader?.stopLoading()
                updateUiWithIncrementalPublishers(it)
            } else {
                if (isShowingInfluencers) {
                    globalSearchScreenDelegate?.loader?.stopLoading()
                }
                // Empty results only count as "no results" when no retry is pending
                if (it.isEmpty() && retryPublisherCount !in 1..3) {
                    _isNoResultsPublishers = true
                    globalSearchScreenDelegate?.setNoResults()
                    fetchNoResults()
                    return@fetchLtksForGlobalSearch
                }
                // Meta is kept only when a full page of 20 came back, which signals that more
                // pages may exist.
                if (it.size == 20) {
                    _resultsPublishersMeta = meta
                }
                updateUiWithResultsPublishers(it, clearData)
                // The loader stops here only once both creators and posts have something to show.
                if (it.isNotEmpty() && resultsPosts.isNotEmpty()) {
                    globalSearchScreenDelegate?.loader?.stopLoading()
                }
            }
        }
    }

    fun fetchLtksForGlobalSearch(publishers: List<Publisher>, runWhenDone: (List<PublisherWithLtks>) -> Unit) {
        val profileIds = publishers.map { it.profile.id }
        CoroutineScope.ioScope.launch {
            // With no creators the fetch is skipped and the callback still runs with an empty
            // list.
            val publishersWithLtks = if (profileIds.isEmpty()) {
                emptyList()
            } else {
                // Creators are hydrated one after another, so total time grows with the number of
                // creators.
                publishers.map { fetchGlobalSearchCreatorThumbnailLtks(it) }
            }
            withContext(Dispatchers.Main) {
                runWhenDone(publishersWithLtks)
            }
        }
    }

    /**
     * Loads up to three recent posts for a single creator to use as thumbnails.
     */
    suspend fun fetchGlobalSearchCreatorThumbnailLtks(publisher: Publisher): PublisherWithLtks {
        val response = ltksRepository.getPostsFromV3PostsWithFollowsApi(
            includes = listOf(
                Posts.Companion.Includes.PROFILES,
                Posts.Companion.Includes.MEDIA_OBJECTS,
                Posts.Companion.Includes.COVER_PHOTOS,
                Posts.Companion.Includes.PRODUCTS
            ),
            profileIds = listOf(publisher.profile.id),
            limit = 3,
            cursor = null,
        )
        // A null response yields the creator with no posts instead of failing the whole list.
        if (response == null) {
            Timber.w("GlobalSearch creator thumbnail hydration returned null for profile=${publisher.profile.id}")
            return PublisherWithLtks(publisher, emptyList(), emptyList())
        }
        val ltksMainDelta = LtksMainDelta().fromV3PostsResponse(response)
        return createPublisherWithGlobalSearchLtks(publisher, ltksMainDelta)
    }

    fun fetchLtks(publishers: List<Publisher>, runWhenDone: (List<PublisherWithLtks>) -> Unit) {
        val disposable = CompositeDisposable()
        val publisherLtks = mutableListOf<PublisherWithLtks>()
        val profiles = publishers.map { it.profile.id }
        // Posts for all creators come from one request of up to 20; each creator is then paired
        // with its own posts from the shared result.
        ltksFetcher.fetchPostsByProfileIds(profiles, null, 20)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                publishers.forEach { publisher ->
                    publisherLtks.add(PublisherWithLtks(publisher, emptyList(), emptyList()))
                }
                runWhenDone(publisherLtks)
            }, onSuccess = { ltksMainDelta ->
                publishers.forEach { publisher ->
                    publisherLtks.add(createPublisherWithGlobalSearchLtks(publisher, ltksMainDelta))
                }
                runWhenDone(publisherLtks)
            }).addTo(disposable)
    }
}
