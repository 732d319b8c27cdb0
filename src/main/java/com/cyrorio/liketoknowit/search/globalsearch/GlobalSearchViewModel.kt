package com.cyrorio.liketoknowit.search.globalsearch

import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.compose.brands.viewmodels.MatchingBrandsVM
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.api.LtksFetcher
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.publishers.LtksByPublisherViewModel
import com.cyrorio.liketoknowit.publishers.PublishersRepository
import com.cyrorio.liketoknowit.publishers.SortFilterDelegate
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchScreenDelegate
import com.cyrorio.liketoknowit.search.globalsearch.delegates.RecyclerState
import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks
import com.cyrorio.liketoknowit.search.globalsearch.repos.GlobalSearchRepository
import com.cyrorio.liketoknowit.search.searchproducts.Query
import com.cyrorio.liketoknowit.search.searchproducts.SearchProductsHelper
import common.api.Api
import kotlinx.coroutines.Job
import models.brands.response.brand.Brand
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.UUID

class GlobalSearchViewModel : KoinComponent {
    companion object {
        private const val POST = "post"
        private const val PRODUCT = "product"
        private const val PROFILE = "profile"
        private const val SUGGESTED_KEYWORDS_LIMIT = 3
        const val INCREMENTAL_CREATORS_LIMIT = 3
        private const val RECOMMENDED_PUBLISHERS_LIMIT = 50
        private const val INCREMENTAL_BRANDS_FETCH_LIMIT = 10
        private const val INCREMENTAL_KEYWORDS_FETCH_LIMIT = 10
        private const val TRENDING_SEARCH_LIMIT = 15

        /** Results tab indices: top results, creators, posts. */
        private const val SEARCH_TOP_RESULTS_TAB_INDEX = 1
        private const val SEARCH_CREATORS_TAB_INDEX = 2
        private const val SEARCH_POSTS_TAB_INDEX = 3

        /** Deeplink search request waiting to be consumed. */
        @JvmStatic
        val pendingDeeplinkRequest = androidx.compose.runtime.mutableStateOf<SearchDeeplinkRequest?>(null)

        /**
         * Caps per-creator thumbnails and parallel thumbnail work for creator rows; both are read
         * outside this class, so changing them changes the creators tab everywhere.
         */
        private const val GLOBAL_SEARCH_CREATOR_THUMBNAILS_PER_PROFILE = 3
        private const val GLOBAL_SEARCH_CREATOR_THUMBNAIL_CONCURRENCY = 4

        /** Curated trending terms used as a fallback. */
        private val FALLBACK_TRENDING_TERMS = listOf(
            "Polka Dots",
            "Country concert outfit",
            "Fall boots",
            "Parachute jogger",
            "Wedding guest dress",
            "Neutral home",
            "Nightstand styling",
            "Whimsical dresses",
            "Tennis outfits",
            "Linen set",
            "Lounge furniture",
            "Graphic tees",
            "Office outfits for fall weather",
            "Work from home outfit ideas",
            "Patio decor",
        )

    }

    val isInitialSearchRevealComplete = androidx.compose.runtime.mutableStateOf(false)

    // region Compose UI infrastructure
    val composeUiTick = androidx.compose.runtime.mutableIntStateOf(0)

    /**
     * Paired with composeLastConsumedResetTick: a reset is pending while this tick differs from
     * the last consumed value, so each bump is acted on once.
     */
    val composeResetTick = androidx.compose.runtime.mutableIntStateOf(0)

    private var composeSearchBarText by androidx.compose.runtime.mutableStateOf("")
    private var composeResultsBarText by androidx.compose.runtime.mutableStateOf("")
    private var composeLastSubmittedQuery by androidx.compose.runtime.mutableStateOf("")
    private var composeSavedIncrementalText by androidx.compose.runtime.mutableStateOf("")
    /**
     * Holds the last composeResetTick value already handled; writing it after handling a reset
     * keeps that reset from running again on recomposition.
     */
    private var composeLastConsumedResetTick by androidx.compose.runtime.mutableIntStateOf(0)
    /**
     * Starts on SEARCH_TOP_RESULTS_TAB_INDEX, so a fresh view model opens on top results; the tab
     * indices start at 1, not 0.
     */
    private var composeResultsTabIndex by androidx.compose.runtime.mutableIntStateOf(SEARCH_TOP_RESULTS_TAB_INDEX)
    /**
     * Scroll positions are plain fields, not Compose state, so writing them causes no
     * recomposition; they only need to survive until the list is shown again.
     */
    private var composeTopResultsScrollIndex = 0
    private var composeTopResultsScrollOffset = 0
    private var composeCreatorsScrollIndex = 0
    private var composeCreatorsScrollOffset = 0
    private var composePostsScrollIndex = 0
    private var composePostsScrollOffset = 0
    private var composeBrandsScrollIndex = 0
    private var composeBrandsScrollOffset = 0

