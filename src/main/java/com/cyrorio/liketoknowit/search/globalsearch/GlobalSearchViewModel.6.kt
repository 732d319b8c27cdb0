package com.cyrorio.liketoknowit.search.globalsearch

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.appeventtracking.AutoCompleteQueryType
import com.cyrorio.liketoknowit.compose.brands.viewmodels.MatchingBrandsVM
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publisher_flow.algolia.AlgoliaRepository
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchScreenDelegate
import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import common.CoroutineScope
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import timber.log.Timber

class GlobalSearchViewModel : KoinComponent {
    var globalSearchScreenDelegate: GlobalSearchScreenDelegate? = null
    private lateinit var version: Version
    private lateinit var publisher: Publisher
    // region ---------------------------------------------------------------------------------- ResultsPosts
    private var _resultsPostsCompleted: Boolean? = null
    private val _resultsPosts: MutableList<LtkWithPublisher> = mutableListOf()
    private var _resultsPublishersCompleted: Boolean? = null
    private var _resultsPostsMeta: Meta? = null
    private var _resultsPublishersMeta: Meta? = null
    private var _lastPostQuery: String = ""
    private var postsPage = 0
    private var retryPostCount = 0
    @Volatile
    private var retrievingPosts:Boolean = false

    // endregion ------------------------------------------------------------------------------------------------

    // region ---------------------------------------------------------------------------------- ResultsPublishers
    private val _resultsPublishers: MutableList<PublisherWithLtks> = mutableListOf()
    private var lastPublisherQuery: String = ""
    private var publishersPage = 0
    private var retryPublisherCount = 0
    @Volatile
    private var retrievingPublishers:Boolean = false
    private var _isNoResultsPublishers = false

    // endregion ------------------------------------------------------------------------------------------------

    // region ---------------------------------------------------------------------------------- NoResults
    private var _isNoResultsPosts = false
    private var gettingNoResults = false

    // endregion ------------------------------------------------------------------------------------------------

    // region ---------------------------------------------------------------------------------- Compose Properties
    val composePublishersPaginationLoading: MutableState<Boolean> = mutableStateOf(false)
    // endregion ------------------------------------------------------------------------------------------------

    var isSearchDone = false

    var userPerformedSearchAction = false

    private var searchSessionId: String? = null


    private var matchingBrandsVM: MatchingBrandsVM? = null

    // Completes an LTK fetch that failed, using whatever was collected so far.
    private fun fetchLtksFailure(publishers: List<Publisher>, list: MutableList<PublisherWithLtks>, runWhenDone: (List<PublisherWithLtks>) -> Unit, it:Throwable) {
        // The error is dropped. Publishers added to list before the failure are still passed on,
        // and an empty list gives an empty result.
        finishFetchLtks(publishers, list, runWhenDone)
    }

    // Pairs each publisher with its own LTKs from the fetched delta.
    private fun fetchLtksSuccess(publishers: List<Publisher>, list: MutableList<PublisherWithLtks>, runWhenDone: (List<PublisherWithLtks>) -> Unit, it:LtksMainDelta) {
        val ltks = it.ltks

        val mediaObjects = it.mediaObjects ?: listOf()

        publishers.forEach { publisher ->
            val ltksForPublisher = ltks?.filter { ltk -> ltk.publisherId == publisher.profile.id } ?: listOf()
            list.add(PublisherWithLtks(publisher, ltksForPublisher, mediaObjects))
        }

        finishFetchLtks(publishers, list, runWhenDone)
    }

    /**
     * Orders [list] by the order of [publishers], using their [Publisher.profile] ids,
     * and passes the ordered result to [runWhenDone].
     */
    private fun finishFetchLtks(publishers: List<Publisher>, list: List<PublisherWithLtks>, runWhenDone: (List<PublisherWithLtks>) -> Unit) {
        // Restores the publisher order from the request, since list may be filled in a different
        // order, or only partly after a failure.
        runWhenDone(AlgoliaRepository.orderPublisherWithLtks(publishers.map { it.profile.id }, list))
    }

    fun searchPublishers(runWhenDone: () -> Unit) {
        searchPublishers(lastPublisherQuery, runWhenDone)
    }

    fun searchMoreComposePublishers(runWhenDone: () -> Unit = {}) {
        // Drops the call while a publisher page is loading, so a scroll event that fires twice
        // does not load the same page twice.
        if (retrievingPublishers)
            return

        // Offline, it returns before setting the loading flag, so the spinner never turns on.
        if (!NetworkUtilities.isOnlineOrToast())
            return

        composePublishersPaginationLoading.value = true
        searchPublishers {
            // Runs on the main scope because the Compose state must be written on the main thread.
            // The flag clears after runWhenDone, so the spinner stays up until the caller is done.
            CoroutineScope.mainScope.launch {
                runWhenDone()
                composePublishersPaginationLoading.value = false
            }
        }
    }

