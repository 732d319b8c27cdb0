/*
 * Holds the state and fetch logic behind a search screen: click-in suggestions (recent terms,
 * trending keywords, recent or recommended creators), autocomplete while typing, paged post and
 * creator results from a consumer search service, and a posts-only search scoped to one publisher
 * (Version.INFLUENCER_SHOP). Fetches run as Rx singles or io-scope coroutines and write into
 * private mutable lists on the main thread, then call notifyChange so the adapter and Compose
 * readers refresh. The mode property picks which lists getData returns. Paging and retry counters
 * are shared by first searches and "more" calls, so searchResults resets them first.
 */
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
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import common.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.publishers.followers.model.Follower
import com.cyrorio.liketoknowit.search.searchproducts.Queries
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import java.util.concurrent.CancellationException
import kotlin.time.TimeSource
import kotlinx.coroutines.ensureActive
import models.searchassistservice.AutoCompleteRequest
import api.posts.Posts
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import io.ktor.http.decodeURLPart
import java.nio.charset.Charset
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import models.searchservice.posts.ConsumerSearchPostsRequest
import models.searchservice.posts.ConsumerSearchPostsResponse
import com.cyrorio.liketoknowit.appeventtracking.AutoCompleteQueryType
import com.cyrorio.liketoknowit.publisher_flow.algolia.AlgoliaRepository
import kotlinx.coroutines.delay
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDeltaResponse
import com.cyrorio.liketoknowit.discover.model.MediaObject
import kotlinx.coroutines.MainScope
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.discover.model.Ltk
import common.ConfigSettings
import models.searchservice.posts.Filter
import models.searchservice.posts.Items
import com.cyrorio.liketoknowit.compose.search.viewmodels.ISearchPillVM
import com.cyrorio.liketoknowit.search.globalsearch.model.GlobalRecentlySearched
import org.json.JSONObject
import java.text.Normalizer

/**
 * KoinComponent is what lets the fields declared with "by inject()" resolve their instances from
 * Koin lazily, on first access.
 */
class GlobalSearchViewModel : KoinComponent {
    companion object {
        /**
         * Matched case-insensitively against item and child types in consumerSearchPostIds to pick
         * out post hits from a consumer search page.
         */
        private const val POST = "post"
        private const val PRODUCT = "product"
        private const val PROFILE = "profile"
        /**
         * populateSuggestedKeywords takes this many random entries, or fewer when the configured
         * list is shorter.
         */
        private const val SUGGESTED_KEYWORDS_LIMIT = 3
        const val INCREMENTAL_CREATORS_LIMIT = 3
        /**
         * Only passed on the signed-in path of fetchRecommendedPublishers; the signed-out path
         * through fetchForYouRx takes no limit.
         */
        private const val RECOMMENDED_PUBLISHERS_LIMIT = 50
        /**
         * Sent as brandProfileLimit only when the brand-profile autocomplete flag is on; otherwise
         * the request asks for 0 brands.
         */
        private const val INCREMENTAL_BRANDS_FETCH_LIMIT = 10
        /**
         * Limit on autocomplete suggestions per request; brand and query suggestions that collide
         * by normalized name are removed after the fetch, so fewer query rows can reach the
         * screen.
         */
        private const val INCREMENTAL_KEYWORDS_FETCH_LIMIT = 10
        /**
         * Applied after the trends are trimmed, emptied entries dropped and duplicates removed, so
         * a response of 20 raw terms with 3 repeats still yields at most 15.
         */
        private const val TRENDING_SEARCH_LIMIT = 15

        /** Results tab indices: top results, creators, posts. */
        private const val SEARCH_TOP_RESULTS_TAB_INDEX = 1
        /**
         * Together with SEARCH_TOP_RESULTS_TAB_INDEX these are the values stored in
         * composeResultsTabIndex and returned by deeplinkResultsTabIndex.
         */
        private const val SEARCH_CREATORS_TAB_INDEX = 2
        private const val SEARCH_POSTS_TAB_INDEX = 3

        /** Deeplink search request waiting to be consumed. */
        @JvmStatic
        val pendingDeeplinkRequest = androidx.compose.runtime.mutableStateOf<SearchDeeplinkRequest?>(null)

        /**
         * Used twice: as the request limit in fetchGlobalSearchCreatorThumbnailLtks and as the
         * take() count in createPublisherWithGlobalSearchLtks, so each creator row carries at most
         * 3 posts.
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


        /**
         * Exhaustive when over the enum with no else branch, so adding a new target type stops
         * this from compiling until it is mapped; for example POSTS gives 3.
         */
        fun deeplinkResultsTabIndex(target: ISearchPillVM.SearchResultTargetType): Int = when (target) {
            ISearchPillVM.SearchResultTargetType.NONE -> SEARCH_TOP_RESULTS_TAB_INDEX
            ISearchPillVM.SearchResultTargetType.CREATORS -> SEARCH_CREATORS_TAB_INDEX
            ISearchPillVM.SearchResultTargetType.POSTS -> SEARCH_POSTS_TAB_INDEX
        }

        /**
         * Matches posts to the publisher by either its profile id or its account id as a string,
         * keeps the input order of ltks and trims to the first 3 matches. Media objects are passed
         * through whole, not filtered per publisher.
         */
        internal fun createPublisherWithGlobalSearchLtks(
            publisher: Publisher,
            ltks: List<Ltk>,
            mediaObjects: List<MediaObject>
        ): PublisherWithLtks {
            // The set collapses the two ids when they are equal, and blank ids or an account id of
            // 0 are dropped so they cannot match posts with an empty or zero publisher id; for
            // profile "abc" and account 0 the list is just ["abc"].
            val ids: List<String> = setOf(publisher.profile.id, publisher.profile.accountId.toString())
                .filterNot { it.isBlank() || it == "0" }
            // Comparison goes through KotlinExtensions.eq rather than ==, so whatever matching
            // rules eq applies decide which posts belong to this publisher.
            val publisherLtks = ltks.filter { ltk -> ids.any { with(KotlinExtensions) { ltk.publisherId.eq(it) } } }
            val matchedTop3Ltks = publisherLtks.take(GLOBAL_SEARCH_CREATOR_THUMBNAILS_PER_PROFILE)
            return PublisherWithLtks(
                publisher = publisher,
                ltks = matchedTop3Ltks,
                mediaObjects = mediaObjects
            )
        }

        /**
         * A delta with null ltks or null mediaObjects is treated as empty, giving a
         * PublisherWithLtks with no posts.
         */
        internal fun createPublisherWithGlobalSearchLtks(publisher: Publisher, data: LtksMainDelta): PublisherWithLtks {
            val allTopTargetLtks = data.ltks ?: listOf()
            val mediaObjects = data.mediaObjects ?: listOf()
            return createPublisherWithGlobalSearchLtks(publisher, allTopTargetLtks, mediaObjects)
        }
    }

    /**
     * Set true only by markInitialSearchRevealComplete and never reset in this class, so after the
     * first reveal isInitialSearchRevealContentReady stays true even if every click-in list
     * empties.
     */
    val isInitialSearchRevealComplete = androidx.compose.runtime.mutableStateOf(false)

    // region Compose UI infrastructure
    val composeUiTick = androidx.compose.runtime.mutableIntStateOf(0)

    val composeResetTick = androidx.compose.runtime.mutableIntStateOf(0)

    /**
     * Private because reads and writes go through the explicit getComposeSearchBarText and
     * setComposeSearchBarText functions below.
     */
    private var composeSearchBarText by androidx.compose.runtime.mutableStateOf("")
    var composeResultsBarText by androidx.compose.runtime.mutableStateOf("")
    var composeLastSubmittedQuery by androidx.compose.runtime.mutableStateOf("")
    var composeSavedIncrementalText by androidx.compose.runtime.mutableStateOf("")
    /**
     * Stores a value supplied by the screen through setComposeLastConsumedResetTick; this class
     * never compares it with composeResetTick itself.
     */
    private var composeLastConsumedResetTick by androidx.compose.runtime.mutableIntStateOf(0)
    var composeResultsTabIndex by androidx.compose.runtime.mutableIntStateOf(SEARCH_TOP_RESULTS_TAB_INDEX)
    /**
     * Scroll positions are plain ints, not Compose state, so writing them causes no recomposition;
     * resetComposeStaggeredScrollRestore zeroes the top-results and posts pairs but leaves
     * creators and brands untouched.
     */
    var composeTopResultsScrollIndex = 0
    var composeTopResultsScrollOffset = 0
    var composeCreatorsScrollIndex = 0
    var composeCreatorsScrollOffset = 0
    var composePostsScrollIndex = 0
    var composePostsScrollOffset = 0
    var composeBrandsScrollIndex = 0
    var composeBrandsScrollOffset = 0

    /** Whether the next page of posts is loading. */
    val composePostsPaginationLoading = androidx.compose.runtime.mutableStateOf(false)
    /** Whether the next page of creators is loading. */
    val composePublishersPaginationLoading = androidx.compose.runtime.mutableStateOf(false)

    /**
     * Each explicit getter and setter gets an "...Fn" JVM name so it does not collide with the
     * accessor Kotlin generates for the property of the same name.
     */
    @JvmName("getComposeSearchBarTextFn") fun getComposeSearchBarText(): String = composeSearchBarText

    @JvmName("setComposeSearchBarTextFn") fun setComposeSearchBarText(value: String) { composeSearchBarText = value }

    @JvmName("getComposeResultsBarTextFn") fun getComposeResultsBarText(): String = composeResultsBarText

    @JvmName("setComposeResultsBarTextFn") fun setComposeResultsBarText(value: String) { composeResultsBarText = value }

    @JvmName("getComposeLastSubmittedQueryFn") fun getComposeLastSubmittedQuery(): String = composeLastSubmittedQuery

    @JvmName("setComposeLastSubmittedQueryFn") fun setComposeLastSubmittedQuery(value: String) { composeLastSubmittedQuery = value }

    @JvmName("getComposeSavedIncrementalTextFn") fun getComposeSavedIncrementalText(): String = composeSavedIncrementalText

    @JvmName("setComposeSavedIncrementalTextFn") fun setComposeSavedIncrementalText(value: String) { composeSavedIncrementalText = value }

    @JvmName("getComposeLastConsumedResetTickFn") fun getComposeLastConsumedResetTick(): Int = composeLastConsumedResetTick

    @JvmName("setComposeLastConsumedResetTickFn") fun setComposeLastConsumedResetTick(value: Int) { composeLastConsumedResetTick = value }

    @JvmName("getComposeResultsTabIndexFn") fun getComposeResultsTabIndex(): Int = composeResultsTabIndex

    @JvmName("setComposeResultsTabIndexFn") fun setComposeResultsTabIndex(value: Int) { composeResultsTabIndex = value }