    /** Whether the next page of posts is loading. */
    private val composePostsPaginationLoading = androidx.compose.runtime.mutableStateOf(false)
    /** Whether the next page of creators is loading. */
    private val composePublishersPaginationLoading = androidx.compose.runtime.mutableStateOf(false)

    fun getComposeSearchBarText(): String = composeSearchBarText

    fun setComposeSearchBarText(value: String) { composeSearchBarText = value }

    fun getComposeResultsBarText(): String = composeResultsBarText

    fun setComposeResultsBarText(value: String) { composeResultsBarText = value }

    fun getComposeLastSubmittedQuery(): String = composeLastSubmittedQuery

    fun setComposeLastSubmittedQuery(value: String) { composeLastSubmittedQuery = value }

    fun getComposeSavedIncrementalText(): String = composeSavedIncrementalText

    fun setComposeSavedIncrementalText(value: String) { composeSavedIncrementalText = value }

    fun getComposeLastConsumedResetTick(): Int = composeLastConsumedResetTick

    fun setComposeLastConsumedResetTick(value: Int) { composeLastConsumedResetTick = value }

    fun getComposeResultsTabIndex(): Int = composeResultsTabIndex

    fun setComposeResultsTabIndex(value: Int) { composeResultsTabIndex = value }

    fun getComposeTopResultsScrollIndex(): Int = composeTopResultsScrollIndex
    fun setComposeTopResultsScrollIndex(value: Int) { composeTopResultsScrollIndex = value }
    fun getComposeTopResultsScrollOffset(): Int = composeTopResultsScrollOffset
    fun setComposeTopResultsScrollOffset(value: Int) { composeTopResultsScrollOffset = value }
    fun getComposeCreatorsScrollIndex(): Int = composeCreatorsScrollIndex
    fun setComposeCreatorsScrollIndex(value: Int) { composeCreatorsScrollIndex = value }
    fun getComposeCreatorsScrollOffset(): Int = composeCreatorsScrollOffset
    fun setComposeCreatorsScrollOffset(value: Int) { composeCreatorsScrollOffset = value }
    fun getComposePostsScrollIndex(): Int = composePostsScrollIndex
    fun setComposePostsScrollIndex(value: Int) { composePostsScrollIndex = value }
    fun getComposePostsScrollOffset(): Int = composePostsScrollOffset
    fun setComposePostsScrollOffset(value: Int) { composePostsScrollOffset = value }
    fun getComposeBrandsScrollIndex(): Int = composeBrandsScrollIndex
    fun setComposeBrandsScrollIndex(value: Int) { composeBrandsScrollIndex = value }
    fun getComposeBrandsScrollOffset(): Int = composeBrandsScrollOffset
    fun setComposeBrandsScrollOffset(value: Int) { composeBrandsScrollOffset = value }
    /**
     * Hands out the MutableState itself, so callers can both observe and set the posts loading
     * flag without a separate setter.
     */
    fun getComposePostsPaginationLoading(): androidx.compose.runtime.MutableState<Boolean> = composePostsPaginationLoading

    fun getComposePublishersPaginationLoading(): androidx.compose.runtime.MutableState<Boolean> = composePublishersPaginationLoading

    var adapter: GlobalSearchAdapter? = null
    var globalSearchScreenDelegate: GlobalSearchScreenDelegate? = null

    var ltksByPublisherViewModelForFilter: LtksByPublisherViewModel? = null
    var sortFilterDelegate: SortFilterDelegate? = null

    // Search fetches; page offsets
    @Volatile private var retrievingPosts = false
    @Volatile private var retrievingPublishers = false

    /**
     * Page counters advance with each fetched page and are paired with the retry counts below for
     * the same feed.
     */
    internal var postsPage = 0
    private var publishersPage = 0
    private var retryPostCount = 0
    private var retryPublisherCount = 0
    /**
     * Volatile like the retrieval guards, since background fetches read and write it outside the
     * main thread.
     */
    @Volatile private var zeroResultsAchieved: Boolean = false

    // Search/open filters and tabs
    private var isFilterFromTopLevel: Boolean = false

    private var isRelevant: Boolean = true

    // Last posts query
    private var _lastPostQuery = ""

