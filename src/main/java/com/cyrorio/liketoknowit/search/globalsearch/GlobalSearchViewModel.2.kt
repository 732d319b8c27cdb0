package com.cyrorio.liketoknowit.search.globalsearch

import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.compose.brands.viewmodels.MatchingBrandsVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchScreenDelegate
import com.cyrorio.liketoknowit.search.globalsearch.delegates.RecyclerState
import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks
import com.cyrorio.liketoknowit.search.searchproducts.Query
import common.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import models.brands.response.brand.Brand
import org.koin.core.component.KoinComponent
import timber.log.Timber

class GlobalSearchViewModel : KoinComponent {

    private var _lastPostQuery = ""

    var matchPost: Int = 0

    @Volatile
    var retrievingPosts: Boolean = false

    @Volatile
    var retrievingPublishers: Boolean = false

    lateinit var matchingBrandsVM: MatchingBrandsVM
    var isSearchDone: Boolean = false
    private var _isShowingInfluencers = false
    private var _isShowingDebugInToolbar = false
    private var _neverReferenceThisVar: Mode = Mode.EMPTY

    private val _clickInSearchTerms: MutableList<String> = mutableListOf()
    private val _clickInPublishers: MutableList<PublisherWithLtks> = mutableListOf()
    private val _clickInRecentInfluencers: MutableList<Publisher> = mutableListOf()
    private val _incrementalBrandPrefixes: MutableList<Brand> = mutableListOf()
    private val _incrementalPrefixes: MutableList<Query> = mutableListOf()
    private val _incrementalPublishers: MutableList<PublisherWithLtks> = mutableListOf()
    private val _resultsPosts: MutableList<LtkWithPublisher> = mutableListOf()
    private val _resultsPublishers: MutableList<PublisherWithLtks> = mutableListOf()
    private val _resultsNoResultsPublishers: MutableList<PublisherWithLtks> = mutableListOf()
    private val _suggestedKeywords: MutableList<String> = mutableListOf()

    @Volatile
    var zeroResultsAchieved: Boolean = false

    private val nestedResultsQueries: MutableList<String> = mutableListOf()
    private val nestedResultsPosts: MutableList<MutableList<LtkWithPublisher>> = mutableListOf()
    private val nestedResultsPublishers: MutableList<MutableList<PublisherWithLtks>> =
        mutableListOf()
    private val nestedResultsNoResultsPublishers: MutableList<MutableList<PublisherWithLtks>> =
        mutableListOf()
    private val nestedRecyclerState: MutableList<RecyclerState> = mutableListOf()

    /**
     * Declared as a read-only Set but backed by mutableSetOf.
     */
    val selectedRetailers: Set<String> = mutableSetOf()
    val selectedMediaTypes: Set<String> = mutableSetOf()
    private var _resultsPostsCompleted: Boolean? = null
    private var _resultsPostsMeta: Meta? = null
    private var _totalConsumerSearchPost: Int = 0
    private var _isNoResultsPosts: Boolean = false

    private var _resultsPublishersCompleted: Boolean? = null
    private var _totalConsumerSearchPublisher: Int = 0
    private var _resultsPublishersMeta: Meta? = null
    private var _isNoResultsPublishers: Boolean = false
    var influencerShopQuery: String = ""
    var publisher: Publisher? = null
    private var globalSearchScreenDelegate: GlobalSearchScreenDelegate? = null
    val areThereMoreLtks: Boolean
        get() = getLtksByPublisherViewModel().areThereMoreLtks()
    private var fetchLtksJob: Job? = null


    var lastPostQuery: String
        get() = _lastPostQuery
        set(value) {
            _lastPostQuery = value
        }
    val isNoResultsPosts: Boolean
        get() = _isNoResultsPosts
    val isNoResultsPublishers: Boolean
        get() = _isNoResultsPublishers
    val resultsPostsCompleted: Boolean?
        get() = _resultsPostsCompleted
    val totalConsumerSearchPost: Int
        get() = _totalConsumerSearchPost
    val resultsPostMeta: Meta?
        get() = _resultsPostsMeta
    val resultsPublishersCompleted: Boolean?
        get() = _resultsPublishersCompleted
    val totalConsumerSearchPublisher: Int
        get() = _totalConsumerSearchPublisher
    val resultsPublishersMeta: Meta?
        get() = _resultsPublishersMeta