    fun searchResults(query: String, mode: Mode, queryType: AutoCompleteQueryType = AutoCompleteQueryType.NONE) {
        Timber.d("0res: fetch: searchResults()")
        // A fresh id for every call to searchResults, including incremental ones.
        searchSessionId = UUID.randomUUID().toString()
        userPerformedSearchAction = true
        clearInfluencerShopClickIn()
        this.mode = mode
        gettingNoResults = false
        _isNoResultsPosts = false
        _isNoResultsPublishers = false
        _resultsPostsMeta = null
        globalSearchScreenDelegate?.loader?.startLoading()
        // version is lateinit, so calling this before it is assigned throws
        // UninitializedPropertyAccessException.
        when (version) {
            Version.GLOBAL -> {
                _resultsPublishersMeta = null
                postsPage = 0
                publishersPage = 0
                retryPostCount = 0
                retryPublisherCount = 0
                _resultsPostsCompleted = false
                _resultsPublishersCompleted = false
                _resultsPublishers.clear()
                _resultsPosts.clear()
                resetComposeStaggeredScrollRestore()
                // Clears the in-flight flag so this new query is not dropped while an earlier
                // request still looks active.
                retrievingPosts = false
                searchPosts(query, queryType) {
                    // Only a strict false starts a retry. A null completion flag is treated as
                    // finished and stops the loader.
                    if (resultsPostsCompleted == false) {
                        searchPostsRetry(query, queryType)
                    } else {
                        isSearchDone = true
                        globalSearchScreenDelegate?.loader?.stopLoading()
                    }
                }

                // Brand Profile - Search Match Brands
                if (IsFeatureFlag.showBrandProfileAllElements() &&
                    IsFeatureFlag.showBrandProfileOnGlobalSearchResult()) {
                    matchingBrandsVM = MatchingBrandsVM(query)
                    matchingBrandsVM?.searchMatchingBrands()
                }

                // Incremental typing searches only posts and skips the publisher request, so this
                // branch marks the search done right away.
                if (mode != Mode.INCREMENTAL) {
                    searchPublishers(query) {
                        isSearchDone = true
                        if (resultsPublishersCompleted == false) {
                            searchPublishersRetry(query)
                        }
                    }
                } else {
                    isSearchDone = true
                }
            }
            Version.INFLUENCER_SHOP -> {
                // The queryType argument is ignored here; the type comes from mode alone, so
                // CLICK_IN, EMPTY and RESULTS send RECENT and only INCREMENTAL sends TYPED.
                val queryType = when (mode) {
                    Mode.CLICK_IN, Mode.EMPTY ->
                        AutoCompleteQueryType.RECENT
                    Mode.INCREMENTAL ->
                        AutoCompleteQueryType.TYPED
                    Mode.RESULTS ->
                        AutoCompleteQueryType.RECENT
                }
                searchPostsInfluencerShopByApi(query, queryType, true)
            }
        }
    }

    private fun searchPostsRetry(query: String, queryType: AutoCompleteQueryType) {
        CoroutineScope.ioScope.launch {
            if (resultsPosts.isNotEmpty()) {
                // Waits 500 ms per retry already counted, only when some posts are already shown;
                // with no posts yet it retries at once. For example, at count 2 the wait is 1000
                // ms.
                delay(retryPostCount * 500L)
                // On the third retry the wait becomes 1500 ms plus 500 ms, so 2000 ms in total.
                if (retryPostCount == 3) {
                    delay(500L)
                }
            }
            searchPosts(query, queryType) {
                // Retries continue only while the count stays between 1 and 3. This callback never
                // changes the count, so the bound relies on searchPosts advancing it; otherwise a
                // failing search retries forever.
                if (resultsPostsCompleted == false && retryPostCount in 1..3) {
                    searchPostsRetry(query, queryType)
                } else {
                    isSearchDone = true
                    globalSearchScreenDelegate?.loader?.stopLoading()
                }
            }
        }
    }
    private fun searchPublishersRetry(query: String) {
        CoroutineScope.ioScope.launch {
            if (resultsPublishers.isNotEmpty()) {
                // Same backoff as for posts: 500 ms per retry when publishers already exist, no
                // wait on an empty list.
                delay(retryPublisherCount * 500L)
                if (retryPublisherCount == 3) {
                    delay(500L)
                }
            }
            searchPublishers(query) {
                // Unlike posts, running out of retries here leaves the loader and isSearchDone
                // alone; the first publisher callback already set isSearchDone.
                if (resultsPublishersCompleted == false && retryPublisherCount in 1..3) {
                    searchPublishersRetry(query)
                }
            }
        }
    }


    // region ------------------------------------------------------------------------------------ NoResults
    internal fun fetchNoResults() {
        // Only one no-results fetch can run per search, since searchResults resets this flag. The
        // check is not atomic, so it relies on being called from a single thread.
        if (gettingNoResults)
            return

        gettingNoResults = true

        CoroutineScope.mainScope.launch {
            // Trending searches are requested before recommended publishers, inside the same
            // main-scope coroutine.
            fetchTrendingSearches()
            fetchRecommendedPublishers()
        }
    }


    // endregion ---------------------------------------------------------------------------------
    fun searchPosts(queryType: AutoCompleteQueryType = AutoCompleteQueryType.NONE, runWhenDone: () -> Unit) {
        when (version) {
            Version.GLOBAL -> {
                // Repeats the last post query, so paging keeps the same text as the search that
                // started it.
                searchPosts(_lastPostQuery, queryType, runWhenDone)
            }
            Version.INFLUENCER_SHOP -> {
                searchPostsInfluencerShopByApi(_lastPostQuery, queryType, true)
            }
        }
    }

}