    // Search session
    private var searchSessionId: String = UUID.randomUUID().toString()

    private var userPerformedSearchAction = false

    // Load completion
    private var _resultsPostsCompleted: Boolean? = false
    private var _resultsPublishersCompleted: Boolean? = false

    /**
     * Paging metadata from the last posts response; internal so other code in the module can read
     * and replace it.
     */
    internal var _resultsPostsMeta: Meta? = null
    private var _resultsPublishersMeta: Meta? = null

    private var _totalConsumerSearchPost = 0
    private var _totalConsumerSearchPublisher = 0

    private var isSearchDone = false

    private var _isShowingDebugInToolbar = false

    private var lastPublisherQuery = ""

    /**
     * Defaults to GLOBAL search; any other Version must be set before results are loaded.
     */
    var version: Version = Version.GLOBAL

    private var gettingNoResults = false

    private var isFirstInfluencerShopFetch = true
    private var influencerShopQuery = ""

    fun getSearchSessionId(): String = searchSessionId

    fun getUserPerformedSearchAction(): Boolean = userPerformedSearchAction

    fun setUserPerformedSearchAction(userPerformedSearchAction: Boolean) {
        this.userPerformedSearchAction = userPerformedSearchAction
    }

    fun isFilterFromTopLevel() = isFilterFromTopLevel

    fun setFilterFromTopLevel(isFilterFromTopLevel: Boolean) {
        this.isFilterFromTopLevel = isFilterFromTopLevel
    }

    fun isRelevant(): Boolean = isRelevant
    fun setRelevant(isRelevant: Boolean) {
        this.isRelevant = isRelevant
    }

    /**
     * Null until a publisher is chosen; callers of getPublisher must handle null.
     */
    private var publisher: Publisher? = null

    fun getPublisher() = publisher

    // Search results and suggestions
    private val _incrementalPrefixes = mutableListOf<Query>()

    private val _clickInSearchTerms = mutableListOf<String>()
    internal val _clickInPublishers = mutableListOf<PublisherWithLtks>()
    internal val _clickInRecentInfluencers = mutableListOf<Publisher>()

    private var _isShowingInfluencers = false

    private val _incrementalBrandPrefixes = mutableListOf<Brand>()

    internal var _isNoResultsPosts: Boolean = false

    private var _isNoResultsPublishers: Boolean = false

    private val _incrementalPublishers: MutableList<PublisherWithLtks> = mutableListOf()
    private val _resultsPosts: MutableList<LtkWithPublisher> = mutableListOf()
    private val _resultsPublishers: MutableList<PublisherWithLtks> = mutableListOf()
    private val _resultsNoResultsPublishers: MutableList<PublisherWithLtks> = mutableListOf()

    // Nested search tabs
    private val nestedResultsQueries: MutableList<String> = mutableListOf()

    /**
     * The nested lists line up by index with nestedResultsQueries, so pushing or popping a nested
     * tab must touch every one of them together.
     */
    private val nestedResultsPosts: MutableList<MutableList<LtkWithPublisher>> = mutableListOf()
    private val nestedResultsPublishers: MutableList<MutableList<PublisherWithLtks>> = mutableListOf()
    private val nestedResultsNoResultsPublishers: MutableList<MutableList<PublisherWithLtks>> = mutableListOf()

    /**
     * One RecyclerState per nested tab, kept at the same index as the nested queries and results.
     */
    private val nestedRecyclerState: MutableList<RecyclerState> = arrayListOf()


    internal val api: Api by inject()
    private val publishersRepository: PublishersRepository by inject()
    private val globalSearchRepository: GlobalSearchRepository by inject()
    private val ltksByPublisherViewModel: LtksByPublisherViewModel by inject()
    private val ltksFetcher: LtksFetcher by inject()
    private val ltksRepository: LtksRepository by inject()
    private val searchProductsHelper: SearchProductsHelper by inject()

    /**
     * Created directly rather than injected, so each GlobalSearchViewModel owns its own
     * MatchingBrandsVM.
     */
    private var matchingBrandsVM: MatchingBrandsVM = MatchingBrandsVM()

    // Running fetch jobs
    private var fetchLtksJob: Job? = null
    private var incrementalJob: Job? = null

    private val _suggestedKeywords = mutableListOf<String>()

    private var matchPost : Int = 0

    // Filters selected by the user
    private val selectedRetailers: MutableSet<String> = mutableSetOf()

    private val selectedMediaTypes: MutableSet<String> = mutableSetOf()

    private var _neverReferenceThisVar: Mode = Mode.EMPTY

}