    var isShowingDebugInToolbar: Boolean
        get() = _isShowingDebugInToolbar
        set(value) {
            _isShowingDebugInToolbar = false
        }

    var isShowingInfluencers: Boolean
        get() = _isShowingInfluencers
        set(value) {
            _isShowingInfluencers = value
            // Switching between influencers and posts changes the list layout, so the layout
            // manager is reset on every assignment.
            globalSearchScreenDelegate?.setLayoutManager()
        }

    // never reference this var, use mode setter/getter
    var mode: Mode
        get() = _neverReferenceThisVar
        set(value) {
            _neverReferenceThisVar = value
            when (value) {
                // Entering RESULTS always switches back to posts. The isShowingInfluencers setter
                // refreshes the layout manager itself, so both branches end with a layout refresh.
                Mode.RESULTS -> isShowingInfluencers = false
                else -> globalSearchScreenDelegate?.setLayoutManager()
            }
        }

    val clickInSearchTerms: List<String>
        get() = _clickInSearchTerms

    val clickInPublishers: List<PublisherWithLtks>
        get() = _clickInPublishers

    val clickInRecentInfluencers: List<Publisher>
        get() = _clickInRecentInfluencers

    val incrementalBrandPrefixes: List<Brand>
        get() = _incrementalBrandPrefixes

    val incrementalPrefixes: List<Query>
        get() = _incrementalPrefixes

    val incrementalPublishers: List<PublisherWithLtks>
        get() = _incrementalPublishers

    val resultsPosts: List<LtkWithPublisher>
        get() = _resultsPosts

    val resultsPublishers: List<PublisherWithLtks>
        get() = _resultsPublishers

    val resultsNoResultsPublishers: List<PublisherWithLtks>
        get() = _resultsNoResultsPublishers

    val suggestedKeywords: List<String>
        get() = _suggestedKeywords


    fun getClickInData(): List<Any> {
        val items = mutableListOf<Any>()
        // Suggested keywords fill the search-terms section only while there are no click-in terms.
        // In the same way, recent influencers take the place of click-in publishers when there are
        // any.
        if (_clickInSearchTerms.isEmpty()) {
            items += _suggestedKeywords
        } else {
            items += _clickInSearchTerms
        }
        if (_clickInRecentInfluencers.isEmpty()) {
            items += _clickInPublishers
        } else {
            items += _clickInRecentInfluencers
        }
        return items
    }

    val hasClickInSearchTermsSection: Boolean
        get() = _clickInSearchTerms.isNotEmpty() || _suggestedKeywords.isNotEmpty()

    fun getIncrementalData(): List<Any> {
        val items = mutableListOf<Any>()
        // Brand prefixes go first only when the flag is on and there is at least one brand.
        // Otherwise the list is prefixes followed by publishers.
        if (IsFeatureFlag.showBrandProfileOnAutoSearchResult() && _incrementalBrandPrefixes.isNotEmpty()) {
            items += _incrementalBrandPrefixes
            items += _incrementalPrefixes
            items += _incrementalPublishers
        } else {
            items += _incrementalPrefixes
            items += _incrementalPublishers
        }
        return items
    }

    private fun getResultsNoResults(): List<Any> {
        val items = mutableListOf<Any>()
        items += _suggestedKeywords
        items += _resultsNoResultsPublishers
        return items
    }

    fun getFilterData(): List<Any> {
        val items = mutableListOf<Any>()
        // Retailers come before media types in the combined filter list.
        items.addAll(selectedRetailers.toList())
        items.addAll(selectedMediaTypes.toList())
        return items
    }

    fun getData(): List<Any> {
        val data: List<Any> = when (mode) {
            Mode.CLICK_IN -> getClickInData()
            Mode.INCREMENTAL -> getIncrementalData()
            Mode.RESULTS -> {
                // An empty result list for the visible tab is replaced by suggested keywords
                // followed by no-results publishers.
                if (isShowingInfluencers) {
                    if (_resultsPublishers.isEmpty()) getResultsNoResults() else _resultsPublishers
                } else {
                    if (_resultsPosts.isEmpty()) getResultsNoResults() else _resultsPosts
                }
            }
            // In EMPTY mode the adapter gets a new empty list.
            Mode.EMPTY -> {
                listOf()
            }
        }
        return data
    }