    @JvmName("getComposeTopResultsScrollIndexFn") fun getComposeTopResultsScrollIndex(): Int = composeTopResultsScrollIndex
    @JvmName("setComposeTopResultsScrollIndexFn") fun setComposeTopResultsScrollIndex(value: Int) { composeTopResultsScrollIndex = value }
    @JvmName("getComposeTopResultsScrollOffsetFn") fun getComposeTopResultsScrollOffset(): Int = composeTopResultsScrollOffset
    @JvmName("setComposeTopResultsScrollOffsetFn") fun setComposeTopResultsScrollOffset(value: Int) { composeTopResultsScrollOffset = value }
    @JvmName("getComposeCreatorsScrollIndexFn") fun getComposeCreatorsScrollIndex(): Int = composeCreatorsScrollIndex
    @JvmName("setComposeCreatorsScrollIndexFn") fun setComposeCreatorsScrollIndex(value: Int) { composeCreatorsScrollIndex = value }
    @JvmName("getComposeCreatorsScrollOffsetFn") fun getComposeCreatorsScrollOffset(): Int = composeCreatorsScrollOffset
    @JvmName("setComposeCreatorsScrollOffsetFn") fun setComposeCreatorsScrollOffset(value: Int) { composeCreatorsScrollOffset = value }
    @JvmName("getComposePostsScrollIndexFn") fun getComposePostsScrollIndex(): Int = composePostsScrollIndex
    @JvmName("setComposePostsScrollIndexFn") fun setComposePostsScrollIndex(value: Int) { composePostsScrollIndex = value }
    @JvmName("getComposePostsScrollOffsetFn") fun getComposePostsScrollOffset(): Int = composePostsScrollOffset
    @JvmName("setComposePostsScrollOffsetFn") fun setComposePostsScrollOffset(value: Int) { composePostsScrollOffset = value }
    @JvmName("getComposeBrandsScrollIndexFn") fun getComposeBrandsScrollIndex(): Int = composeBrandsScrollIndex
    @JvmName("setComposeBrandsScrollIndexFn") fun setComposeBrandsScrollIndex(value: Int) { composeBrandsScrollIndex = value }
    @JvmName("getComposeBrandsScrollOffsetFn") fun getComposeBrandsScrollOffset(): Int = composeBrandsScrollOffset
    @JvmName("setComposeBrandsScrollOffsetFn") fun setComposeBrandsScrollOffset(value: Int) { composeBrandsScrollOffset = value }
    /**
     * Returns the MutableState object itself, so a caller can both observe it and set its value.
     */
    @JvmName("getComposePostsPaginationLoadingFn") fun getComposePostsPaginationLoading(): androidx.compose.runtime.MutableState<Boolean> = composePostsPaginationLoading

    @JvmName("getComposePublishersPaginationLoadingFn") fun getComposePublishersPaginationLoading(): androidx.compose.runtime.MutableState<Boolean> = composePublishersPaginationLoading

    /**
     * notifyChange calls update on this with an empty list each time any result list changes.
     */
    var adapter: GlobalSearchAdapter? = null
    /**
     * Every use goes through ?., so while no screen is bound (before bindGlobalSearchScreen or
     * after clearGlobalSearchScreenDelegates) loader, layout and query callbacks are skipped
     * silently.
     */
    var globalSearchScreenDelegate: GlobalSearchScreenDelegate? = null

    var ltksByPublisherViewModelForFilter: LtksByPublisherViewModel? = null
    var sortFilterDelegate: SortFilterDelegate? = null

    // Search fetches; page offsets
    @Volatile internal var retrievingPosts = false
    /**
     * fetchClickIn sets this right after launching the term and publisher loads, not after they
     * complete.
     */
    internal var searchDone = false
    /**
     * Volatile because it is set on the calling thread and cleared from io coroutines and Rx
     * callbacks; while true, searchPublishersByConsumerSearch and searchMoreComposePublishers do
     * not start a second fetch.
     */
    @Volatile private var retrievingPublishers = false

    /**
     * 0 means no page requested yet; consumerSearchPostsAPI turns 0 into 1 for the first request
     * and advances it only after a complete page with results.
     */
    internal var postsPage = 0
    private var publishersPage = 0
    /**
     * Count of consecutive incomplete responses for the current query, kept in 0..3: raised on an
     * incomplete response while below 3, and reset to 0 on a complete response or when a fourth
     * incomplete response arrives.
     */
    private var retryPostCount = 0
    private var retryPublisherCount = 0
    @Volatile var zeroResultsAchieved: Boolean = false

    // Search/open filters and tabs
    var isFilterFromTopLevel: Boolean = false

    /**
     * Flipped only through sortResults or setRelevant; sortResults re-runs the search when it
     * changes.
     */
    var isRelevant: Boolean = true

    // Last posts query
    private var _lastPostQuery = ""

    // Search session
    private var searchSessionId: String = UUID.randomUUID().toString()

    /**
     * Set by searchResults and fireSearchTap; fireSearchDropOffIfNeeded logs its drop-off event
     * only while this is still false.
     */
    private var userPerformedSearchAction = false

    // Load completion
    private var _resultsPostsCompleted: Boolean? = false
    /**
     * Nullable copies of the response's complete field; callers test == true or == false, so a
     * null (failed or empty parse) counts as neither, which ends retry chains.
     */
    private var _resultsPublishersCompleted: Boolean? = false

    /**
     * Set only when a posts page has exactly 20 items, otherwise it stays as searchResults left it
     * (null).
     */
    internal var _resultsPostsMeta: Meta? = null
    private var _resultsPublishersMeta: Meta? = null

    private var _totalConsumerSearchPost = 0
    private var _totalConsumerSearchPublisher = 0

    /**
     * Set once the first page of a search and any retries have finished, or when the autocomplete
     * path ends without a parsed response.
     */
    var isSearchDone = false

    private var _isShowingDebugInToolbar = false

    /**
     * Remembered so searchPublishers(runWhenDone) can request the next page of the same query
     * without the caller passing it again.
     */
    private var lastPublisherQuery = ""

    /**
     * Chooses between the consumer search flow (GLOBAL) and the publisher-scoped posts search
     * (INFLUENCER_SHOP) in searchResults and searchPosts.
     */
    var version: Version = Version.GLOBAL

    /**
     * Guard so fetchNoResults loads trending terms and recommended creators at most once per
     * search; searchResults clears it.
     */
    private var gettingNoResults = false

    /**
     * The first publisher post fetch replaces the results list and later ones append; nothing in
     * this class sets it back to true.
     */
    private var isFirstInfluencerShopFetch = true
    var influencerShopQuery = ""

    /**
     * Attached to every analytics event fired here; searchResults replaces it with a new random
     * UUID, so events of one search share an id.
     */
    fun getSearchSessionId(): String = searchSessionId

    fun getUserPerformedSearchAction(): Boolean = userPerformedSearchAction

    fun setUserPerformedSearchAction(userPerformedSearchAction: Boolean) {
        this.userPerformedSearchAction = userPerformedSearchAction
    }

    @JvmName("isFilterFromTopLevelFn") fun isFilterFromTopLevel() = isFilterFromTopLevel

    @JvmName("setFilterFromTopLevelFn") fun setFilterFromTopLevel(isFilterFromTopLevel: Boolean) {
        this.isFilterFromTopLevel = isFilterFromTopLevel
    }

    @JvmName("isRelevantFn") fun isRelevant(): Boolean = isRelevant
    @JvmName("setRelevantFn") fun setRelevant(isRelevant: Boolean) {
        this.isRelevant = isRelevant
    }

    var publisher: Publisher? = null

    @JvmName("getPublisherFn") fun getPublisher() = publisher

    /** The chosen publisher's display name, or its profile id when it has none. */
    val publisherDisplayNameOrID: String
        get() = publisher?.profile?.displayName?.takeIf { it.isNotBlank() } ?: publisher?.profile?.id ?: ""

    // Search results and suggestions
    private val _incrementalPrefixes = mutableListOf<Query>()

    /**
     * Recent search terms for the click-in view; when empty, getClickInData shows
     * _suggestedKeywords in their place.
     */
    private val _clickInSearchTerms = mutableListOf<String>()
    internal val _clickInPublishers = mutableListOf<PublisherWithLtks>()
    /**
     * Recently viewed creators; when empty, getClickInData shows the recommended creators in
     * _clickInPublishers instead.
     */
    internal val _clickInRecentInfluencers = mutableListOf<Publisher>()

    private var _isShowingInfluencers = false

    private val _incrementalBrandPrefixes = mutableListOf<Brand>()

    /**
     * Internal so other search code in the module can read or set it directly, besides the
     * isNoResultsPosts getter.
     */
    internal var _isNoResultsPosts: Boolean = false

    private var _isNoResultsPublishers: Boolean = false

    private val _incrementalPublishers: MutableList<PublisherWithLtks> = mutableListOf()
    private val _resultsPosts: MutableList<LtkWithPublisher> = mutableListOf()
    private val _resultsPublishers: MutableList<PublisherWithLtks> = mutableListOf()
    private val _resultsNoResultsPublishers: MutableList<PublisherWithLtks> = mutableListOf()

    // Nested search tabs
    private val nestedResultsQueries: MutableList<String> = mutableListOf()

    /**
     * Parallel stacks with nestedResultsQueries and nestedRecyclerState: entry i of each belongs
     * to the same saved query, so pushResults appends to all five together and popResults removes
     * from all five together to keep their sizes equal.
     */
    private val nestedResultsPosts: MutableList<MutableList<LtkWithPublisher>> = mutableListOf()
    private val nestedResultsPublishers: MutableList<MutableList<PublisherWithLtks>> = mutableListOf()
    private val nestedResultsNoResultsPublishers: MutableList<MutableList<PublisherWithLtks>> = mutableListOf()

    private val nestedRecyclerState: MutableList<RecyclerState> = arrayListOf()


    /**
     * Resolved from Koin on first access because of KoinComponent; the repositories below are
     * resolved the same way.
     */
    internal val api: Api by inject()
    private val publishersRepository: PublishersRepository by inject()
    private val globalSearchRepository: GlobalSearchRepository by inject()
    private val ltksByPublisherViewModel: LtksByPublisherViewModel by inject()
    private val ltksFetcher: LtksFetcher by inject()
    private val ltksRepository: LtksRepository by inject()
    private val searchProductsHelper: SearchProductsHelper by inject()

    /**
     * Replaced with a new instance bound to the query on each GLOBAL search when both
     * brand-profile flags are on.
     */
    var matchingBrandsVM: MatchingBrandsVM = MatchingBrandsVM()

    // Running fetch jobs
    private var fetchLtksJob: Job? = null
    /**
     * Cancelled before each new autocomplete request, so a slower response for an older prefix
     * cannot overwrite suggestions for the newer one.
     */
    private var incrementalJob: Job? = null

