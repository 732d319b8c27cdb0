/*
 * Holds the mutable state of a global search as plain fields, with no methods acting on it here.
 * That state is the last post query, match counts, thread-visible progress flags, and per-category
 * result and suggestion lists. It also keeps lists of lists for nested results, filter sets,
 * completion and meta data for posts and publishers, and references to a screen delegate and a
 * coroutine Job.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.compose.brands.viewmodels.MatchingBrandsVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchScreenDelegate
import com.cyrorio.liketoknowit.search.globalsearch.delegates.RecyclerState
import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks
import com.cyrorio.liketoknowit.search.searchproducts.Query
import kotlinx.coroutines.Job
import models.brands.response.brand.Brand
import org.koin.core.component.KoinComponent

class GlobalSearchViewModel : KoinComponent {

    private var _lastPostQuery = ""

    var matchPost: Int = 0

    /**
     * Volatile makes a write from one thread visible to readers on other threads, but a
     * read-then-set sequence on these flags is still not atomic.
     */
    @Volatile
    var retrievingPosts: Boolean = false

    @Volatile
    var retrievingPublishers: Boolean = false

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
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
    /**
     * Each element is itself a mutable list, so one entry holds a whole result list rather than a
     * single post.
     */
    private val nestedResultsPosts: MutableList<MutableList<LtkWithPublisher>> = mutableListOf()
    private val nestedResultsPublishers: MutableList<MutableList<PublisherWithLtks>> =
        mutableListOf()
    private val nestedResultsNoResultsPublishers: MutableList<MutableList<PublisherWithLtks>> =
        mutableListOf()
    private val nestedRecyclerState: MutableList<RecyclerState> = mutableListOf()

    /**
     * Exposed as a read-only Set although backed by a mutable set, so code using this type cannot
     * add or remove entries without a cast.
     */
    val selectedRetailers: Set<String> = mutableSetOf()
    val selectedMediaTypes: Set<String> = mutableSetOf()
    /**
     * Nullable Boolean gives three states, where null differs from false.
     */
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
    /**
     * Nullable, so any call on it needs a null check or a safe call.
     */
    private var globalSearchScreenDelegate: GlobalSearchScreenDelegate? = null
    private var fetchLtksJob: Job? = null

}
