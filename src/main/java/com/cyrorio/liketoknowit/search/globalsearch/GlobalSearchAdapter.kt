/*
 * Turns the global search view model's state into the rows of one RecyclerView. It has three live
 * modes: click-in (recent or popular search terms plus recent or recommended creators),
 * incremental (matching brands, related prefixes and suggested creators) and results (a posts grid
 * or a creators list, each with a zero-results layout), plus an influencer-shop version that shows
 * only posts. getItemCount, getItemViewType and the *ByPosition lookups each recompute the same
 * header offsets from the view model, the loader and a brand feature flag, so a change to one
 * section's row order must be made in all three. onBindViewHolder re-derives the type, fetches
 * data by position and binds it, caching Compose items per profile id so follow state survives
 * rebinds. update(), the clear-history dialogs and notifyViewHolders refresh rows on the main
 * thread through the lifecycle scope.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.RequestManager
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.appeventtracking.AutoCompleteQueryType
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileItemVM
import com.cyrorio.liketoknowit.compose.recommendedcarousel.viewholders.RecommendedCarouselComposableViewHolder
import com.cyrorio.liketoknowit.compose.search.viewmodels.ISearchPillVM
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.databinding.ListItemGlobalSearchResultsHeaderBinding
import com.cyrorio.liketoknowit.discover.GridLtkWidthViewHolder
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publisher_flow.createpost.HighlightButton
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.helpers.RecyclerViewLoader
import com.cyrorio.liketoknowit.search.globalsearch.model.GlobalRecentInfluencer
import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.utilities.Updatable
import com.cyrorio.liketoknowit.widgets.LoadingViewHolder
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import models.brands.response.brand.Brand
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * The adapter keeps no row lists of its own: every count and lookup reads globalSearchViewModel at
 * call time, so the view model must hold the new lists before any notify call here. parent is a
 * function, so the context is fetched from the current container each time it is needed.
 * KoinComponent lets appDatabase be injected without a constructor argument.
 */