    fun clearResults() {
        influencerShopQuery = ""
        _resultsPosts.clear()
        _resultsPublishers.clear()
        _resultsNoResultsPublishers.clear()

        nestedResultsPosts.clear()
        nestedResultsQueries.clear()
        nestedResultsPublishers.clear()
        nestedResultsNoResultsPublishers.clear()
        nestedRecyclerState.clear()
        // Cancels any ltk fetch still running so it cannot refill the results after they are
        // cleared.
        fetchLtksJob?.cancel()
    }

    /**
     * @return true if there are still results in stack
     */
    fun popResults(): Boolean {
        // With nothing stacked, the pop falls back to clearing all results and reports that no
        // earlier results remain.
        if (nestedResultsPosts.isEmpty()) {
            CoroutineScope.getMainScope().launch { clearResults() }
            return false
        }

        CoroutineScope.getMainScope().launch {
            // should we throw away the stack for current query and then pop from stack
            if (isShowingLatestQuery()) {
                nestedResultsPosts.removeLastOrNull()
                nestedResultsPublishers.removeLastOrNull()
                nestedResultsNoResultsPublishers.removeLastOrNull()
                nestedResultsQueries.removeLastOrNull()
                nestedRecyclerState.removeLastOrNull()
            }
            _resultsPosts.clear()
            _resultsPublishers.clear()
            _resultsPublishers.clear()
            _resultsNoResultsPublishers.clear()
            // Each nested list is popped once per call so the five stacks stay the same length and
            // line up by index. An empty stack yields an empty list, or "" for the query.
            _resultsPosts.addAll(nestedResultsPosts.removeLastOrNull() ?: mutableListOf())
            _resultsPublishers.addAll(nestedResultsPublishers.removeLastOrNull() ?: mutableListOf())
            _resultsNoResultsPublishers.addAll(
                nestedResultsNoResultsPublishers.removeLastOrNull()
                    ?: mutableListOf()
            )
            getGlobalSearchScreenDelegate()?.setQuery(
                nestedResultsQueries.removeLastOrNull() ?: "",
                Mode.RESULTS
            )

            nestedRecyclerState.removeLastOrNull()?.let {
                getGlobalSearchScreenDelegate()?.reinstateRecyclerView(it)
            }
        }
        // Computed right away, before the launched pop runs. If the top entry is the screen being
        // shown, that entry and one more are removed, so entries remain only when more than one is
        // stacked now.
        return if (isShowingLatestQuery()) nestedRecyclerState.size > 1 else true
    }

    private fun isShowingLatestQuery(): Boolean {
        // Compares by reference (===), not by equality. The top entry counts as "latest" only when
        // it is the very RecyclerState object the delegate is holding now.
        return nestedRecyclerState.lastOrNull() === globalSearchScreenDelegate?.recyclerState
    }

    private fun pushResults(query: String) {
        Timber.d("0res: push-00: N:${nestedResultsPosts.size} R:${_resultsPosts.size}")

        // is there anything in results to push
        if (_resultsPosts.isEmpty() && _resultsPublishers.isEmpty()) {
            return
        }
        // Pushes run on the main scope, so they are applied after this method returns and in order
        // with pops launched the same way.
        CoroutineScope.getMainScope().launch {
            nestedResultsQueries.add(query)
            // Snapshots are copied with toMutableList so later clear() calls on the live lists
            // leave the stacked entry unchanged.
            nestedResultsPosts.add(_resultsPosts.toMutableList())
            nestedResultsPublishers.add(_resultsPublishers.toMutableList())
            nestedResultsNoResultsPublishers.add(_resultsNoResultsPublishers.toMutableList())
            // The state is saved before it is read, so the stored RecyclerState matches the
            // current scroll. With no delegate, a RecyclerState(0, false) is stored to keep the
            // stacks the same length.
            getGlobalSearchScreenDelegate()?.saveRecyclerState()
            nestedRecyclerState.add(getGlobalSearchScreenDelegate()?.recyclerState ?: RecyclerState(0, false))
        }
    }

}