    private val _suggestedKeywords = mutableListOf<String>()

    /**
     * Mirrors the total returned by the publisher-scoped posts search.
     */
    internal var matchPost : Int = 0

    // Filters selected by the user
    val selectedRetailers: MutableSet<String> = mutableSetOf()

    /**
     * In the publisher-scoped search a value matching "Photos" by eq is sent as "picture" and any
     * other value as "video".
     */
    val selectedMediaTypes: MutableSet<String> = mutableSetOf()

    /**
     * Backing field of mode; the setter below also adjusts the layout, so writing this field
     * directly would skip that step.
     */
    private var _neverReferenceThisVar: Mode = Mode.EMPTY

    /**
     * Delegates to the injected LtksByPublisherViewModel, the same one
     * fetchClickInInfluencerShopPosts pages through.
     */
    val areThereMoreLtks: Boolean
        get() = ltksByPublisherViewModel.areThereMoreLtks()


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

    /**
     * Switching between posts and creators changes the list shape, so the setter asks the screen
     * to rebuild its layout manager each time.
     */
    var isShowingInfluencers: Boolean
        get() = _isShowingInfluencers
        set(value) {
            _isShowingInfluencers = value
            globalSearchScreenDelegate?.setLayoutManager()
        }

    // never reference this var, use mode setter/getter
    var mode: Mode
        get() = _neverReferenceThisVar
        set(value) {
            // RESULTS forces the posts view by setting isShowingInfluencers, whose setter calls
            // setLayoutManager; every other mode calls it directly, so each assignment triggers
            // exactly one layout refresh.
            _neverReferenceThisVar = value
            when (value) {
                Mode.RESULTS -> isShowingInfluencers = false
                else -> globalSearchScreenDelegate?.setLayoutManager()
            }
        }

    /**
     * Exposes the backing list itself, so callers' edits change the click-in data without any
     * notifyChange.
     */
    val clickInSearchTerms: MutableList<String>
        get() = _clickInSearchTerms

    /**
     * The setter copies value before clearing, so assigning the list to itself (or a view of it)
     * does not empty the source before addAll reads it.
     */
    var clickInPublishers: List<PublisherWithLtks>
        get() = _clickInPublishers
        set(value) { val items = value.toList(); _clickInPublishers.clear(); _clickInPublishers.addAll(items) }

    /** A snapshot of all click-in publishers, before any sorting the caller applies. */
    fun unfilteredRecentPublishers(): List<PublisherWithLtks> = _clickInPublishers.toList()

    /**
     * Same copy-then-replace as clickInPublishers, so clickInRecentInfluencers =
     * clickInRecentInfluencers keeps its contents.
     */
    var clickInRecentInfluencers: MutableList<Publisher>
        get() = _clickInRecentInfluencers
        set(value) { val items = value.toList(); _clickInRecentInfluencers.clear(); _clickInRecentInfluencers.addAll(items) }

    /**
     * Read-only views of the live backing lists, not snapshots: later updates show through to
     * anyone holding the reference.
     */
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


    /**
     * Builds the click-in rows: recent terms, or suggested keywords when there are none, followed
     * by recent creators, or recommended creators when there are none. Example: no recent terms,
     * 15 trending keywords and 2 recent creators give 15 strings then 2 Publisher items.
     */
    fun getClickInData(): List<Any> {
        val items = mutableListOf<Any>()
        if (_clickInSearchTerms.isEmpty()) {
            items.addAll(_suggestedKeywords)
        } else {
            items.addAll(_clickInSearchTerms)
        }
        if (_clickInRecentInfluencers.isEmpty()) {
            items.addAll(_clickInPublishers)
        } else {
            items.addAll(_clickInRecentInfluencers)
        }
        return items
    }

    /**
     * True when either term source has entries, matching the two sources getClickInData can show.
     */
    val hasClickInSearchTermsSection: Boolean
        get() = _clickInSearchTerms.isNotEmpty() || _suggestedKeywords.isNotEmpty()

    /**
     * Brands lead the list only when the brand flag is on and brands were found; otherwise brands
     * are left out and the order is queries then creators.
     */
    fun getIncrementalData(): List<Any> {
        val items = mutableListOf<Any>()
        if (IsFeatureFlag.showBrandProfileOnAutoSearchResult() && _incrementalBrandPrefixes.isNotEmpty()) {
            items.addAll(_incrementalBrandPrefixes)
            items.addAll(_incrementalPrefixes)
            items.addAll(_incrementalPublishers)
        } else {
            items.addAll(_incrementalPrefixes)
            items.addAll(_incrementalPublishers)
        }
        return items
    }

    /**
     * Fallback rows for an empty results tab: suggested keywords followed by recommended creators.
     */
    private fun getResultsNoResults(): List<Any> {
        val items = mutableListOf<Any>()
        items.addAll(_suggestedKeywords)
        items.addAll(_resultsNoResultsPublishers)
        return items
    }

    fun getFilterData(): List<Any> {
        val items = mutableListOf<Any>()
        items.addAll(selectedRetailers.toList())
        items.addAll(selectedMediaTypes.toList())
        return items
    }

    /**
     * In RESULTS mode the visible tab decides the list, and an empty tab falls back to the
     * no-results suggestions; modes with nothing to show return an empty list.
     */
    fun getData(): List<Any> {
        val data: List<Any> = when (mode) {
            Mode.CLICK_IN -> getClickInData()
            Mode.INCREMENTAL -> getIncrementalData()
            Mode.RESULTS -> {
                if (isShowingInfluencers) {
                    if (_resultsPublishers.isEmpty()) getResultsNoResults() else _resultsPublishers
                } else {
                    if (_resultsPosts.isEmpty()) getResultsNoResults() else _resultsPosts
                }
            }
            Mode.EMPTY, Mode.ClICK_OUT, Mode.EXIT -> {
                listOf()
            }
        }
        return data
    }