class GlobalSearchAdapter(
    private val parent: () -> ViewGroup,
    internal val globalSearchViewModel: GlobalSearchViewModel,
    private val globalSearchHost: GlobalSearchScreenHost,
    private val followPublisherDelegate: FollowPublisherDelegate,
    private val lifeCycleDelegate: LifeCycleDelegate,
    private val requestManager: RequestManager,
) : RecyclerView.Adapter<ViewHolder>(), Updatable<List<Any>>, RecyclerViewLoader.Delegate, KoinComponent {

    /**
     * View type ids, which only need to be distinct. LOADING_VIEW_TYPE is 0, the same value
     * getItemViewType returns for the EMPTY, ClICK_OUT and EXIT modes.
     */
    companion object {
        private const val LOADING_VIEW_TYPE = 0

        // Click-in Start
        private const val CLICK_IN_RECENT_SEARCHES_HEADER_VIEW_TYPE = 11
        /**
         * Popular searches take the recent searches slot. getClickInViewType returns this header
         * at the same position when there are no recent search terms, and the rows below it then
         * come from suggestedKeywords.
         */
        private const val CLICK_IN_POPULAR_SEARCHES_HEADER_VIEW_TYPE = 14
        private const val CLICK_IN_RECENT_INFLUENCERS_HEADER_VIEW_TYPE = 15
        /**
         * Recent creator rows and incremental suggested creator rows (23) share
         * ProfileComposableViewHolder and bindProfileComposableViewHolder; getPublisherByPosition
         * tells them apart by mode.
         */
        private const val CLICK_IN_RECENT_INFLUENCERS_VIEW_TYPE = 16
        private const val CLICK_IN_RECOMMENDED_PUBLISHERS_HEADER_VIEW_TYPE = 13
        /**
         * Used for recommended creators in click-in mode and for creator rows in results mode.
         * recommendedCarouselClickEvent and getRecommendedCarouselFollowSource check for this
         * exact type to tell a results row from the zero-results popular carousel (44), which uses
         * the same holder.
         */
        private const val CLICK_IN_OR_RESULTS_RECOMMENDED_PUBLISHER_VIEW_TYPE = 51
        /**
         * One search-term row type serves three lists: the bind step picks click-in terms,
         * incremental prefixes or zero-results suggestions according to the current mode.
         */
        private const val ANY_SEARCH_TERM_VIEW_TYPE = 52

        // Incremental Start
        private const val INCREMENTAL_RELATED_SEARCHES_HEADER_VIEW_TYPE = 21
        private const val INCREMENTAL_SUGGESTED_PUBLISHERS_HEADER_VIEW_TYPE = 22
        private const val INCREMENTAL_SUGGESTED_PUBLISHER_VIEW_TYPE = 23
        /**
         * Neither no-results type has its own branch in onCreateViewHolder, so both get a
         * TextWithPillViewHolder from the else branch.
         */
        private const val INCREMENTAL_NO_RESULTS = 24
        private const val INCREMENTAL_NO_PREFIXES = 25
        private const val INCREMENTAL_MATCHING_BRANDS_HEADER_VIEW_TYPE = 26
        private const val INCREMENTAL_MATCHING_BRANDS_VIEW_TYPE = 27

        // Results
        private const val RESULTS_POSTS_HEADER_VIEW_TYPE = 31
        private const val RESULTS_PUBLISHER_HEADER_VIEW_TYPE = 32
        private const val RESULTS_POST_VIEW_TYPE = 33
        /**
         * Also created by the else branch as a TextWithPillViewHolder, and bound with the quoted
         * query and no pill.
         */
        private const val RESULTS_NO_RESULTS_VIEW_TYPE = 34
        private const val NO_RESULTS_0_RESULTS_FOR_HEADER_VIEW_TYPE = 41
        private const val NO_RESULTS_OTHER_SEARCHES_TO_TRY_HEADER_VIEW_TYPE = 42
        private const val NO_RESULTS_POPULAR_INFLUENCERS_HEADER_VIEW_TYPE = 43
        private const val NO_RESULTS_POPULAR_INFLUENCERS_VIEW_TYPE = 44

        // Influencer Shop Version
        private const val RESULTS_NO_INITIAL_INFLUENCER_VIEW_TYPE = 53
        private const val RESULTS_NO_RESULTS_INFLUENCER_VIEW_TYPE = 54
    }

    /**
     * Set whenever onCreateViewHolder builds a results header, so it refers to the most recently
     * created one. selectPill and update() use it when the host does not use the Compose results
     * header.
     */
    var resultsHeaderViewHolder: ResultsHeaderViewHolder? = null

    /**
     * Injected lazily by Koin on first access; used for the recent-searches and recent-influencers
     * tables.
     */
    internal val appDatabase: AppDatabase by inject()

    /**
     * Keyed by profile id, holding the holder last bound for that creator, whether a profile row
     * or a post tile. Entries are overwritten on rebind and never removed in this class; internal,
     * so visible within the module.
     */
    internal val viewHolders = mutableMapOf<String, ViewHolder>()

    // caches for Compose view holder data
    private val recommendedPublisherItems = mutableMapOf<String, RecommendedCarouselComposableViewHolder.Item>()
    /**
     * Keyed by profile id. Once an item is cached, later binds for that id reuse it, including its
     * ProfileItemVM and the lambdas captured when it was built, even if the view model now holds a
     * different object for that creator. Neither cache is cleared in this class.
     */
    private val profileComposableItems = mutableMapOf<String, ProfileComposableViewHolder.Item>()

    /**
     * Its isLoading and loadingItemPosition drive the loading-row checks and the one-row offset
     * used throughout the count and type functions.
     */
    override val loader = RecyclerViewLoader(this, parent)

    /**
     * A getter, so each launch uses the lifecycle owner current at that moment; coroutines started
     * on it are cancelled when that lifecycle is destroyed.
     */
    val scope: LifecycleCoroutineScope
        get() = lifeCycleDelegate.viewOrLifeCycleOwner.lifecycleScope

    /**
     * Read through on each access, so these always reflect the view model's current lists.
     */
    private val resultsPublishers: List<PublisherWithLtks>
        get() = globalSearchViewModel.resultsPublishers

    private val resultsPosts: List<LtkWithPublisher>
        get() = globalSearchViewModel.resultsPosts

    /**
     * Picks the holder class for a type. Layout inflation uses the context of this.parent(), while
     * the parent argument is the ViewGroup the view attaches to; Compose holders wrap a fresh
     * ComposeView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            // A property on the loader, not a function call.
            LOADING_VIEW_TYPE -> loader.createALoadingViewHolder

            // all plain section headers share the header-with-pill layout
            CLICK_IN_RECENT_SEARCHES_HEADER_VIEW_TYPE,
            CLICK_IN_RECOMMENDED_PUBLISHERS_HEADER_VIEW_TYPE,
            CLICK_IN_POPULAR_SEARCHES_HEADER_VIEW_TYPE,
            CLICK_IN_RECENT_INFLUENCERS_HEADER_VIEW_TYPE,
            INCREMENTAL_RELATED_SEARCHES_HEADER_VIEW_TYPE,
            INCREMENTAL_SUGGESTED_PUBLISHERS_HEADER_VIEW_TYPE,
            INCREMENTAL_MATCHING_BRANDS_HEADER_VIEW_TYPE,
            NO_RESULTS_0_RESULTS_FOR_HEADER_VIEW_TYPE,
            NO_RESULTS_OTHER_SEARCHES_TO_TRY_HEADER_VIEW_TYPE,
            NO_RESULTS_POPULAR_INFLUENCERS_HEADER_VIEW_TYPE ->
                HeaderWithPillViewHolder.Creator().create(LayoutInflater.from(this.parent().context), parent)

            // Matching brand rows are Compose views, later bound with a Brand from
            // getBrandPrefixByPosition.
            INCREMENTAL_MATCHING_BRANDS_VIEW_TYPE ->
                MatchingBrandComposableViewHolder(ComposeView(parent.context))

            CLICK_IN_RECENT_INFLUENCERS_VIEW_TYPE,
            INCREMENTAL_SUGGESTED_PUBLISHER_VIEW_TYPE ->
                ProfileComposableViewHolder(ComposeView(parent.context))

            // Both results header types build the same holder class, and each one created replaces
            // resultsHeaderViewHolder, which selectPill and update() later read.
            RESULTS_POSTS_HEADER_VIEW_TYPE,
            RESULTS_PUBLISHER_HEADER_VIEW_TYPE -> {
                val binding = ListItemGlobalSearchResultsHeaderBinding.inflate(LayoutInflater.from(this.parent().context), parent, false)
                val header = ResultsHeaderViewHolder(binding)
                resultsHeaderViewHolder = header
                header
            }

            RESULTS_POST_VIEW_TYPE ->
                GridLtkWidthViewHolder.Creator().create(LayoutInflater.from(this.parent().context), parent)

            // The carousel also receives the view-or-lifecycle owner from lifeCycleDelegate.
            NO_RESULTS_POPULAR_INFLUENCERS_VIEW_TYPE,
            CLICK_IN_OR_RESULTS_RECOMMENDED_PUBLISHER_VIEW_TYPE ->
                RecommendedCarouselComposableViewHolder(ComposeView(parent.context), lifeCycleDelegate.viewOrLifeCycleOwner)

            // Search-term rows for all three modes share this holder.
            ANY_SEARCH_TERM_VIEW_TYPE ->
                TextWithIconViewHolder.Creator().create(LayoutInflater.from(this.parent().context), parent)

            RESULTS_NO_INITIAL_INFLUENCER_VIEW_TYPE,
            RESULTS_NO_RESULTS_INFLUENCER_VIEW_TYPE ->
                EmptyViewHolder.Creator().create(LayoutInflater.from(this.parent().context), parent)

            else -> TextWithPillViewHolder.Creator().create(LayoutInflater.from(this.parent().context), parent)
        }
    }

    /**
     * Binds a results header that is not a row of this list, passing position 0 into its item as
     * if it were the header at the top.
     */
    internal fun bindStandaloneResultsHeader(holder: ResultsHeaderViewHolder) {
        bindResultsHeaderViewHolder(holder, 0)
    }

    /**
     * Lets holders that extend AbstractViewHolder release their own state before RecyclerView's
     * default handling runs.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        (holder as? AbstractViewHolder<*>)?.onViewRecycled()
        super.onViewRecycled(holder)
    }

    /**
     * The defaults give a plain title with no pill and a no-op click. Full span is set first so
     * the header spans the staggered grid in results mode; a holder of another class is left
     * untouched.
     */
    private fun bindHeaderWithPillViewHolder(holder: ViewHolder, title: String, pillTitle: String? = null, pillIsGray: Boolean = false, onPillClicked: (String) -> Unit = {}) {
        fullSpanInResultsMode(holder)

        (holder as? HeaderWithPillViewHolder)?.let {
            val item = HeaderWithPillViewHolder.Item(title, pillTitle, pillIsGray, onPillClicked)
            it.bind(item, parent().context)
        }
    }

    /**
     * Cancel only closes the dialog. Clear runs on the lifecycle scope, and the suspend call
     * finishes the database clear and the view model update before the notify, so the list is
     * redrawn from the rebuilt clickInPublishers.
     */
    private fun showClearSearchHistoryDialog() {
        // alert confirmation
        YesNoMaybeDialog(parent().context,
                runOnLeft = {
                    /* do nothing, just close the dialog */
                },
                runOnRight = {
                    scope.launch(Dispatchers.Main) {
                        clearSearchHistoryInBackground()
                        clearSearchHistoryOnMain()
                    }
                },
                message = parent().context.getString(R.string.are_you_sure_you_want_to_clear_your_search_history),
                leftButtonText = parent().context.getString(R.string.cancel),
                rightButtonText = parent().context.getString(R.string.clear),
                highlightButton = HighlightButton.RIGHT
        )
    }

    /**
     * Same flow for recent creators. After the table is cleared, clickInRecentInfluencers is
     * empty, so the next layout pass switches the click-in creator section to the recommended
     * carousel.
     */
    private fun showClearRecentInfluencersHistoryDialog() {
        // alert confirmation
        YesNoMaybeDialog(parent().context,
                runOnLeft = {
                    /* do nothing, just close the dialog */
                },
                runOnRight = {
                    scope.launch(Dispatchers.Main) {
                        clearRecentInfluencersHistoryInBackground()
                        clearRecentInfluencersHistoryOnMain()
                    }
                },
                message = parent().context.getString(R.string.are_you_sure_you_want_to_clear_your_creator_search_history),
                leftButtonText = parent().context.getString(R.string.cancel),
                rightButtonText = parent().context.getString(R.string.clear),
                highlightButton = HighlightButton.RIGHT
        )
    }

    /**
     * The type is computed again from live state rather than read from the holder, so the branch
     * follows the view model as it is now. Most branches cast with as? and skip binding when the
     * holder class does not match; the loading branch uses a hard cast.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // The gray Clear pill opens a confirmation dialog instead of clearing right away.
            CLICK_IN_RECENT_SEARCHES_HEADER_VIEW_TYPE -> bindHeaderWithPillViewHolder(holder, parent().context.getString(R.string.recent_searches), parent().context.getString(R.string.clear), true) {
                // click clear recent handler
                showClearSearchHistoryDialog()
            }

            CLICK_IN_POPULAR_SEARCHES_HEADER_VIEW_TYPE -> bindHeaderWithPillViewHolder(holder, parent().context.getString(R.string.popular_searches))
            CLICK_IN_RECENT_INFLUENCERS_HEADER_VIEW_TYPE -> bindHeaderWithPillViewHolder(holder, parent().context.getString(R.string.recent_creators), parent().context.getString(R.string.clear), true) {
                // click "clear"
                showClearRecentInfluencersHistoryDialog()
            }

            CLICK_IN_RECOMMENDED_PUBLISHERS_HEADER_VIEW_TYPE -> bindHeaderWithPillViewHolder(holder, parent().context.getString(R.string.follow_these_popular_creators))
            // The adapter position is passed through to the header item.
            RESULTS_POSTS_HEADER_VIEW_TYPE,
            RESULTS_PUBLISHER_HEADER_VIEW_TYPE,
            ->
                bindResultsHeaderViewHolder(holder, position)
            RESULTS_POST_VIEW_TYPE -> bindPostViewHolder(holder, position)
            CLICK_IN_RECENT_INFLUENCERS_VIEW_TYPE -> bindProfileComposableViewHolder(holder, position)
            CLICK_IN_OR_RESULTS_RECOMMENDED_PUBLISHER_VIEW_TYPE -> bindRecommendedCarouselComposableViewHolder(holder, position)
            ANY_SEARCH_TERM_VIEW_TYPE -> {
                // show search term text view holder
                fullSpanInResultsMode(holder)

                // Example: click-in mode, not loading, search terms section present with recent
                // terms ["a","b"]: position 2 maps to index 1, "b". Results mode uses the fixed
                // offset 4 in getSuggestedByPosition, and any other mode gives an empty string.
                val searchTerm = when (globalSearchViewModel.mode) {
                    Mode.CLICK_IN -> getSearchTermByPosition(position).orEmpty()
                    Mode.INCREMENTAL -> getPrefixByPosition(position).orEmpty()
                    Mode.RESULTS -> getSuggestedByPosition(position).orEmpty()
                    else -> ""
                }

                (holder as? TextWithIconViewHolder)?.let {
                    // The handler logs an event by mode, saves the clicked term and starts a
                    // search; results mode logs nothing and sends AutoCompleteQueryType.NONE. The
                    // events receive the term bound here, while saving and searching use the term
                    // the holder passes back.
                    val item = TextWithIconViewHolder.Item(searchTerm) { clickedTerm ->

                        var queryType = AutoCompleteQueryType.NONE
                        when (globalSearchViewModel.mode) {
                            Mode.CLICK_IN -> {
                                recentSearchesOnClickEvent(searchTerm)
                                queryType = AutoCompleteQueryType.RECENT
                            }
                            Mode.INCREMENTAL -> {
                                relatedSearchesOnClickEvent(searchTerm)
                                queryType = AutoCompleteQueryType.SUGGESTED
                            }
                            else -> {}
                        }

                        // save the search term
                        globalSearchViewModel.addGlobalSearchTerm(clickedTerm)
                        // load with search term
                        globalSearchHost.doSearch(clickedTerm, queryType)
                    }
                    it.bind(item, parent().context)
                }
            }

            INCREMENTAL_RELATED_SEARCHES_HEADER_VIEW_TYPE -> bindHeaderWithPillViewHolder(holder, parent().context.getString(R.string.related_searches))
            // See all logs an event and switches the host to the full creator results search.
            INCREMENTAL_SUGGESTED_PUBLISHERS_HEADER_VIEW_TYPE ->
                bindHeaderWithPillViewHolder(holder, parent().context.getString(R.string.suggested_creators), parent().context.getString(R.string.see_all), false) {
                    suggestedInfluencersSeeAllEvent()
                    globalSearchHost.doInfluencerResultsSearch()
                }

            INCREMENTAL_SUGGESTED_PUBLISHER_VIEW_TYPE -> bindProfileComposableViewHolder(holder, position)

            // Influencer shop version
            RESULTS_NO_INITIAL_INFLUENCER_VIEW_TYPE -> {
                // The no-initial row binds a default item with no query text.
                fullSpanInResultsMode(holder)
                (holder as? EmptyViewHolder)?.let {
                    it.bind(EmptyViewHolder.Item(), parent().context)
                }
            }

            RESULTS_NO_RESULTS_INFLUENCER_VIEW_TYPE -> {
                fullSpanInResultsMode(holder)
                (holder as? EmptyViewHolder)?.let {
                    // The query is wrapped in literal double quotes.
                    val item = EmptyViewHolder.Item("\"${globalSearchHost.searchView.xmlViewState.searchQuery}\"")
                    it.bind(item, parent().context)
                }

                // The zero-results event is logged only while the view model's zeroResultsAchieved
                // flag is false; setting the flag first keeps later rebinds of this row from
                // logging again.
                if (!globalSearchViewModel.zeroResultsAchieved) {
                    globalSearchViewModel.zeroResultsAchieved = true
                    Eventing.logEventAction("/page/ltk-search-results-shop/zero-results")
                }
            }

            INCREMENTAL_MATCHING_BRANDS_HEADER_VIEW_TYPE ->
                bindHeaderWithPillViewHolder(holder, parent().context.getString(R.string.matching_brands))

            // The Brand is looked up by position below the brand header; a position with no brand
            // leaves the row unbound.
            INCREMENTAL_MATCHING_BRANDS_VIEW_TYPE -> {
                fullSpanInResultsMode(holder)
                bindMatchingBrandComposableViewHolder(holder, position)
            }

            // No Results
            INCREMENTAL_NO_RESULTS, INCREMENTAL_NO_PREFIXES -> {
                // When the host loader exists, its showSearchTextOnEmptyPosts flag shows or hides
                // the row. When it is null, the visibility left by an earlier bind of this
                // recycled holder is kept.
                globalSearchHost.loader?.let { hostLoader ->
                    if (hostLoader.showSearchTextOnEmptyPosts) {
                        holder.itemView.visibility = View.VISIBLE
                    } else {
                        holder.itemView.visibility = View.GONE
                    }
                }
                // no results
                fullSpanInResultsMode(holder)
                (holder as? TextWithPillViewHolder)?.let {
                    // The raw query is shown without quotes, with a Search pill that runs the
                    // creator results search.
                    val item = TextWithPillViewHolder.Item("${globalSearchHost.searchView.xmlViewState.searchQuery}", parent().context.getString(R.string.search)) {
                        globalSearchHost.doInfluencerResultsSearch()
                    }
                    it.bind(item, parent().context)
                }
            }
            RESULTS_NO_RESULTS_VIEW_TYPE -> {
                // with quotes
                fullSpanInResultsMode(holder)
                (holder as? TextWithPillViewHolder)?.let {
                    // Unlike the incremental no-results row, the query is in quotes and there is
                    // no pill.
                    val item = TextWithPillViewHolder.Item("\"${globalSearchHost.searchView.xmlViewState.searchQuery}\"")
                    it.bind(item, parent().context)
                }
            }

            NO_RESULTS_0_RESULTS_FOR_HEADER_VIEW_TYPE ->
                bindHeaderWithPillViewHolder(holder, parent().context.getString(R.string.zero_results_for))
            NO_RESULTS_OTHER_SEARCHES_TO_TRY_HEADER_VIEW_TYPE ->
                bindHeaderWithPillViewHolder(holder, parent().context.getString(R.string.other_searches_to_try))
            NO_RESULTS_POPULAR_INFLUENCERS_HEADER_VIEW_TYPE ->
                bindHeaderWithPillViewHolder(holder, parent().context.getString(R.string.popular_creators))

            NO_RESULTS_POPULAR_INFLUENCERS_VIEW_TYPE -> bindRecommendedCarouselComposableViewHolder(holder, position)
            // The loader binds its holder only in results mode; in other modes a loading row stays
            // as created. The hard cast relies on getItemViewType and onCreateViewHolder agreeing
            // on this type.
            LOADING_VIEW_TYPE -> {
                if (globalSearchViewModel.mode == Mode.RESULTS) {
                    loader.bindLoadingViewHolder(holder as LoadingViewHolder)
                }
            }
        }
    }

    /**
     * Always full span, not only in results mode. Rows with no publisher at their position are
     * left unbound. The profile-viewed event goes through logProfileViewedEvent, which skips ids
     * already recorded in AppConfig.
     */
    private fun bindRecommendedCarouselComposableViewHolder(holder: ViewHolder, position: Int) {
         (holder as? RecommendedCarouselComposableViewHolder)?.let { viewHolder ->
             UIUtilities.setFullSpan(viewHolder)
             getPublisherByPosition(position)?.let { publisherWithLtks ->
                 processBindForRecommendedCarousel(viewHolder, position, publisherWithLtks)
                 logProfileViewedEvent(publisherWithLtks.publisher.profile.id)
             }
        }
    }

    /**
     * A reqPosition of -1 asks for the holder's current bindingAdapterPosition. The range check
     * keeps notifyItemRangeChanged from running with RecyclerView.NO_POSITION or a position past
     * the end: with 10 items, a request for 12 only logs.
     */
    private fun requestDataRefresh(vh: ViewHolder, reqPosition: Int, displayName: String) {
        val position = if(reqPosition == -1) vh.bindingAdapterPosition else reqPosition
        if (position in 0 until itemCount) {
             notifyItemRangeChanged(position, 1)
        }
        Timber.d("composition: composable: globalSearchAdapter notify for $displayName at $position")
    }

    /**
     * The ProfileItemVM and ltks are built once per profile id. position is captured in the
     * analytics lambdas at that first build, so a later bind of the same creator at another
     * position keeps the first position for the follow-source and click-event checks.
     */
    private fun processBindForRecommendedCarousel(vh: RecommendedCarouselComposableViewHolder, position: Int, publisherWithLtks: PublisherWithLtks) {
        val publisher = publisherWithLtks.publisher
        var item = recommendedPublisherItems[publisher.profile.id]

        if (item == null) {
            val vm = ProfileItemVM(
                publisher,
                followPublisherDelegate,
                tapFollowAnalyticsContext = { getRecommendedCarouselFollowSource(position) },
                tapVisitProfileAnalyticsOnClick = { recommendedCarouselClickEvent(publisher, position) },
                onUpdate = { viewHolderPosition ->
                    requestDataRefresh(vh, viewHolderPosition, publisher.profile.displayName.orEmpty())
                },
                position
            )
            // Each ltk is paired with the publisher, and every entry gets the same mediaObjects
            // reference from publisherWithLtks.
            val ltks = publisherWithLtks.ltks.map { ltk ->
                val ltkPub = LtkWithPublisher(ltk, publisher)
                ltkPub.mediaObjects = publisherWithLtks.mediaObjects
                ltkPub
            }.toMutableList()
            item = RecommendedCarouselComposableViewHolder.Item(
                vm,
                ltks
            )
        }

        // Written back on every bind; on a cache hit this stores the same item again.
        recommendedPublisherItems[publisher.profile.id] = item
        vh.bind(item)
    }

    /**
     * In results mode the visit is logged only when the captured position is a creator results
     * row, so taps in the zero-results popular carousel, which shares this bind path, log nothing
     * here. Modes other than click-in and results log nothing.
     */
    private fun recommendedCarouselClickEvent(publisher: Publisher, position: Int) {
        when (globalSearchViewModel.mode) {
            Mode.CLICK_IN -> {
                // Click in
                popularInfluencerOnClickEvent(publisher)
            }
            Mode.RESULTS -> {
                if (getItemViewType(position) == CLICK_IN_OR_RESULTS_RECOMMENDED_PUBLISHER_VIEW_TYPE) {
                    resultsInfluencerVisitEvent(publisher)
                }
            }
            else -> {}
        }
    }

    /**
     * Click-in gives the pre-search popular label, results creator rows give the search-result
     * label, and every other case returns an empty string.
     */
    private fun getRecommendedCarouselFollowSource(position: Int) : String {
        return when (globalSearchViewModel.mode) {
            Mode.CLICK_IN -> {
                "pre-search-popular-list"
            }
            Mode.RESULTS -> {
                if (getItemViewType(position) == CLICK_IN_OR_RESULTS_RECOMMENDED_PUBLISHER_VIEW_TYPE) {
                    "search-result"
                } else {
                    ""
                }
            }
            else -> {
                ""
            }
        }
    }

    /**
     * When the host uses Compose post results, its header gets the selection; otherwise the last
     * created list header does. Targets other than CREATORS and POSTS, and a null header, do
     * nothing.
     */
    fun selectPill(target: ISearchPillVM.SearchResultTargetType) {
        val header = if (globalSearchHost.shouldUseComposePostResults()) {
            globalSearchHost.composeResultsHeaderHolder
        } else {
            resultsHeaderViewHolder
        }
        if (target == ISearchPillVM.SearchResultTargetType.CREATORS) {
            header?.showInfluencers()
        } else if (target == ISearchPillVM.SearchResultTargetType.POSTS) {
            header?.showPosts()
        }
    }

    /**
     * Returns before logging when no publisher maps to the position. The profile-viewed event is
     * still logged when the holder is not a ProfileComposableViewHolder.
     */
    private fun bindProfileComposableViewHolder(holder: ViewHolder, position: Int) {
        val publisher = getPublisherByPosition(position)?.publisher ?: return
        (holder as? ProfileComposableViewHolder)?.let {
            processBindForProfileComposable(it, publisher)
        }
        logProfileViewedEvent(publisher.profile.id)
    }

    /**
     * A position with no brand leaves the row unbound.
     */
    private fun bindMatchingBrandComposableViewHolder(holder: ViewHolder, position: Int) {
        val brand = getBrandPrefixByPosition(position) ?: return
        (holder as? MatchingBrandComposableViewHolder)?.let {
            processBindForMatchingBrandComposable(it, brand)
        }
    }

    private fun processBindForMatchingBrandComposable(vh: MatchingBrandComposableViewHolder, brand: Brand) {
        vh.bind(brand)
    }

    /**
     * Registers this holder in viewHolders on every bind, but builds the Item only the first time
     * an id is seen. The onUpdate lambda captures the vh from that first build, so a -1 refresh
     * request uses that holder's bindingAdapterPosition.
     */
    private fun processBindForProfileComposable(vh: ProfileComposableViewHolder, publisher: Publisher) {
        viewHolders[publisher.profile.id] = vh
        var item = profileComposableItems[publisher.profile.id]

        if (item == null) {
            item = ProfileComposableViewHolder.Item(
                ProfileItemVM(
                    publisher,
                    followPublisherDelegate,
                    tapFollowAnalyticsContext = { getProfileComposableFollowSource() },
                    tapVisitProfileAnalyticsOnClick = { profileComposableClickEvent(publisher) },
                    onUpdate = { viewHolderPosition ->
                        requestDataRefresh(vh, viewHolderPosition, publisher.profile.displayName.orEmpty())
                    }
                ),
                false,
                false,
                false,
                false
            )
        }

        profileComposableItems[publisher.profile.id] = item
        vh.bind(item)
    }

    /**
     * Logs the visit by mode, then inserts the creator into the recent influencers table on IO.
     * This runs on every tap.
     */
    private fun profileComposableClickEvent(publisher: Publisher) {
        when (globalSearchViewModel.mode) {
            Mode.CLICK_IN -> {
                recentInfluencerOnClickEvent(publisher)
            }
            else -> {
                suggestedInfluencerOnClickEvent(publisher)
            }
        }
        // save the influencer to the recent influencers table
        scope.launch(Dispatchers.IO) {
            appDatabase.globalRecentInfluencersDao.insert(GlobalRecentInfluencer(publisher.profile.id))
        }
    }

    /**
     * Click-in profile rows are the pre-search recent list; rows in every other mode report the
     * mid-search label.
     */
    private fun getProfileComposableFollowSource() : String {
        return when (globalSearchViewModel.mode) {
            Mode.CLICK_IN -> {
                "pre-search-recent-list"
            }
            else -> {
                "mid-search-result"
            }
        }
    }

    private fun recentSearchesOnClickEvent(query: String) {
        EventTrackingManager.globalSearchSelectRecent(query)
    }

    private fun relatedSearchesOnClickEvent(query: String) {
        EventTrackingManager.globalSearchSelectSuggested(query)
    }

    private fun suggestedInfluencersSeeAllEvent() {
        EventTrackingManager.globalSearchSuggestedInfluencerSeeAll()
    }

    private fun recentInfluencerOnClickEvent(publisher: Publisher) {
        // pre-search-recent-list
        EventTrackingManager.globalSearchRecentInfluencerVisit(publisher)
    }

    private fun popularInfluencerOnClickEvent(publisher: Publisher) {
        EventTrackingManager.globalSearchSuggestedInfluencerVisit(publisher)
    }

    private fun suggestedInfluencerOnClickEvent(publisher: Publisher) {
        EventTrackingManager.globalSearchMidSearchInfluencerVisit(publisher)
    }

    /**
     * isFollow defaults to false, and the only call here uses the default. After the visit event
     * it also fires a search tap with the view model's lastPostQuery.
     */
    private fun resultsInfluencerVisitEvent(publisher: Publisher, isFollow: Boolean = false) {
        EventTrackingManager.globalSearchResultsInfluencerVisit(publisher, isFollow)
        globalSearchViewModel.fireSearchTap("matching-creators-search", globalSearchViewModel.lastPostQuery)
    }

    /**
     * The data argument is ignored, and the adapter redraws from the view model. After the full
     * refresh, if the search view asks for a target pill, it waits one second, selects it, waits
     * another second and resets the target to NONE. If no header exists after the first wait, the
     * target stays set, so the next update tries again.
     */
    override fun update(data: List<Any>) {
        scope.launch(Dispatchers.Main) {
            Timber.d("0res: adapter update()")
            notifyDataSetChanged()

            // With no search view there is no pill target to read.
            val searchView = globalSearchHost.searchViewOrNull ?: return@launch
            val vm = searchView.xmlViewState
            // Do we need to autoselect a pill for results?
            if (vm.searchResultTarget == ISearchPillVM.SearchResultTargetType.NONE) {
                return@launch
            }

            // Delay for a second before selecting the pill
            delay(1000)

            val header = resultsHeaderViewHolder
            if (header != null) {
                selectPill(vm.searchResultTarget)
                delay(1000)
                vm.searchResultTarget = ISearchPillVM.SearchResultTargetType.NONE
            }
        }
    }

    /**
     * AppConfig records which ids were logged, so each profile id sends the recommendation event
     * only while it has not been recorded.
     */
    private fun logProfileViewedEvent(id: String) {
        if (AppConfig.hasProfileIdNotBeenLogged(id)) {
            EventTrackingManager.recommendationProfile("Discover", id)
            AppConfig.saveProfileAsLogged(id)
        }
    }

    /**
     * isShowInfluencers is a lambda, so the header reads the view model each time instead of a
     * value fixed at bind. The toggle logs the choice and stores it. When switching to posts that
     * have none, it calls the host's setNoResults, then notifies the view model and calls
     * update(), which does a full refresh on Main.
     */
    private fun bindResultsHeaderViewHolder(holder: ViewHolder, position: Int) {
        val header = holder as? ResultsHeaderViewHolder
        // Set full width
        fullSpanInResultsMode(holder)
        header?.let {
            val isShowInfluencers = {
                globalSearchViewModel.isShowingInfluencers
            }
            val postOnClick = { isInfluencers: Boolean ->
                if (isInfluencers) {
                    EventTrackingManager.globalSearchResultsInfluencersToggle()
                } else {
                    EventTrackingManager.globalSearchResultsPostsToggle()
                }
                globalSearchViewModel.isShowingInfluencers = isInfluencers
                if (!isInfluencers && globalSearchViewModel.isNoResultsPosts) {
                    globalSearchHost.setNoResults()
                }

                globalSearchViewModel.notifyChange()
                update(listOf<Any>())
            }

            // The item also receives the holder's own context and the matching brands view model.
            val item = ResultsHeaderViewHolder.Item(isShowInfluencers, postOnClick, holder.itemView.context, globalSearchViewModel.matchingBrandsVM, position)
            header.bind(item)
        }
    }

    /**
     * Full-span rows are set only in results mode. The as? cast makes this a no-op when the layout
     * params are not StaggeredGridLayoutManager params.
     */
    private fun fullSpanInResultsMode(holder: ViewHolder) {
        // Set full width
        if (globalSearchViewModel.mode == Mode.RESULTS) {
            (holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = true
        }
    }

    /**
     * Rows with no post at their position are left unbound.
     */
    private fun bindPostViewHolder(holder: ViewHolder, position: Int) {

        getPostByPosition(position)?.let { post ->
            (holder as? GridLtkWidthViewHolder)?.let { gridLtk ->
                // save the vh for visible set
                post.publisher?.profile?.id?.let {
                    viewHolders[it] = gridLtk
                }

                gridLtk.setDelegates(lifeCycleDelegate, followPublisherDelegate)
                // These writes change the post object held in resultsPosts itself, so the flags
                // stay on it for later binds and other readers.
                post.isFromSearch = true
                post.clickPosition = position

                // The first 20 post ids and first 20 creator ids are rebuilt on each bind and
                // handed to the holder along with the post.
                val ltkIds = globalSearchViewModel.resultsPosts.take(20).map { it.ltk.id }.toList()
                val publisherIds = globalSearchViewModel.resultsPublishers.take(20).map { it.publisher.profile.id }.toList()
                gridLtk.bind(post, requestManager, parent().context, first20CreatorIds = publisherIds, first20PostIds = ltkIds)
            }
        }
    }

    /**
     * Detect view type based on global search mode and position
     */
    override fun getItemViewType(position: Int): Int {
        // The loading row takes precedence over every mode and version. The influencer-shop
        // version then ignores mode: it shows one no-results row when isNoResultsPosts is set, and
        // otherwise only post tiles, since getResultsPostsViewType adds no header for that
        // version.
        if (loader.isLoading && position == loader.loadingItemPosition) {
            return LOADING_VIEW_TYPE
        }

        if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) {

            return if (globalSearchViewModel.isNoResultsPosts) {
                RESULTS_NO_RESULTS_INFLUENCER_VIEW_TYPE
            } else {
                getResultsPostsViewType(position)
            }
        }

        // Results mode picks the creators or posts layout from isShowingInfluencers, and each
        // falls back to the same zero-results layout when its list is empty.
        return when (globalSearchViewModel.mode) {
            Mode.CLICK_IN -> getClickInViewType(position)
            Mode.INCREMENTAL -> getIncrementalViewType(position)
            Mode.RESULTS -> {
                if (globalSearchViewModel.isShowingInfluencers) {
                    if (globalSearchViewModel.isNoResultsPublishers) {
                        getResultsNoResultsViewType(position)
                    } else {
                        getResultsInfluencersViewType(position)
                    }
                } else {
                    if (globalSearchViewModel.isNoResultsPosts) {
                        getResultsNoResultsViewType(position)
                    } else {
                        getResultsPostsViewType(position)
                    }
                }
            }
            // 0 is LOADING_VIEW_TYPE; in these modes getItemCount adds no rows beyond a possible
            // loading row.
            Mode.EMPTY, Mode.ClICK_OUT, Mode.EXIT -> 0
        }
    }

    /**
     * Example: not loading, search terms section present, three recent terms, recent creators
     * present. Position 0 is the recent searches header, 1 to 3 are terms, 4 is the recent
     * creators header and 5 onward are creator rows. With no recent terms, the header becomes
     * popular searches and the rows come from suggestedKeywords.
     */
    private fun getClickInViewType(position: Int): Int {
        if (loader.isLoading && position == loader.loadingItemPosition) {
            return LOADING_VIEW_TYPE
        }

        if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) {
            // Influencer shop version
            return if (resultsPosts.isNotEmpty()) {
                getResultsPostsViewType(position)
            } else if (globalSearchViewModel.influencerShopQuery.isNotEmpty()) {
                RESULTS_NO_RESULTS_INFLUENCER_VIEW_TYPE
            } else {
                RESULTS_NO_INITIAL_INFLUENCER_VIEW_TYPE
            }
        }

        // A loading row at the top pushes every section down by one.
        var i = 0

        if (loader.isLoading) {
            i = 1
        }

        // This flag is true when clickInRecentInfluencers is empty, and that case switches the
        // creator header and rows to the recommended carousel types.
        val popularSearchTermsEmpty = globalSearchViewModel.clickInRecentInfluencers.isEmpty()

        if (globalSearchViewModel.hasClickInSearchTermsSection) {
            val recentSearchTermsEmpty = globalSearchViewModel.clickInSearchTerms.isEmpty()

            // recent search term(s)
            if (position == i) {
                return if (recentSearchTermsEmpty) CLICK_IN_POPULAR_SEARCHES_HEADER_VIEW_TYPE else CLICK_IN_RECENT_SEARCHES_HEADER_VIEW_TYPE
            }

            val searchTermListSize =
                    if (recentSearchTermsEmpty) globalSearchViewModel.suggestedKeywords.size
                    else globalSearchViewModel.clickInSearchTerms.size
            // Example: i = 0 and three terms give start 1 and end 4, so rows 1 to 3 are terms and
            // row 4 is the creator header.
            val start = i + 1 // first row after the search terms header
            val end = start + searchTermListSize

            // With an empty term list, end equals start, so the row right after the terms header
            // is the creator header.
            if (searchTermListSize > 0 && position in start..end - 1) {
                return ANY_SEARCH_TERM_VIEW_TYPE
            } else {

                if (position == end) {
                    // section header
                    return if (popularSearchTermsEmpty) CLICK_IN_RECOMMENDED_PUBLISHERS_HEADER_VIEW_TYPE else CLICK_IN_RECENT_INFLUENCERS_HEADER_VIEW_TYPE
                } else {
                    // Every row below the creator header is a creator row; getItemCount bounds how
                    // far this goes.
                    return if (popularSearchTermsEmpty) CLICK_IN_OR_RESULTS_RECOMMENDED_PUBLISHER_VIEW_TYPE else CLICK_IN_RECENT_INFLUENCERS_VIEW_TYPE
                }
            }
        } else if (position == i) {
            // influencer header
            return if (popularSearchTermsEmpty) CLICK_IN_RECOMMENDED_PUBLISHERS_HEADER_VIEW_TYPE else CLICK_IN_RECENT_INFLUENCERS_HEADER_VIEW_TYPE
        }

        // Without a search terms section, position i is the creator header and every later row is
        // a creator row.
        return if (popularSearchTermsEmpty) CLICK_IN_OR_RESULTS_RECOMMENDED_PUBLISHER_VIEW_TYPE else CLICK_IN_RECENT_INFLUENCERS_VIEW_TYPE
    }

    /**
     * Example with the brand flag on, not loading, 2 brands, 3 prefixes and 4 creators: 0 brand
     * header, 1 and 2 brands, 3 related searches header, 4 to 6 prefixes, 7 suggested creators
     * header, 8 onward creators. getBrandPrefixByPosition, getPrefixByPosition and
     * getPublisherByPosition use the matching offsets (1, 4 and 8 here).
     */
    private fun getIncrementalViewType(position: Int): Int {
        if (loader.isLoading && position == loader.loadingItemPosition) {
            return LOADING_VIEW_TYPE
        }

        if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) {
            // Influencer shop version
            return if (resultsPosts.isNotEmpty()) {
                getResultsPostsViewType(position)
            } else {
                RESULTS_NO_RESULTS_VIEW_TYPE
            }
        }

        // searchBrandIndex is the brand header position, with -1 marking an empty brand list.
        var searchBrandIndex = if(IsFeatureFlag.showBrandProfileOnAutoSearchResult()) {
            when {
                loader.isLoading -> 1 // offset to account for loaders
                globalSearchViewModel.incrementalBrandPrefixes.isEmpty() -> -1 // no results
                else -> 0
            }
        } else 0

        if (IsFeatureFlag.showBrandProfileOnAutoSearchResult()) {

            // With no brands: if there are no prefixes and no creators, every position is the
            // no-results row; if there are creators but no prefixes, position 0 is the no-prefixes
            // row. Otherwise the related searches section starts at 0.
            if (searchBrandIndex == -1) {
                if (globalSearchViewModel.incrementalPrefixes.isEmpty() && globalSearchViewModel.incrementalPublishers.isEmpty()) {
                    return INCREMENTAL_NO_RESULTS
                } else if (globalSearchViewModel.incrementalPrefixes.isEmpty() && position == 0) {
                    return INCREMENTAL_NO_PREFIXES
                }
                searchBrandIndex = 0
            }

            if (position == searchBrandIndex && globalSearchViewModel.incrementalBrandPrefixes.isNotEmpty()) {
                return INCREMENTAL_MATCHING_BRANDS_HEADER_VIEW_TYPE
            }

            // Moves the index past the brand header and brand rows: with 2 brands starting at 0,
            // it becomes 3, the related searches header.
            if (globalSearchViewModel.incrementalBrandPrefixes.isNotEmpty()) {
                val start = 1 + searchBrandIndex
                val end = start + globalSearchViewModel.incrementalBrandPrefixes.size - 1

                if (position in start..end) {
                    return INCREMENTAL_MATCHING_BRANDS_VIEW_TYPE
                }

                // Prepare index for the prefixes index
                searchBrandIndex += 1 + (
                        if (IsFeatureFlag.showBrandProfileOnAutoSearchResult() && globalSearchViewModel.incrementalBrandPrefixes.isNotEmpty()) {
                            globalSearchViewModel.incrementalBrandPrefixes.size
                        } else 0)
            }
        }

        // index is the related searches header position. With the flag off, it is 1 while loading,
        // -1 when there are no prefixes and 0 otherwise.
        var index = when {
            IsFeatureFlag.showBrandProfileOnAutoSearchResult() ->
                if (globalSearchViewModel.incrementalBrandPrefixes.isNotEmpty()) searchBrandIndex else 0
            loader.isLoading -> 1 // offset to account for loaders
            globalSearchViewModel.incrementalPrefixes.isEmpty() -> -1 // no results
            else -> 0
        }

        // The same empty-list handling as the brand branch above, applied to the flag-off layout.
        if (!IsFeatureFlag.showBrandProfileOnAutoSearchResult()) {

            if (index == -1) {
                if (globalSearchViewModel.incrementalPublishers.isEmpty()) {
                    return INCREMENTAL_NO_RESULTS
                } else if (position == 0) {
                    return INCREMENTAL_NO_PREFIXES
                }
                index = 0
            }
        }

        // When prefixes are empty, position 0 has already returned the no-prefixes row, so this
        // header appears only when prefixes exist.
        if (position == index) {
            // prefixes header
            return INCREMENTAL_RELATED_SEARCHES_HEADER_VIEW_TYPE
        }

        if (globalSearchViewModel.incrementalPrefixes.isNotEmpty()) {
            val start = 1 + index
            val end = start + globalSearchViewModel.incrementalPrefixes.size - 1

            if (position in start..end) {
                // prefixes list
                return ANY_SEARCH_TERM_VIEW_TYPE
            }
        }

        // Example: index 3 and 3 prefixes put the suggested creators header at 7; with no prefixes
        // and index 0, it sits at 1.
        if (position == index + 1 + globalSearchViewModel.incrementalPrefixes.size) {
            // suggestions header
            return INCREMENTAL_SUGGESTED_PUBLISHERS_HEADER_VIEW_TYPE
        }

        // Any remaining position is a creator row; getItemCount bounds the range.
        return INCREMENTAL_SUGGESTED_PUBLISHER_VIEW_TYPE
    }

    /**
     * Example: not loading, position 0 is the posts header and 1 onward are post tiles. The
     * influencer-shop version has no header, so position 0 is a tile.
     */
    private fun getResultsPostsViewType(position: Int): Int {
        Timber.d("0res: getResultsPostsViewType()")
        val index = if (loader.isLoading) 1 else 0
        return if (position == index && globalSearchViewModel.version != Version.INFLUENCER_SHOP) {
            RESULTS_POSTS_HEADER_VIEW_TYPE
        } else {
            RESULTS_POST_VIEW_TYPE
        }
    }

    /**
     * Everything after the header is a creator carousel row.
     */
    private fun getResultsInfluencersViewType(position: Int): Int {
        Timber.d("0res: getResultsInfluencersViewType()")
        val index = if (loader.isLoading) 1 else 0

        return if (position == index) {
            RESULTS_PUBLISHER_HEADER_VIEW_TYPE

        } else {
            // this could be either incremental or click-in types (there is an overlap of view types)
            CLICK_IN_OR_RESULTS_RECOMMENDED_PUBLISHER_VIEW_TYPE
        }
    }

    /**
     * Example: not loading, three suggested keywords: 0 results header, 1 zero_results_for header,
     * 2 quoted query, 3 other searches header, 4 to 6 keywords, 7 popular creators header, 8
     * onward popular creator carousels. getSuggestedByPosition (offset 4), getPublisherByPosition
     * (offset 5 + 3) and notifyViewHoldersAsync follow the same layout.
     */
    private fun getResultsNoResultsViewType(position: Int): Int {
        Timber.d("0res: getResultsNoResultsViewType()")
        var i = if (loader.isLoading) 1 else 0
        if (position == i) {
            return RESULTS_PUBLISHER_HEADER_VIEW_TYPE
        }

        i++

        if (position == i) {
            return NO_RESULTS_0_RESULTS_FOR_HEADER_VIEW_TYPE
        }
        i++

        if (position == i) {
            return RESULTS_NO_RESULTS_VIEW_TYPE
        }
        i++

        if (position == i) {
            return NO_RESULTS_OTHER_SEARCHES_TO_TRY_HEADER_VIEW_TYPE
        }
        i++

        val size = globalSearchViewModel.suggestedKeywords.size
        if (position in i until i + size) {
            return ANY_SEARCH_TERM_VIEW_TYPE
        }
        i += size

        if (position == i) {
            return NO_RESULTS_POPULAR_INFLUENCERS_HEADER_VIEW_TYPE
        }

        return NO_RESULTS_POPULAR_INFLUENCERS_VIEW_TYPE
    }

    /**
     * Example in results mode showing posts, not loading: 30 posts give 31 rows, the header plus
     * the posts. The influencer-shop version returns before the loading row is counted, so its
     * count is the post count or 1.
     */
    override fun getItemCount(): Int {
        var count = 0

        if (loader.isLoading) {
            count += 1
        }

        if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) {
            // Influencer shop version
            return if (resultsPosts.isNotEmpty()) resultsPosts.size else {
                // + 1 for no results item
                getResultsNoResultsItemCount()
            }
        }

        when (globalSearchViewModel.mode) {
            Mode.EMPTY, Mode.ClICK_OUT, Mode.EXIT -> {}
            Mode.INCREMENTAL -> {

                if (loader.isLoading) {
                    return 1 // for the loader
                }

                // The header rows are related searches (always), suggested creators (when there
                // are creators) and matching brands (when the flag is on and brands exist), so 1
                // to 3.
                val incrementalCountHeader = 1 + // related searches header
                        (if (globalSearchViewModel.incrementalPublishers.isNotEmpty()) 1 else 0) + // suggested creators
                        (if (IsFeatureFlag.showBrandProfileOnAutoSearchResult() && globalSearchViewModel.incrementalBrandPrefixes.isNotEmpty()) 1 else 0)

                // incrementalCountHeader is at least 1, so max leaves it unchanged.
                count += max(1, 0 + incrementalCountHeader)
                // getIncrementalData supplies the number of rows below the headers.
                count += globalSearchViewModel.getIncrementalData().size
            }
            Mode.CLICK_IN -> {

                if (loader.isLoading) {
                    return 1 // for the loader
                }

                // click-in
                // Check for results if data is empty
                val clickInCountHeader = if (globalSearchViewModel.clickInPublishers.isEmpty()) 0 else 2 // data > 0 + recommendations
                // Two rows are added only when clickInPublishers is non-empty, plus one for the
                // search terms header when that section exists, plus the click-in data rows.
                count += clickInCountHeader +
                    (if (globalSearchViewModel.hasClickInSearchTermsSection) 1 else 0) + // recent searches
                    globalSearchViewModel.getClickInData().size
            }
            Mode.RESULTS -> {

                var isNoResults = false

                // results header
                count++

                if (globalSearchViewModel.isShowingInfluencers) {
                    if (resultsPublishers.isNotEmpty()) {
                        Timber.d("0res: itemCount: influencers count=${resultsPublishers.size}")
                        count += resultsPublishers.size
                    } else {
                        Timber.d("0res: itemCount: influencers no results")
                        count += getResultsNoResultsItemCount()
                        isNoResults = true
                    }
                } else {
                    if (resultsPosts.isNotEmpty()) {
                        Timber.d("0res: itemCount: posts count=${resultsPosts.size}")
                        count += resultsPosts.size
                    } else {
                        Timber.d("0res: itemCount: posts no results")
                        count += getResultsNoResultsItemCount()
                        isNoResults = true
                    }
                }

                // While a load runs with nothing to show, the list collapses to the single loading
                // row.
                if (loader.isLoading && isNoResults) {
                    return 1
                }
            }
        }

        return count
    }

    /**
     * Example: three suggested keywords and six popular creators give 1 + 1 + 1 + 3 + 1 + 6 = 13
     * rows, and getItemCount adds the results header for 14. The influencer-shop version uses a
     * single row.
     */
    private fun getResultsNoResultsItemCount(): Int {
        val size = if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) {
            1
        } else {
            // result influencer header(1)
            // + not found for: view (2)
            // + other searches to try: view (3)
            // + [whatever other recommended searches there are] (3 + x)
            // + popular influencers view (4 + x)
            // + [whatever popular influencers] (4 + x + y)
            1 + 1 + 1 + globalSearchViewModel.suggestedKeywords.size + 1 + globalSearchViewModel.resultsNoResultsPublishers.size
        }
        return size
    }

    /**
     * Offset 1 skips the terms header, and null is returned when the section is absent. Recent
     * terms are tried first, then suggestedKeywords at the same offset, matching the header switch
     * in getClickInViewType.
     */
    private fun getSearchTermByPosition(position: Int): String? {
        val displacement = if (globalSearchViewModel.hasClickInSearchTermsSection) 1 else 0

        if (displacement == 0) {
            return null
        }

        // recent searches header
        // popular searches header

        val listSize = globalSearchViewModel.clickInSearchTerms.size

        if (listSize > 0 && position - displacement in 0 until listSize) {
            return globalSearchViewModel.clickInSearchTerms[position - displacement]
        }

        val suggestedSize = globalSearchViewModel.suggestedKeywords.size
        return if (suggestedSize > 0 && position - displacement in 0 until suggestedSize) {
            globalSearchViewModel.suggestedKeywords[position - displacement]
        } else {
            null
        }
    }

    /**
     * Treats the brand header as position 0, so position 1 is brand 0; this matches the
     * not-loading layout in getIncrementalViewType.
     */
    private fun getBrandPrefixByPosition(position: Int): Brand? {
        val searchBrandCount = globalSearchViewModel.incrementalBrandPrefixes.size
        val index = position - 1

        // find the correct dataset for interaction based on position
        return when {
            searchBrandCount > 0 && index in 0 until searchBrandCount -> globalSearchViewModel.incrementalBrandPrefixes[index] // brand result
            else -> null
        }
    }

    /**
     * Example: 2 brands with the flag on give displacement 4 (brand header, two brands, related
     * header), so position 4 is prefix 0; otherwise position 1 is prefix 0.
     */
    private fun getPrefixByPosition(position: Int): String? {
        val displacement = if (IsFeatureFlag.showBrandProfileOnAutoSearchResult() && globalSearchViewModel.incrementalBrandPrefixes.isNotEmpty()) {
            2 + globalSearchViewModel.incrementalBrandPrefixes.size
        } else 1

        val itemCount = globalSearchViewModel.incrementalPrefixes.size
        val index = position - displacement

        // find the correct dataset for interaction based on position
        return when {
            itemCount > 0 && index in 0 until itemCount -> globalSearchViewModel.incrementalPrefixes[index].query // prefix result
            else -> null
        }
    }

    /**
     * The offset 4 skips the results header, the zero_results_for header, the quoted query row and
     * the other searches header, so position 4 is keyword 0.
     */
    private fun getSuggestedByPosition(position: Int): String? {
        val itemCount = globalSearchViewModel.suggestedKeywords.size
        val index = position - 4

        // find the correct dataset for interaction based on position
        return when {
            itemCount > 0 && index in 0 until itemCount -> globalSearchViewModel.suggestedKeywords[index] // suggested result
            else -> null
        }
    }

    /**
     * First i is set to the number of rows above the creator list for the mode, then position - i
     * indexes that mode's list; anything out of range returns null.
     */
    private fun getPublisherByPosition(position: Int): PublisherWithLtks? {

        var i = 0

        // i = total header displacement
        when (globalSearchViewModel.mode) {
            // Example: three recent terms give i = 5 (terms header, three terms, creator header);
            // without a terms section, i = 1.
            Mode.CLICK_IN -> {
                // two headers + optionally a search term
                i = if (globalSearchViewModel.hasClickInSearchTermsSection) {
                    // has header
                    val recentSearchTermsEmpty = globalSearchViewModel.clickInSearchTerms.isEmpty()

                    2 + // recent influencers or recommended produces 2 above the list
                            if (recentSearchTermsEmpty) // no recent search terms, or recent search terms
                                globalSearchViewModel.suggestedKeywords.size
                            else
                                globalSearchViewModel.clickInSearchTerms.size
                } else 1 // no header
            }
            Mode.INCREMENTAL -> {
                // Example: flag on, 2 brands, 3 prefixes and creators present give 1 + 3 + 3 + 1 =
                // 8.
                i = 1 + // related searches header
                        (if (IsFeatureFlag.showBrandProfileOnAutoSearchResult() && globalSearchViewModel.incrementalBrandPrefixes.isNotEmpty()) (1 + globalSearchViewModel.incrementalBrandPrefixes.size) else 0) +
                        globalSearchViewModel.incrementalPrefixes.size + // for each prefix
                        (if (globalSearchViewModel.incrementalPublishers.isNotEmpty()) 1 else 0) + // suggested creators header
                        0
            }
            Mode.RESULTS -> {
                // 1 skips the results header. With no results, the zero-results block puts 5 +
                // keyword count rows above the popular creators.
                i = if (resultsPublishers.isNotEmpty()) 1 else 5 + globalSearchViewModel.suggestedKeywords.size
            }
            else -> {}
        }

        when (globalSearchViewModel.mode) {
            Mode.CLICK_IN -> {

                // click-in
                val showingRecentInfluencers = globalSearchViewModel.clickInRecentInfluencers.isEmpty()

                // The flag is true when there are no recent influencers, and then the rows come
                // from clickInPublishers.
                if (showingRecentInfluencers) {
                    val listSize = globalSearchViewModel.clickInPublishers.size
                    val index = position - i

                    // snag data at the index requested
                    if (index >= 0 && index < listSize) {
                        return globalSearchViewModel.clickInPublishers[index]
                    }
                } else {
                    val listSize = globalSearchViewModel.clickInRecentInfluencers.size
                    val index = position - i

                    // snag data at the index requested
                    if (index >= 0 && index < listSize) {
                        // Recent influencers are bare publishers, wrapped with two empty lists to
                        // fit the return type.
                        return PublisherWithLtks(globalSearchViewModel.clickInRecentInfluencers[index], listOf(), listOf())
                    }
                }
            }
            Mode.INCREMENTAL -> {
                val listSize = globalSearchViewModel.incrementalPublishers.size
                val index = position - i

                // snag data from globalSearchViewModel.incrementalPublishers[] at the index requested
                if (index >= 0 && index < listSize) {
                    return globalSearchViewModel.incrementalPublishers[index]
                }
            }
            Mode.RESULTS -> {
                if (resultsPublishers.isNotEmpty()) {
                    val index = position - i
                    val listSize = globalSearchViewModel.resultsPublishers.size

                    // snag data at the index requested
                    if (index >= 0 && index < listSize) {
                        return globalSearchViewModel.resultsPublishers[index]
                    }
                } else {
                    // no results
                    val index = position - i

                    // snag data at the index requested
                    val listSize = globalSearchViewModel.resultsNoResultsPublishers.size
                    if (index >= 0 && index < listSize) {
                        return globalSearchViewModel.resultsNoResultsPublishers[index]
                    }
                }
            }
            else -> {}
        }

        return null
    }

    /**
     * The influencer-shop layout has no posts header, so its offset is 0; otherwise position 1 is
     * post 0.
     */
    private fun getPostByPosition(position: Int): LtkWithPublisher? {
        // i = total header displacement
        val i = if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) 0 else 1

        val listSize = globalSearchViewModel.resultsPosts.size
        val index = position - i

        // Snag data at the index requested
        if (index >= 0 && index < listSize) {
            return globalSearchViewModel.resultsPosts[index]
        }

        return null
    }

    /** Internal Actions **/

    private suspend fun clearSearchHistoryInBackground() {
        // The DAO clear runs on IO and the view model update on the caller's thread. The list is
        // refreshed separately, on Main.
        withContext(Dispatchers.IO) {
            appDatabase.globalRecentlySearchedDao.clearRecentlySearched()
        }

        // update the VM data
        globalSearchViewModel.clickInPublishers = globalSearchViewModel.unfilteredRecentPublishers()
                .sortedBy { publisher ->
                    publisher.publisher.profile.displayName
                }
    }

    /**
     * withContext(Main) keeps the notify on the main thread even if a caller is on another
     * dispatcher.
     */
    private suspend fun clearSearchHistoryOnMain() {
        withContext(Dispatchers.Main) {
            notifyDataSetChanged()
        }
    }

    /**
     * Clears the table on IO, then empties clickInRecentInfluencers so getClickInViewType switches
     * to the recommended creators.
     */
    private suspend fun clearRecentInfluencersHistoryInBackground() {
        withContext(Dispatchers.IO) {
            appDatabase.globalRecentInfluencersDao.clear()
        }

        // update the VM data
        globalSearchViewModel.clickInRecentInfluencers = ArrayList()
    }

    private suspend fun clearRecentInfluencersHistoryOnMain() {
        withContext(Dispatchers.Main) {
            notifyDataSetChanged()
        }
    }

    /**
     * Hops to Main so every notifyItemChanged call runs on the main thread.
     */
    fun notifyViewHolders(publishers: List<Publisher>) {
        scope.launch(Dispatchers.Main) {
            notifyViewHoldersAsync(publishers)
        }
    }
    private suspend fun notifyViewHoldersAsync(publishers: List<Publisher>) {
        // Each publisher causes at most one notify. The zero-results list is searched before
        // resultsPublishers, and the first id match ends the search for that publisher. pos is
        // that match's adapter position, past the header rows above the list.
        publishers.forEach beyond@{ publisher ->

            // find the publisher item to set the state
            var pos = 4 + globalSearchViewModel.suggestedKeywords.size
            // Example: three keywords start pos at 7, so the first zero-results creator matches at
            // 8, the first row under the popular creators header.
            globalSearchViewModel.resultsNoResultsPublishers.forEach {

                pos++

                if (it.publisher.profile.id == publisher.profile.id) {

                    // notify without scrolling to position
                    notifyItemChanged(pos)
                    return@beyond
                }
            }

            // Restarts at the results header row, so the first results creator is position 1. Both
            // counts match the layout when no loading row is shown.
            pos = 0
            globalSearchViewModel.resultsPublishers.forEach {

                pos++

                if (it.publisher.profile.id == publisher.profile.id) {

                    // notify without scrolling to position
                    notifyItemChanged(pos)
                    return@beyond
                }
            }
        }
    }
}