    /**
     * Empties the current results and every saved nested result stack, and cancels the running
     * post fetch job if one is held.
     */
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
        fetchLtksJob?.cancel()
    }

    /**
     * @return true if there are still results in stack
     */
    fun popResults(): Boolean {
        // With nothing saved, the current results are cleared on the main scope and false tells
        // the caller there is nothing left to go back to.
        if (nestedResultsPosts.isEmpty()) {
            CoroutineScope.getMainScope().launch { clearResults() }
            return false
        }

        CoroutineScope.getMainScope().launch {
            // should we throw away the stack for current query and then pop from stack
            if (isShowingLatestQuery()) {
                // When the top of the stack is the screen currently shown, that entry is discarded
                // first so the next removal restores the query before it.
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
            // A missing stack entry restores as an empty list rather than leaving the previous
            // results in place.
            _resultsPosts.addAll(nestedResultsPosts.removeLastOrNull() ?: mutableListOf())
            _resultsPublishers.addAll(nestedResultsPublishers.removeLastOrNull() ?: mutableListOf())
            _resultsNoResultsPublishers.addAll(
                nestedResultsNoResultsPublishers.removeLastOrNull()
                    ?: mutableListOf()
            )
            // Restores the search bar text of the popped query and switches to RESULTS mode; an
            // empty stack yields an empty query.
            globalSearchScreenDelegate?.setQuery(
                nestedResultsQueries.removeLastOrNull() ?: "",
                Mode.RESULTS
            )

            // Scroll state is restored only when a saved state was present on the stack.
            nestedRecyclerState.removeLastOrNull()?.let {
                globalSearchScreenDelegate?.reinstateRecyclerView(it)
            }
        }
        // While the current screen is on top, more results remain only if at least one other saved
        // entry exists beneath it.
        return if (isShowingLatestQuery()) nestedRecyclerState.size > 1 else true
    }

    /**
     * Compares by identity (===), so it is true only when the top saved state is the very
     * RecyclerState object the screen holds now, not an equal copy.
     */
    private fun isShowingLatestQuery(): Boolean {
        return nestedRecyclerState.lastOrNull() === globalSearchScreenDelegate?.recyclerState
    }

    /**
     * Saves copies of the current lists with their query and scroll state, so later clears of the
     * live lists do not alter the snapshot.
     */
    private fun pushResults(query: String) {
        Timber.d("0res: push-00: N:${nestedResultsPosts.size} R:${_resultsPosts.size}")

        // is there anything in results to push
        if (_resultsPosts.isEmpty() && _resultsPublishers.isEmpty()) {
            // Nothing is saved when both posts and creators are empty.
            return
        }
        CoroutineScope.getMainScope().launch {
            nestedResultsQueries.add(query)
            nestedResultsPosts.add(_resultsPosts.toMutableList())
            nestedResultsPublishers.add(_resultsPublishers.toMutableList())
            nestedResultsNoResultsPublishers.add(_resultsNoResultsPublishers.toMutableList())
            // The screen is asked to save its scroll state before recyclerState is read, so the
            // pushed state reflects the current position; with no screen a zero state is stored.
            globalSearchScreenDelegate?.saveRecyclerState()
            nestedRecyclerState.add(globalSearchScreenDelegate?.recyclerState ?: RecyclerState(0, false))
        }
    }

    fun markInitialSearchRevealComplete() {
        isInitialSearchRevealComplete.value = true
    }

    /**
     * Content counts as ready once any click-in source has entries, or permanently after the
     * reveal has been marked complete.
     */
    fun isInitialSearchRevealContentReady(): Boolean {
        if (isInitialSearchRevealComplete.value) {
            return true
        }
        return _clickInSearchTerms.isNotEmpty() ||
            _suggestedKeywords.isNotEmpty() ||
            _clickInRecentInfluencers.isNotEmpty() ||
            _clickInPublishers.isNotEmpty()
    }

    /**
     * Mode is set first so the callbacks route their data into the click-in lists; terms and
     * publishers are cleared, the loader started, and both loads launched.
     */
    fun fetchClickIn(lifeCycleScope: kotlinx.coroutines.CoroutineScope) {
        mode = Mode.CLICK_IN
        CoroutineScope.mainScope.launch {
            _clickInSearchTerms.clear()
            _clickInPublishers.clear()
            globalSearchScreenDelegate?.loader?.isLoading = true
            getClickInSearchTerms()
            getClickInPublishers()
            searchDone = true
        }
    }

    /**
     * Signed-in users (with an auth token) get recommended publishers from the publishers
     * repository; signed-out users get the creators of the for-you feed. Both paths end in the
     * same success and error handlers.
     */
    internal fun fetchRecommendedPublishers() {

        val disposables = CompositeDisposable()

        val user = User.currentUser
        val auth = user?.authToken
        if (auth != null) {
            val disposable = publishersRepository.fetchRecommendedPublishers(RECOMMENDED_PUBLISHERS_LIMIT)?.subscribeBy(
                onError = { error ->
                    fetchRecommendedPublishersError(error)
                },
                onSuccess = { publishers ->
                    fetchRecommendedPublishersSuccess(publishers)
                })
            // A null Single from the repository makes this false, so the code falls through and
            // reports it as a fetch error.
            if (disposable?.addTo(disposables) != null) {
                return
            }

            recommendedPublishersError(Throwable("unable to fetch recommended publishers"))
            return
        }

        // Signed-out path: the publishers carried by the for-you response become the recommended
        // creators.
        ltksRepository.fetchForYouRx()
            .subscribeBy(
                onError = { error ->
                    fetchRecommendedPublishersError(error)
                },
                onSuccess = { apiResponse ->
                    fetchRecommendedPublishersSuccess(apiResponse.publishers)
                })
            .addTo(disposables)


    }

    /**
     * Loads the thumbnail posts for the creators, then routes the result to the click-in list or
     * to the no-results suggestions depending on the mode at the time the posts arrive.
     */
    private fun fetchRecommendedPublishersSuccess(publishers: List<Publisher>) {
        globalSearchScreenDelegate?.loader?.stopLoading()

        Timber.d("globalsearch: fetchRecommendedPublishers(): " + publishers.size)

        fetchLtks(publishers) {
            if (mode == Mode.CLICK_IN) {
                updateUiWithClickInPublishers(it)
            } else {
                updateUiWithResultsNoResults(it)
            }
        }
    }

    private fun fetchRecommendedPublishersError(e: Throwable) {

        recommendedPublishersError(e)
    }

    /**
     * Publishes an empty list to whichever list the mode targets, so the screen leaves its loading
     * state even on failure.
     */
    private fun recommendedPublishersError(e: Throwable) {
        globalSearchScreenDelegate?.loader?.stopLoading()

        Timber.e("globalsearch: fetchRecommendedPublishers() error: Message: " + e.message)
        if (mode == Mode.CLICK_IN) {
            updateUiWithClickInPublishers(listOf())
        } else {
            updateUiWithResultsNoResults(listOf())
        }
        e.printStackTrace()
    }

    /**
     * Fetches creators by profile id together with their follower records and shows them as recent
     * creators; a failure shows an empty list.
     */
    internal fun fetchPublishers(profileIds: List<String>) {


        val compositeDisposable = CompositeDisposable()

        val disposable =
            publishersRepository.fetchPublishersByIdsRx(profileIds.toTypedArray())
                .subscribeBy(onSuccess = { pair ->
                    val publishers = pair.first
                    val followers = pair.second
                    globalSearchScreenDelegate?.loader?.isLoading = false

                    updateUiWithClickInRecentInfluencers(
                        updatePublishersWithFollowers(
                            publishers.publishers,
                            followers.followers
                        )
                    )
                }, onError = {

                    globalSearchScreenDelegate?.loader?.stopLoading()

                    updateUiWithClickInRecentInfluencers(listOf())
                })
        disposable.addTo(compositeDisposable)
    }

    /**
     * Mutates the given publishers in place and returns the same list: each gets the follower
     * whose profileId equals its profile id ignoring case, or null when none matches, replacing
     * any earlier follower value.
     */
    private fun updatePublishersWithFollowers(
        publishers: List<Publisher>,
        followers: List<Follower>?
    ): List<Publisher> {
        if (!publishers.isNullOrEmpty()) {
            for (publisher in publishers) {
                val follower = followers?.firstOrNull {
                    it.profileId.equals(
                        publisher.profile.id,
                        ignoreCase = true
                    )
                }
                publisher.follower = follower
            }
        }
        return publishers
    }

    /**
     * Reads recent creators on the io scope and applies them on the main scope, so the list is
     * only touched on the main thread.
     */
    private fun getClickInPublishers() {
        CoroutineScope.ioScope.launch {
            val gi = globalSearchRepository.globalRecentInfluencers
            CoroutineScope.mainScope.launch {
                updateClickInPublishersFrom(gi)
            }
        }
    }

    /**
     * Must run before notifyChange is expected to show recent terms; the update lands later on the
     * main scope.
     */
    private fun getClickInSearchTerms() {
        // Loads search terms off the main thread, then updates on the main thread
        CoroutineScope.ioScope.launch {
            val terms = globalSearchRepository.globalSearchTerms
            CoroutineScope.mainScope.launch {
                updateClickInSearchTermsFrom(terms)
            }
        }
    }

    /**
     * Loads trending queries off the main thread and applies them on it. Example: " Boots ",
     * "Boots", "" and "boots" become ["Boots", "boots"] since distinct is case-sensitive. An empty
     * result or an error shows the fallback terms.
     */
    internal fun fetchTrendingSearches() {

        val disposable = CompositeDisposable()

        val single: Single<Queries> =
            searchProductsHelper.fetchSearchTrendsRx().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        single.subscribeBy(
            onSuccess = { queriesResponse ->
                // want first 15 terms.
                val terms = queriesResponse.queries
                    .map { it.query.trim() }
                    .filter { it.isNotEmpty() }
                    .distinct()
                    .take(TRENDING_SEARCH_LIMIT)
                _suggestedKeywords.clear()
                if (terms.isNotEmpty()) {
                    _suggestedKeywords.addAll(terms)
                } else {
                    _suggestedKeywords.addAll(FALLBACK_TRENDING_TERMS)
                }
                notifyChange()
            },
            onError = {
                Timber.e("fetchTrendingSearches error: " + it.message)
                // Fallback keywords when trends API is empty or fails (user-visible labels).
                _suggestedKeywords.clear()
                _suggestedKeywords.addAll(FALLBACK_TRENDING_TERMS)
                notifyChange()
            }).addTo(disposable)
    }

    /**
     * Bumping composeUiTick is what makes Compose readers of this value recompose after any list
     * change.
     */
    fun notifyChange() {
        adapter?.update(listOf())
        composeUiTick.intValue = composeUiTick.intValue + 1
    }

    /**
     * Fire-and-forget on the io scope; recent terms on screen update only after a later
     * getClickInSearchTerms or notifyChangeLocal.
     */
    fun addGlobalSearchTerm(query: String) {
        CoroutineScope.ioScope.launch {
            globalSearchRepository.addGlobalSearchTerm(query)
        }
    }

    fun removeGlobalSearchTerm(query: String) {
        CoroutineScope.ioScope.launch {
            globalSearchRepository.removeGlobalSearchTerm(query)
        }
    }

    /**
     * Loads the next page of the selected publisher's posts; the first non-null result replaces
     * the results list and later ones append. Does nothing when no publisher is set.
     */
    fun fetchClickInInfluencerShopPosts() {
        publisher?.let {
            ltksByPublisherViewModel.fetchLtksByPublisherRx(it) {
                it?.let {
                    updateUiWithResultsPosts(it, isFirstInfluencerShopFetch)
                    isFirstInfluencerShopFetch = false
                }
            }
        }
    }

    /**
     * clearInfluencerShopClickIn: Clears the influencer shop result posts and the paging meta of
     * the publisher's LTKs.
     */
    fun clearInfluencerShopClickIn() {
        _resultsPosts.clear()
        ltksByPublisherViewModel.clearMeta()
    }

    /**
     * Resets creator paging so a later results search starts from page 1, clears the previous
     * suggestions at once, and cancels any older autocomplete request before starting a new one.
     */
    fun searchIncremental(query: String) {

        mode = Mode.INCREMENTAL

        publishersPage = 0
        _resultsPublishersMeta = null
        globalSearchScreenDelegate?.loader?.showSearchTextOnEmptyPosts = false

        _incrementalPrefixes.clear()
        _incrementalBrandPrefixes.clear()
        _incrementalPublishers.clear()
        globalSearchScreenDelegate?.loader?.stopLoading()

        incrementalJob?.cancel()
        incrementalJob = searchPrefixes(query)
    }

    /**
     * Returns null when offline, so incrementalJob is cleared and nothing is in flight.
     */
    private fun searchPrefixes(query: String): Job? {
        if (NetworkUtilities.isOnlineOrToast()) {
            // Prefixes
            val searchPrefixThreadLocal = CoroutineScope.ioScope.launch {
                // UI tests get mock results instead of calling the auto-complete service
                if (KotlinExtensions.nullIfFalse(RsApplication.appBase.isUiTesting()) != null) {
                    // UI tests get fixed query suggestions without brands or creators.
                    updateUiWithPrefixes(useMockSearchResults())
                    return@launch
                }

                try {
                    // Start mark so the debug log can report how long the autocomplete call took.
                    val fStartTime: TimeSource.Monotonic.ValueTimeMark = TimeSource.Monotonic.markNow()
                    val useCache = IsFeatureFlag.useNetworkCache()
                    val results: Any? = api.searchAssistService.fetchAutoCompleteResults(
                            autocompleteString = query,
                            useCacheFeatureFlag = useCache,
                            limit = INCREMENTAL_KEYWORDS_FETCH_LIMIT,
                            brandProfileLimit = if (IsFeatureFlag.showBrandProfileOnAutoSearchResult()) {
                                INCREMENTAL_BRANDS_FETCH_LIMIT
                            }
                            else {
                                0
                            })

                    Timber.d("auto-complete api results: $results Time:" + fStartTime.elapsedNow())
                    // If searchIncremental cancelled this job during the network call, this throws
                    // CancellationException, which the catch below rethrows, so stale suggestions
                    // never reach the lists.
                    ensureActive()

                    // A result that is not a String fails the cast; the general catch below logs
                    // it and the loader-stop tail runs.
                    val autoCompleteRequest = AutoCompleteRequest.fromJsonString(results as String)
                    if (autoCompleteRequest != null) {
                        val brandsList = mutableListOf<Brand>()
                        val queriesList = mutableListOf<String>()
                        val profilesList = mutableListOf<PublisherWithLtks>()
                        val avatarsLinks = mutableListOf<String>()

                        // Suggestions without a name are skipped; type "query" becomes a query
                        // row, "creator" a creator row, "brand_profile" a brand row, and any other
                        // type is ignored.
                        for (suggestion in autoCompleteRequest.suggestions) {

                            val name = suggestion.name ?: continue

                            when (suggestion.type) {
                                "query" -> {
                                    queriesList.add(name);
                                }
                                "creator" -> {
                                    // A creator suggestion lacking an id or an image URL is
                                    // dropped entirely.
                                    suggestion.id?.let { id ->
                                        suggestion.imageUrl?.let { imageUrl ->
                                            profilesList.add(PublisherWithLtks(Publisher(ProfileLegacy(id, imageUrl,
                                                    displayName = name)), emptyList(), emptyList()));
                                            avatarsLinks.add(imageUrl)
                                        }
                                    }
                                }
                                "brand_profile" -> {
                                    brandsList.add(Brand(
                                            brandName = suggestion.name,
                                            id = suggestion.id,
                                            logoImageUrl = suggestion.imageUrl,
                                            websiteUrl = suggestion.websiteUrl,
                                            type = suggestion.type
                                    ))

                                }
                            }
                        }

                        // Normalized brand names, used below to remove queries that duplicate a
                        // brand row.
                        val normalizedProfileNames = brandsList.mapNotNull{ brand ->
                            brand.brandName?.let { brandName ->
                                brandName.normalizedAutocompleteKey()
                            }
                        }.toSet()

                        // Normalized creator display names; creators without a display name add
                        // nothing.
                        val normalizedNamesOfPublishers = profilesList.mapNotNull { profileWithLtks ->
                            profileWithLtks.publisher.profile.displayName?.let { profileDisplayName ->
                                profileDisplayName.normalizedAutocompleteKey()
                            }
                        }.toSet()

                        // Drop queries that equal a brand or creator name
                        val uniqueQueries = Queries().apply {
                            queriesList.forEach { query ->
                                // note that if brand HUGO and query is HUGO BOSS then we want query to survive even if there is also brand HUGO
                                val normalizedQuery = query.normalizedAutocompleteKey()
                                // A query is dropped only on an exact normalized match: brand
                                // "Café Noir" and query "cafe noir" both become "cafe noir", so
                                // the query is removed.
                                if (!normalizedProfileNames.contains(normalizedQuery) && !normalizedNamesOfPublishers.contains(normalizedQuery)) {
                                    queries.add(Query(name = query))
                                }
                            }
                        }

                        // Checked again before handing results to the main scope, in case the job
                        // was cancelled while filtering.
                        ensureActive()

                        // Brand and creator lists are appended on the main thread;
                        // updateUiWithPrefixes then replaces the queries and calls notifyChange
                        // once for all three.
                        CoroutineScope.mainScope.launch {
                            _incrementalBrandPrefixes.addAll(brandsList)
                            _incrementalPublishers.addAll(profilesList)
                            updateUiWithPrefixes(uniqueQueries)
                        }
                        // Skips the loader-stop tail below, which only runs when no response was
                        // parsed.
                        return@launch
                    }
                }
                catch (ce: CancellationException) {
                    // Cancellation is rethrown so the coroutine ends as cancelled instead of being
                    // logged and running the loader-stop tail.
                    throw ce
                }
                catch (e: Exception) {
                    Timber.d("Error trying to fetch auto-complete api results: " + e.message)
                }

                // Reached when the response did not parse or an error was caught: the loader stops
                // and the search text is shown on the empty state.
                globalSearchScreenDelegate?.loader?.let { loader ->
                    loader.showSearchTextOnEmptyPosts = true
                    loader.stopLoading()
                }
                isSearchDone = true;
            }

            return searchPrefixThreadLocal
        }
        return null
    }


    /**
     * Offline, the callback runs at once so retry chains and pagination flags still finish.
     */
    private fun searchPublishers(query: String, runWhenDone: () -> Unit) {
        if (NetworkUtilities.isOnlineOrToast()) {
            Timber.d("0res: fetch: searchPublishers()")

            lastPublisherQuery = query
            searchPublishersByConsumerSearch(query, runWhenDone)
        } else {
            runWhenDone()
        }
    }

    private fun searchPublishersByConsumerSearch(query: String, runWhenDone: () -> Unit) {

        // An overlapping call runs its callback right away and returns, so a caller waiting on it
        // is not left hanging.
        if (retrievingPublishers) {
            runWhenDone()
            return
        }
        retrievingPublishers = true
        // Page choice: a fresh search moves 0 to 1; after a complete page with results it advances
        // (1 to 2); after an incomplete response it stays, so the retry asks for the same page
        // again.
        publishersPage = if (resultsPublishers.isNotEmpty() && resultsPublishersCompleted == true) {
            publishersPage + 1
        } else {
            if (publishersPage == 0) 1 else publishersPage
        }
        // Only a fresh first page replaces the creator list; a retry of page 1 (retry count 1..3)
        // appends.
        val clearData = publishersPage == 1 && retryPublisherCount == 0
        CoroutineScope.ioScope.launch {
            // A failed request or parse yields an empty response whose complete is null, which
            // ends retries and shows the no-results state.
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
                            useCacheFeatureFlag = IsFeatureFlag.useNetworkCache()
                        )
                    )
                }
            } catch (ex: Exception) {
                retrievingPublishers = false
                Timber.d("GlobalSearch: Error parsing consumer search service publishers response.")
                ConsumerSearchPostsResponse()
            }

            // Stored before the retry decision, so the retry callback in searchResults sees this
            // response's completeness.
            _resultsPublishersCompleted = response.complete
            _totalConsumerSearchPublisher = response.total ?: 0
            // An incomplete response is retried a limited number of times before it is reported
            if (response.complete == false && retryPublisherCount < 3) {
                // Example: four incomplete responses in a row raise the count to 1, 2, 3, and the
                // fourth takes the else branch, logging the event and resetting to 0.
                retryPublisherCount++
            } else {
                Eventing.onSearchResultsEvent(response)
                retryPublisherCount = 0
            }

            val profileIds = mutableListOf<String>()
            // Only profile hits become creator ids; a profile hit without an id contributes an
            // empty string.
            for (item in response.items) {
                if (item.type == "profile") {
                    profileIds.add(item.id ?: "")
                }
            }

            val disposable = CompositeDisposable()
            // The ids are hydrated into full publishers with follower data; on error an empty list
            // goes through the same processing path so no-results handling still runs.
            publishersRepository.fetchPublishersByIdsRx(profileIds.toTypedArray())
                .subscribeBy(onError = {
                    processSearchPublishersData(emptyList(), clearData, null)
                    retrievingPublishers = false
                    runWhenDone()
                }, onSuccess = { (publishers, followers) ->
                    // Keep the creators in the order returned by the search service
                    val orderedPublishers = profileIds.mapNotNull { id ->
                        publishers.publishers.firstOrNull { it.profile.id == id }
                    }
                    processSearchPublishersData(
                        updatePublishersWithFollowers(orderedPublishers, followers.followers),
                        clearData,
                        null
                    )
                    retrievingPublishers = false
                    runWhenDone()
                }).addTo(disposable)
        }
    }

    /**
     * Adds thumbnail posts to the creators, then routes them to the autocomplete creator list or
     * to the results list depending on the mode when the posts arrive. Both callers pass null
     * meta.
     */
    private fun processSearchPublishersData(data: List<Publisher>, clearData: Boolean, meta: Meta?) {
        fetchLtksForGlobalSearch(data) {
            // In INCREMENTAL mode creators fill the autocomplete list and never trigger the
            // no-results state.
            if (mode == Mode.INCREMENTAL) {
                globalSearchScreenDelegate?.loader?.stopLoading()
                updateUiWithIncrementalPublishers(it)
            } else {
                if (isShowingInfluencers) {
                    globalSearchScreenDelegate?.loader?.stopLoading()
                }
                // Empty results only count as "no results" when no retry is pending
                if (it.isEmpty() && retryPublisherCount !in 1..3) {
                    // Marks creators as having no results, shows the empty state and loads
                    // trending terms and recommended creators as suggestions.
                    _isNoResultsPublishers = true
                    globalSearchScreenDelegate?.setNoResults()
                    fetchNoResults()
                    return@fetchLtksForGlobalSearch
                }
                // Only a full page of 20 stores the meta, which is null from both callers.
                if (it.size == 20) {
                    _resultsPublishersMeta = meta
                }
                updateUiWithResultsPublishers(it, clearData)
                // The loader stops once both creators and posts have arrived.
                if (it.isNotEmpty() && resultsPosts.isNotEmpty()) {
                    globalSearchScreenDelegate?.loader?.stopLoading()
                }
            }
        }
    }

    /**
     * Runs the thumbnail requests on the io scope and calls runWhenDone on the main thread with
     * the creators in input order; an empty input skips the requests.
     */
    fun fetchLtksForGlobalSearch(publishers: List<Publisher>, runWhenDone: (List<PublisherWithLtks>) -> Unit) {
        val profileIds = publishers.map { it.profile.id }
        CoroutineScope.ioScope.launch {
            val publishersWithLtks = if (profileIds.isEmpty()) {
                emptyList()
            } else {
                // One request per creator, run one after another inside this coroutine, so the
                // total time grows with the number of creators.
                publishers.map { fetchGlobalSearchCreatorThumbnailLtks(it) }
            }
            withContext(Dispatchers.Main) {
                runWhenDone(publishersWithLtks)
            }
        }
    }

    /**
     * Requests up to 3 posts of a single creator with profiles, media, cover photos and products
     * included; a null response yields the creator with no posts.
     */
    suspend fun fetchGlobalSearchCreatorThumbnailLtks(publisher: Publisher): PublisherWithLtks {
        val response = ltksRepository.getPostsFromV3PostsWithFollowsApi(
            includes = listOf(
                Posts.Companion.Includes.PROFILES,
                Posts.Companion.Includes.MEDIA_OBJECTS,
                Posts.Companion.Includes.COVER_PHOTOS,
                Posts.Companion.Includes.PRODUCTS
            ),
            profiles = listOf(publisher.profile.id),
            limit = GLOBAL_SEARCH_CREATOR_THUMBNAILS_PER_PROFILE,
            next = null,
        )
        if (response == null) {
            Timber.w("GlobalSearch creator thumbnail hydration returned null for profile=${publisher.profile.id}")
            return PublisherWithLtks(publisher, emptyList(), emptyList())
        }
        val ltksMainDelta = LtksMainDelta().fromV3PostsResponse(response)
        return createPublisherWithGlobalSearchLtks(publisher, ltksMainDelta)
    }

    /**
     * Fetches posts for all creators in one request and splits them per creator; on error each
     * creator is returned with empty lists. The callback runs on the main thread with creators in
     * input order.
     */
    fun fetchLtks(publishers: List<Publisher>, runWhenDone: (List<PublisherWithLtks>) -> Unit) {
        val disposable = CompositeDisposable()
        val publisherLtks = mutableListOf<PublisherWithLtks>()
        val profiles = publishers.map { it.profile.id }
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

    // Completes an LTK fetch that failed, using whatever was collected so far.
    private fun fetchLtksFailure(publishers: List<Publisher>, list: MutableList<PublisherWithLtks>, runWhenDone: (List<PublisherWithLtks>) -> Unit, it:Throwable) {
        // The throwable is not inspected; whatever was collected so far is handed to
        // finishFetchLtks.
        finishFetchLtks(publishers, list, runWhenDone)
    }

    // Pairs each publisher with its own LTKs from the fetched delta.
    private fun fetchLtksSuccess(publishers: List<Publisher>, list: MutableList<PublisherWithLtks>, runWhenDone: (List<PublisherWithLtks>) -> Unit, it:LtksMainDelta) {
        // Unlike createPublisherWithGlobalSearchLtks, posts are matched here only by exact profile
        // id, with no account-id match and no cap of 3, and each creator gets the full media list.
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
        runWhenDone(AlgoliaRepository.orderPublisherWithLtks(publishers.map { it.profile.id }, list))
    }

    /**
     * Requests the next page for the last creator query, using the same page-advance rules.
     */
    fun searchPublishers(runWhenDone: () -> Unit) {
        searchPublishers(lastPublisherQuery, runWhenDone)
    }

    /**
     * Both early returns leave runWhenDone uncalled and the loading flag unchanged; otherwise the
     * flag is cleared on the main scope after the callback.
     */
    fun searchMoreComposePublishers(runWhenDone: () -> Unit = {}) {
        if (retrievingPublishers)
            return

        if (!NetworkUtilities.isOnlineOrToast())
            return

        composePublishersPaginationLoading.value = true
        searchPublishers {
            CoroutineScope.mainScope.launch {
                runWhenDone()
                composePublishersPaginationLoading.value = false
            }
        }
    }

    /**
     * Starts a new search: new session id, fresh paging, retry and no-results state, then posts
     * and (except in INCREMENTAL mode) creators are fetched, each with its own retry chain.
     */
    fun searchResults(query: String, mode: Mode, queryType: AutoCompleteQueryType = AutoCompleteQueryType.NONE) {
        Timber.d("0res: fetch: searchResults()")
        searchSessionId = UUID.randomUUID().toString()
        userPerformedSearchAction = true
        clearInfluencerShopClickIn()
        this.mode = mode
        gettingNoResults = false
        _isNoResultsPosts = false
        _isNoResultsPublishers = false
        _resultsPostsMeta = null
        // The loader starts here and is stopped by whichever fetch callback finishes the search.
        globalSearchScreenDelegate?.loader?.startLoading()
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
                retrievingPosts = false
                // An incomplete first page starts the retry chain; otherwise the search is done
                // and the loader stops.
                searchPosts(query, queryType) {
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
                    // A new brand view model is bound to the query each time, replacing the
                    // previous one.
                    matchingBrandsVM = MatchingBrandsVM(query)
                    matchingBrandsVM?.searchMatchingBrands()
                }

                // Here mode is the parameter, which shadows the property; INCREMENTAL (used by
                // filterResults) skips the creator fetch and marks the search done at once.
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
                // Shadows the queryType parameter: for this version the type comes from the mode,
                // and RESULTS counts as RECENT.
                val queryType = when (mode) {
                    Mode.CLICK_IN, Mode.EMPTY, Mode.ClICK_OUT, Mode.EXIT ->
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

    /**
     * Backs off only when some posts are already shown: count 1 waits 500 ms, 2 waits 1000 ms, 3
     * waits 1500 + 500 = 2000 ms before asking again.
     */
    private fun searchPostsRetry(query: String, queryType: AutoCompleteQueryType) {
        CoroutineScope.ioScope.launch {
            if (resultsPosts.isNotEmpty()) {
                delay(retryPostCount * 500L)
                if (retryPostCount == 3) {
                    delay(500L)
                }
            }
            searchPosts(query, queryType) {
                // Continues while responses stay incomplete and the count is 1..3; the fourth
                // incomplete response resets the count to 0, which ends the chain and stops the
                // loader.
                if (resultsPostsCompleted == false && retryPostCount in 1..3) {
                    searchPostsRetry(query, queryType)
                } else {
                    isSearchDone = true
                    globalSearchScreenDelegate?.loader?.stopLoading()
                }
            }
        }
    }
    /**
     * Same back-off and stop rule as searchPostsRetry, but the end of the chain does not touch the
     * loader.
     */
    private fun searchPublishersRetry(query: String) {
        CoroutineScope.ioScope.launch {
            if (resultsPublishers.isNotEmpty()) {
                delay(retryPublisherCount * 500L)
                if (retryPublisherCount == 3) {
                    delay(500L)
                }
            }
            searchPublishers(query) {
                if (resultsPublishersCompleted == false && retryPublisherCount in 1..3) {
                    searchPublishersRetry(query)
                }
            }
        }
    }


    // region ------------------------------------------------------------------------------------ NoResults
    internal fun fetchNoResults() {
        // Only the first call per search runs; searchResults clears the guard.
        if (gettingNoResults)
            return

        gettingNoResults = true

        // Both loads start from the main scope; their results replace the suggested keywords and
        // the no-results creators.
        CoroutineScope.mainScope.launch {
            fetchTrendingSearches()
            fetchRecommendedPublishers()
        }
    }


    // endregion ---------------------------------------------------------------------------------
    fun searchPosts(queryType: AutoCompleteQueryType = AutoCompleteQueryType.NONE, runWhenDone: () -> Unit) {
        // Pages through the last posts query; the publisher-scoped version always passes isRedis
        // as true.
        when (version) {
            Version.GLOBAL -> {
                searchPosts(_lastPostQuery, queryType, runWhenDone)
            }
            Version.INFLUENCER_SHOP -> {
                searchPostsInfluencerShopByApi(_lastPostQuery, queryType, true)
            }
        }
    }

    fun searchMoreComposePosts(runWhenDone: () -> Unit = {}) {
        // Pagination applies only to the GLOBAL version and only when no posts fetch is running
        // and the device is online.
        if (version != Version.GLOBAL || (retrievingPosts == true) || !NetworkUtilities.isOnlineOrToast()) return

        composePostsPaginationLoading.value = true

        searchPosts(runWhenDone = {
            CoroutineScope.mainScope.launch {
                composePostsPaginationLoading.value = false
                runWhenDone()
            }
        })
    }

    /**
     * Offline, the callback runs immediately so retry chains and loading flags can finish.
     */
    private fun searchPosts(query: String, queryType: AutoCompleteQueryType = AutoCompleteQueryType.NONE, runWhenDone: () -> Unit) {
        if (!NetworkUtilities.isOnlineOrToast()) { runWhenDone(); return }

        Timber.d("0res: fetch: searchPosts()")
        // Stored before the request so later pagination calls reuse this query.
        _lastPostQuery = query
        consumerSearchPostsAPI(query, queryType, runWhenDone)
    }

    /**
     * Handles one page of posts: logs analytics, decides between the no-results state and showing
     * the page, stores meta for full pages, attaches media and updates the list.
     */
    fun processSearchPostsData(ltksWithPublisher: List<LtkWithPublisher>?, mediaObjects: List<MediaObject>, clearData: Boolean, meta: Meta?, query: String, queryType: AutoCompleteQueryType = AutoCompleteQueryType.NONE, isRedis: Boolean = false) {
        // The loader stops early when the posts tab is visible and both creators and this page
        // have data.
        if (isShowingInfluencers == false && resultsPublishers.isNotEmpty() &&
            ltksWithPublisher?.isNotEmpty() == true) {
            globalSearchScreenDelegate?.loader?.stopLoading()
        }

        // Logged for every page, including empty ones, before the empty check.
        EventTrackingManager.globalSearchZeroPlusResults(
            query = query,
            indexUsed = meta?.indexUsed ?: "",
            abTestId = meta?.abTestID ?: "",
            queryType = queryType,
            isRedis = isRedis,
            sessionId = searchSessionId
        )

        // An empty page outside a retry sets the no-results flag, loads suggestions and shows the
        // empty state; during a retry it falls through and adds nothing.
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
            abTestId = meta?.abTestID ?: "",
            numResults = ltksWithPublisher?.size ?: 0,
            isRedis = isRedis,
            sessionId = searchSessionId
        )

        // Only a full page of 20 keeps the meta.
        if (ltksWithPublisher?.size == 20)
            _resultsPostsMeta = meta

        // A non-empty page logs the summary event, then media objects are attached and the posts
        // replace or extend the list depending on clearData.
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
            retrievingPosts = false
            runWhenDone()
        }
    }

    private fun consumerSearchPostsAPI(query: String, queryType: AutoCompleteQueryType = AutoCompleteQueryType.NONE, runWhenDone: () -> Unit) {
        // A second call while a fetch runs returns at once after running its callback.
        if (retrievingPosts == true) { runWhenDone(); return }

        retrievingPosts = true
        Timber.d("0res: fetch: consumerSearchPostsAPI()")

        val disposables = CompositeDisposable()

        // Same page rules as creators: 0 becomes 1, a complete page with results advances, and an
        // incomplete response repeats the page for the retry.
        postsPage = if (resultsPosts.isNotEmpty() && resultsPostsCompleted == true) {
            postsPage+1
        } else if (postsPage == 0){
            1
        } else {
            postsPage
        }
        // Only a fresh first page replaces the posts; retries and later pages append.
        val clearData = postsPage == 1 && retryPostCount == 0

        CoroutineScope.ioScope.launch {
            val consumerSearchPostsResponse = try {
                val response = ConsumerSearchPostsResponse()
                // Posts search asks only for post and product hits, while the creator search also
                // asks for profiles.
                val apiResponse = api.search.fetchPostsFromConsumerSearchApi(
                    ConsumerSearchPostsRequest(
                        search_query = query.decodeURLPart(charset = Charset.forName("UTF-8")),
                        current_page = postsPage,
                        // use default userId when current user is null
                        user_id = User.currentUser?.userId ?: "",
                        types = listOf("post", "product"),
                        geo_country_code = Locale.getDefault().country,
                        language = Locale.getDefault().toLanguageTag()
                    ), IsFeatureFlag.useNetworkCache())

                response.fromJsonString(jsonString = apiResponse)
                response
            } catch (exception: Exception) {
                // On failure complete is null, so the next step logs the results event with the
                // empty response and resets the retry count, and the callback sees the search as
                // finished.
                retrievingPosts = false
                Timber.d("GlobalSearch: Error parsing consumer search service posts response.")
                ConsumerSearchPostsResponse()
            }

            // Stored before the callback runs, since searchResults and searchPostsRetry decide on
            // retrying from it.
            _resultsPostsCompleted = consumerSearchPostsResponse.complete
            _totalConsumerSearchPost = consumerSearchPostsResponse.total?.toInt() ?: 0
            if (consumerSearchPostsResponse.complete == false && retryPostCount < 3) {
                retryPostCount += 1
            } else {
                Eventing.onSearchResultsEvent(consumerSearchPostsResponse)
                retryPostCount = 0
            }

            // Product hits contribute the ids of their child posts, so one page can yield more or
            // fewer post ids than it has items.
            val postIds = consumerSearchPostIds(consumerSearchPostsResponse.items)
            Timber.d("GlobalSearch consumerSearchPostsAPI: items=%d postIds=%d", consumerSearchPostsResponse.items.size, postIds.size)
            // With no ids there is nothing to hydrate, so a fresh search shows its no-results
            // state, the flag is released and the callback runs.
            if (postIds.isEmpty()) {
                CoroutineScope.mainScope.launch {
                    // Only a fresh first page triggers the no-results path; an empty later page or
                    // retry just ends pagination with meta cleared.
                    if (clearData) {
                        processSearchPostsData(emptyList(), emptyList(), true, null, query, queryType, true)
                    }
                    _resultsPostsMeta = null
                    retrievingPosts = false
                    runWhenDone()
                }
            } else {
                val ltkIds = postIds.toTypedArray()
                // Hydrates the ids into full posts with their publishers and product details, then
                // applies the page on the main thread.
                fetchLtkWithProductDetails(ltkIds)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = { e ->
                            Timber.e(e, "GlobalSearch consumerSearchPostsAPI: fetchLtkWithProductDetails failed count=%d", postIds.size)
                            processSearchPostsData(emptyList(), emptyList(), true, Meta(), query, queryType, true)
                            _resultsPostsMeta = null
                            retrievingPosts = false
                            runWhenDone()
                        },
                        onSuccess = { ltksMainDeltaResponse ->
                            val ltksWithPublisher = ltksMainDeltaResponse.ltksWithPublisher ?: emptyList()
                            processSearchPostsData(ltksWithPublisher, ltksMainDeltaResponse.ltksMainDelta.mediaObjects ?: emptyList(), clearData, ltksMainDeltaResponse.ltksMainDelta.meta, query, queryType, true)
                            Timber.d("0res: page: $postsPage")
                            retrievingPosts = false
                            runWhenDone()
                        }
                    ).addTo(disposables)
            }
        }


    }

    /**
     * The post ids of a consumer search page, in their order: a post hit gives its own id, any
     * other hit the ids of its post children; blank and repeated ids are dropped.
     */
    private fun consumerSearchPostIds(items: List<Items>): List<String> =
        items.flatMap { item ->
            if (item.type.equals(POST, ignoreCase = true)) listOf(item.id)
            else item.children.filter { it.type.equals(POST, ignoreCase = true) }.map { it.id }
        }.mapNotNull { id -> id?.takeIf { it.isNotBlank() } }.distinct()

    /** Shows the posts of [ltkIds] found by an influencer shop search. */
    private suspend fun updateSearchPosts(
        ltkIds: List<String>,
        query: String,
        isRedis: Boolean,
        disposable: CompositeDisposable,
        clearData: Boolean
    ) = GlobalSearchViewModelSearchPostsInfluencerUpdate(this, ltkIds, query, isRedis, disposable, clearData)()

    /**
     * Returns hydrated posts in the order of ltkIds, dropping ids the repository did not return;
     * an empty array returns an empty response without a request. Example: requested [a, b, c],
     * hydrated [c, a] gives [a, c].
     */
    fun fetchLtkWithProductDetails(ltkIds: Array<String>): Single<LtksMainDeltaResponse> {
        if (ltkIds.isEmpty()) {
            return Single.just(LtksMainDeltaResponse(LtksMainDelta()))
        }

        val requestedIds = ltkIds.toList()
        return ltksRepository.fetchPostsWithPublishersRx(ltkIds = ltkIds,
            fetchProducts = true, fetchProductDetails = true)
            .map { hydrated ->
                // keep the hydrated posts in the order of the requested ids
                LtksMainDeltaResponse(LtksMainDelta()).apply {
                    // Each requested id takes the first hydrated post with that id, so a repeated
                    // hydrated post appears once per matching request id.
                    ltksWithPublisher = requestedIds.mapNotNull { id ->
                        hydrated.firstOrNull { it.ltk?.ltkId == id }
                    }
                }
            }.subscribeOn(Schedulers.io())
    }

    ///////////////////////////////////////////////////////////
    //  Fetch Influencer Shop
    ///////////////////////////////////////////////////////////

    private fun searchPostsInfluencerShopByApi(query: String, queryType: AutoCompleteQueryType, isRedis: Boolean = false)  {
        // Runs only when no posts fetch is in progress, the device is online and a publisher with
        // a non-empty display name is selected; a null publisher, profile or name also returns.
        if (retrievingPosts) {
            return
        }

        if (!NetworkUtilities.isOnlineOrToast()) {
            return
        }

        if (publisher?.profile?.displayName?.isEmpty() != false) {
            return
        }
        // Set before the request; the failure paths below clear it.
        retrievingPosts = true
        Timber.d("0res: fetch: searchPostsInfluencerShopByApi()")

        val disposable = CompositeDisposable()

        _lastPostQuery = query
        influencerShopQuery = query

        // No completeness check here: any existing results mean the next page, otherwise page 1,
        // which also replaces the list.
        postsPage = if (resultsPosts.size > 0) postsPage + 1 else 1

        val clearData = postsPage == 1

        MainScope().launch {

            // used as the result when the request or its parsing fails
            val emptyResponse = ConsumerSearchPostsResponse()

            // Each selected filter kind becomes its own group with one Filter; with nothing
            // selected no filters are sent. Example: retailer "A" and media {"Photos", "Videos"}
            // give [[retailer_names: A], [media_type: picture, video]].
            val filters = if (selectedRetailers.isNotEmpty() || selectedMediaTypes.isNotEmpty()) {
                ArrayList<List<Filter>>().apply {
                    if (selectedRetailers.isNotEmpty()) {
                        add(mutableListOf(Filter("retailer_names", ArrayList<String>().apply { selectedRetailers.forEach { add(it) } })))
                    }
                    if (selectedMediaTypes.isNotEmpty()) {
                        add(mutableListOf(Filter("media_type", ArrayList<String>().apply { selectedMediaTypes.forEach { add(if (it.eq("Photos")) "picture" else "video") } })))
                    }
                }
            } else null

            // A failed request or parse yields the empty response, so no post ids are passed on.
            val response = try {
                ConsumerSearchPostsResponse().apply {
                    val result = api.search.fetchInfluencerPostsFromSearchApi(
                            request = ConsumerSearchPostsRequest(
                                    query = if (query.isEmpty()) "" else query.decodeURLPart(charset = Charset.forName("UTF-8")),
                                    page = postsPage,
                                    userId = User.currentUser?.userId ?: "",
                                    isTitleSearchable = query.isNotEmpty(),
                                    indexType = if (query.isEmpty()) listOf("post") else listOf("post", "product"),
                                    filters = filters,
                                    countryCode = Locale.getDefault().country,
                                    language = Locale.getDefault().toLanguageTag()
                            ),
                            profileID = publisher?.profile?.id ?: "",
                            useCacheFeatureFlag = IsFeatureFlag.useNetworkCache()
                    )

                    fromJsonString(result)
                        try {
                            // Completeness and totals are copied from the parsed response inside
                            // the apply block.
                            _resultsPostsCompleted = this.complete
                            _totalConsumerSearchPost = this.total ?: 0

                            // matchPost mirrors the same total, with null treated as 0.
                            matchPost = this.total ?: 0

                        } catch (e: Exception) {
                            retrievingPosts = false
                            Timber.d("CreatorShop: Error parsing creator shop search service posts response.")
                        }
                    }

            } catch (e: Exception) {
                retrievingPosts = false
                Timber.d("CreatorShop: Error parsing creator shop search service posts response.")
                emptyResponse
            }

            // Post ids are collected with the same rules as the GLOBAL search and passed on with
            // the page's clearData flag.
            val postIds = consumerSearchPostIds(response.items)

            with(CoroutineScope.mainScope) {
                launch(Dispatchers.Main) {
                    // The posts are fetched and shown on the main dispatcher through
                    // updateSearchPosts.
                    updateSearchPosts(postIds, query, isRedis, disposable, clearData)
                }
            }

        }

    }

    ///////////////////////////////////////////////////////////
    //  Media Objects
    ///////////////////////////////////////////////////////////

    private fun getClearDataAndPage(resultsMeta: Meta?): Pair<Boolean, Int> {
        // A null meta gives (true, 0). Otherwise clearData is true on or past the last page, e.g.
        // nbPages 3 and page 2.
        var clearData = true
        var page = 0
        if (resultsMeta != null) {
            clearData = resultsMeta.nbPages <= resultsMeta.page + 1
            // The next page is page + 1 while pages remain, otherwise 0. Example: nbPages 3, page
            // 1 gives 2; nbPages 3, page 2 gives 0.
            page = if (resultsMeta.nbPages > resultsMeta.page + 1) resultsMeta.page + 1 else 0
        }
        return Pair(clearData, page)
    }

    /**
     * Mutates the given items in place and returns the same list: each media object is attached to
     * the first post whose video media id equals its id ignoring case; a post without a video
     * media id never matches.
     */
    fun populateMediaObjectsForLtks(results: List<LtkWithPublisher>, mediaObjects: List<MediaObject>?) : List<LtkWithPublisher>{
        // update ltks with media objects that have data
        mediaObjects?.let {
            for (media in it) {
                val ltkWithPublisher = results.find { itLtk -> (itLtk.ltk.videoMediaId ?: "<no>").equals(media.id, true) }
                // Replaces any media the post had, so a later media object with the same id
                // overrides an earlier one.
                ltkWithPublisher?.mediaObjects = listOf(media)
            }
        }
        return results
    }

    private fun fetchLtkWithProductDetails(ltks: List<Ltk>, type: String) : io.reactivex.Observable<LtksMainDeltaResponse> {
        return AlgoliaRepository().fetchLtkWithProductDetails(ltks)
                .toObservable()
                .map { hydrated ->
                    val list = AlgoliaRepository.orderLtksWithPublisher(ltks, hydrated)
                    LtksMainDeltaResponse(LtksMainDelta()).apply {
                        ltksWithPublisher = list.toMutableList()
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    ///////////////////////////////////////////////////////////
    //  Helpers
    ///////////////////////////////////////////////////////////

    fun publishersFromProfiles(ltks: List<Ltk>, publishers: List<ProfileLegacy>, currentPages: List<LtkWithPublisher>? = null): List<LtkWithPublisher> {
        // Pairs posts with their profiles; posts whose publisher id matches no profile (ignoring
        // case) are dropped, and items in currentPages with the same post id are reused and
        // mutated instead of new ones being made.
        val pages = ArrayList<LtkWithPublisher>()
        for (ltk in ltks) {
            val publisher = publishers.find { it.id.equals(ltk.publisherId, true) }
            publisher?.let {
                val ltkWithPublisher =
                        if (!currentPages.isNullOrEmpty())
                            currentPages.find { it.ltk.id == ltk.id }
                                    ?: LtkWithPublisher()
                        else LtkWithPublisher()
                ltkWithPublisher.ltk = ltk
                ltkWithPublisher.publisher = Publisher(publisher)
                ltkWithPublisher
            }?.let { pages.add(it) }
        }
        return pages
    }

    /**
     * Picks up to 3 distinct configured keywords in random order; if reading the configuration
     * throws, a fixed list of three is used.
     */
    private fun populateSuggestedKeywords() {
        _suggestedKeywords.clear()

        try {
            // Shuffling the indices rather than the list picks positions without repeats; a list
            // of 2 yields both in random order.
            _suggestedKeywords.addAll(ConfigSettings.suggestedKeywords.toList().let { list ->
                (0 until list.count()).shuffled().take(SUGGESTED_KEYWORDS_LIMIT.coerceAtMost(list.count())).map { list[it] }
            })
        } catch (e: Exception) {
            _suggestedKeywords.addAll(listOf("denim shorts", "nail polish", "curling iron"))
        }
    }

    /**
     * Scans the currently shown data (which depends on mode), copies the new follower onto
     * matching creators, and passes only the matches to runWhenDone.
     */
    fun onPublisherFollowed(publisher: Publisher, runWhenDone: (List<Publisher>) -> Unit) {
        runWhenDone(publishersFromData().mapNotNull {
            if (it.profile.id.equals(publisher.profile.id, true)) {
                it.follower = publisher.follower
                it
            } else {
                null
            }
        })
    }

    /**
     * Collects creators from whatever getData currently returns; strings, queries, brands and
     * posts are skipped.
     */
    private fun publishersFromData(): List<Publisher> = getData().mapNotNull {
        when (it) {
            is Publisher -> it
            is PublisherWithLtks -> it.publisher
            else -> null
        }
    }

    fun onPublisherUnfollowed(publisher: Publisher, runWhenDone: (List<Publisher>) -> Unit) {
        // Matches by profile id ignoring case, and only creators whose follower is non-null have
        // it changed.
        val updated =
            publishersFromData().filter { it.profile.id.equals(publisher.profile.id, true) }
                .onEach { it.follower?.profileId = null }
        runWhenDone(updated)
    }

    /**
     * Replaces the recommended click-in creators and refreshes; used by both the success and error
     * paths.
     */
    private fun updateUiWithClickInPublishers(data: List<PublisherWithLtks>) {
        Timber.d("0res: updateUiWithClickInPublishers()")
        _clickInPublishers.clear()
        _clickInPublishers.addAll(data)
        notifyChange()
    }

    private fun updateUiWithClickInRecentInfluencers(data: List<Publisher>) {
        Timber.d("0res: updateUiWithClickInRecentInfluencers()")
        _clickInRecentInfluencers.clear()
        _clickInRecentInfluencers.addAll(data)
        notifyChange()
    }

    fun updateUiWithIncrementalPublishers(data: List<PublisherWithLtks>) {
        Timber.d("0res: updateUiWithIncrementalPublishers()")
        _incrementalPublishers.clear()
        _incrementalPublishers.addAll(data)
        notifyChange()
    }

    /**
     * clear replaces the list for a fresh first page; otherwise later pages append.
     */
    private fun updateUiWithResultsPublishers(data: List<PublisherWithLtks>, clear: Boolean) {
        Timber.d("0res: updateUiWithResultsPublishers()")
        if (clear) _resultsPublishers.clear()
        _resultsPublishers.addAll(data)
        notifyChange()
    }

    /**
     * Resets the staggered-list scroll restore positions (new/cleared result set).
     */
    private fun resetComposeStaggeredScrollRestore() {
        composeTopResultsScrollIndex = 0
        composeTopResultsScrollOffset = 0
        composePostsScrollIndex = 0
        composePostsScrollOffset = 0
    }

    fun updateUiWithResultsPosts(data: List<LtkWithPublisher>, clear: Boolean) {
        Timber.d("0res: updateUiWithResultsPosts()")
        // A fresh page also resets the staggered scroll positions so the new list starts at the
        // top.
        if (clear) {
            _resultsPosts.clear()
            resetComposeStaggeredScrollRestore()
            Timber.d("0res: clear data")
        }

        // Prevent duplicate post items in search results. Dedupe ONLY by LTK id:
        // - Same post id repeated => duplicate
        // - Multiple posts from same publisher => allowed
        val existingLtkIds = _resultsPosts.mapNotNull { it.ltk.id }.filter { it.isNotBlank() }.toHashSet()
        // Example: existing ids {1, 2} and new items [2, 3, 3, ""] keep [3, ""]: set.add rejects 2
        // and the second 3, and blank ids always pass.
        val uniqueData = data.filter { item ->
            val ltkId = item.ltk.id
            ltkId.isBlank() || existingLtkIds.add(ltkId)
        }

        Timber.d("0res: add ${data.size} items to list")
        _resultsPosts.addAll(uniqueData)
        notifyChange()
    }

    private fun updateUiWithResultsNoResults(data: List<PublisherWithLtks>) {
        Timber.d("0res: updateUiWithResultsNoResults()")
        _resultsNoResultsPublishers.clear()
        _resultsNoResultsPublishers.addAll(data)
        notifyChange()
    }

    /**
     * Keeps only the query text of each recent search entry.
     */
    fun updateUiWithSearchTerms(data: List<GlobalRecentlySearched>) {
        Timber.d("0res: updateUiWithSearchTerms()")
        _clickInSearchTerms.clear()
        _clickInSearchTerms.addAll(data.map { it.searchQuery })
        notifyChange()
    }

    /**
     * Replaces brand suggestions and refreshes; searchPrefixes appends brands directly instead.
     */
    fun updateUiWithBrandPrefixes(brands: List<Brand>) {
        Timber.d("0res: updateUiWithBrandPrefixes()")
        _incrementalBrandPrefixes.clear()
        _incrementalBrandPrefixes.addAll(brands)
        notifyChange()
    }

    /**
     * Copies the queries, so later changes to data do not alter the suggestion list.
     */
    fun updateUiWithPrefixes(data: Queries) {
        Timber.d("0res: updateUiWithPrefixes()")
        _incrementalPrefixes.clear()
        _incrementalPrefixes.addAll(data.queries.toList())
        notifyChange()
    }

    /**
     * Reloads recent terms only when a scope is given and the mode is CLICK_IN; the scope is not
     * used to run the load.
     */
    fun notifyChangeLocal(lifeCycleScope: kotlinx.coroutines.CoroutineScope?) {
        Timber.d("0res: notifyChanged()")
        lifeCycleScope?.apply {
            if (mode == Mode.CLICK_IN) {
                getClickInSearchTerms()
            }
        }
        notifyChange()
    }

    //binds with the screen
    fun bindGlobalSearchScreen(screenDelegate: GlobalSearchScreenDelegate) {
        this.globalSearchScreenDelegate = screenDelegate
    }

    /**
     * Drops screen references so callbacks after the screen goes away are skipped through ?.
     * checks.
     */
    fun clearGlobalSearchScreenDelegates() {
        this.globalSearchScreenDelegate = null
        this.sortFilterDelegate = null
    }

    fun setSortingFilterDelegate(sortFilterDelegate: SortFilterDelegate?) {
        this.sortFilterDelegate = sortFilterDelegate
    }

    /**
     * Acts only when the order changes: with isRelevant true, sortResults(false) re-runs the
     * search in RESULTS mode and shows the sort label, while sortResults(true) does nothing.
     */
    fun sortResults(relevant: Boolean) {
        if (this.isRelevant == !relevant) {
            this.isRelevant = relevant
            searchResults(this.influencerShopQuery, Mode.RESULTS)

            showSortedBy(true)
        }
    }

    /**
     * Re-runs the last publisher-scoped query with INCREMENTAL mode; for that version this means
     * the TYPED query type, and for GLOBAL it skips the creator fetch.
     */
    fun filterResults() {
        searchResults(this.influencerShopQuery, Mode.INCREMENTAL)
    }

    fun showSortedBy(show: Boolean) {
        this.globalSearchScreenDelegate?.showSortedBy(show)
    }

    /**
     * Fixed suggestions returned to UI tests instead of calling the autocomplete service.
     */
    fun useMockSearchResults(): Queries {
        return Queries().also {
            it.queries = mutableListOf(
                Query("samplecreator"),
                Query("samplecreator target"),
                Query("samplecreator amazon"),
                Query("samplecreator videos"),
                Query("samplecreator anthropologie")
            )
        }
    }

    //returns the publisher's profile id, or an empty string
    @JvmName("getPublisherDisplayNameOrIDFn") fun getPublisherDisplayNameOrID(): String {
        return publisher?.profile?.id ?: ""
    }

    private fun fireSearchSummary(
        searchStringText: String,
        postsWithPublishersList: List<LtkWithPublisher>,
        isRedisActive: Boolean,
    ) {
        // Ids of the first 5 posts, comma-joined; posts without an id are skipped.
        val top5Posts =
            postsWithPublishersList.take(5).mapNotNull { it.ltk.id }.joinToString(separator = ",")
        // Creators of the same first 5 posts, deduplicated, so the field can hold fewer than 5
        // ids.
        val top5Influencers = postsWithPublishersList.take(5).mapNotNull { it.publisher?.profile?.id }
            .distinct().joinToString(separator = ",")
        val properties = JSONObject()
        properties.put("top_posts", top5Posts)
        properties.put("top_creators", top5Influencers)
        // Only the query's length is logged, not its text.
        properties.put("searchStringLength", searchStringText.length)
        properties.put("isRedis", isRedisActive)
        properties.put("sessionId", searchSessionId)

        Eventing.logEvent("ltk-keyword-search/summary", properties)
    }

    /**
     * Logs a drop-off for the session only when the user never searched or tapped a result in it.
     */
    fun fireSearchDropOffIfNeeded() {
        if (!userPerformedSearchAction) {
            val properties = JSONObject()
            properties.put("sessionId", searchSessionId)
            Eventing.logEvent("/page/search/drop-off", properties)
        }
    }

    /**
     * A tap counts as a search action, so no drop-off event is logged for this session afterwards.
     */
    fun fireSearchTap(experience: String, query: String) {
        userPerformedSearchAction = true
        val properties = JSONObject()
        properties.put("experience", experience)
        properties.put("query", query)
        properties.put("sessionId", searchSessionId)
        Eventing.logEvent("ltk-keyword-search/tap", properties)
    }
}

// Decomposes accented characters and drops the combining marks, so accented and plain forms share one key.
internal fun String.normalizedAutocompleteKey(): String {
    // Trims first, then NFD splits accented letters into base letters plus combining marks, e.g. "
    // Émile " becomes "E" + accent + "mile".
    val normalized = Normalizer.normalize(this.trim(), Normalizer.Form.NFD)
    // Removes the nonspacing combining marks left by NFD, so "Émile" becomes "Emile".
    val withoutAccents = normalized.replace("\\p{Mn}+".toRegex(), "")
    // Locale.ROOT keeps lowercasing the same on every device, so keys never depend on the user's
    // locale rules (such as Turkish dotted I).
    return withoutAccents.lowercase(Locale.ROOT)
}
