/*
 * Keeps the Compose state of a search bar and turns its UI events into searches. Events arrive
 * through onVMEvent. Text changes go to queryTextChange, which may start the debounced incremental
 * search built by setupSearchDelay. Submits go to queryTextSubmit. Both paths end in doSearch,
 * which sends the query to dataRequestDelegate when it is initialized and otherwise to
 * globalSearchViewModel according to its mode. The shared ignoreTextChange flag is raised around
 * text written by the code itself, so that the next change handler or debounce callback clears it
 * instead of searching. doExternalSearch opens the global search screen, runs a query there and
 * hides the keyboard once the search finishes or times out.
 */
package com.cyrorio.liketoknowit.compose.search.viewmodels

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.TextFieldValue
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.auth0.helpers.WaitForPredicate
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.KotlinExtensions.getActivity
import com.cyrorio.liketoknowit.app.KotlinExtensions.showComposableFragment
import com.cyrorio.liketoknowit.app.ResetWishCountEvent
import com.cyrorio.liketoknowit.appeventtracking.AutoCompleteQueryType
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.search.BaseSearchComposableXmlView
import com.cyrorio.liketoknowit.customcontrols.customsearch.SearchViewEventType
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsViewModel
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates.SortByDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.IDataRequest
import com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.DelayRunCancel
import com.cyrorio.liketoknowit.publishers.SortFilterDelegate
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchScreenHost
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchViewModel
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchViewViewModel
import com.cyrorio.liketoknowit.search.globalsearch.Mode
import com.cyrorio.liketoknowit.search.globalsearch.ProfileMenuSelectedEvent
import com.cyrorio.liketoknowit.search.globalsearch.Version
import com.cyrorio.liketoknowit.search.globalsearch.delegates.BaseSearchViewDelegate
import com.cyrorio.liketoknowit.settings.DebugFragment
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.video.VideoManager
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import common.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import models.flows.searchflow.SearchFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * Most constructor parameters are Compose MutableState flags with defaults, so callers pass only
 * the ones that differ; source has no default and must always be given.
 */
open class ISearchPillVM(
    val isGlobalSearchFragment: MutableState<Boolean> = mutableStateOf(false),
    val isGlobalLaunched: MutableState<Boolean> = mutableStateOf(false),
    val searchHint: MutableState<String> = mutableStateOf(String()),
    val isLogoVisible: MutableState<Boolean> = mutableStateOf(true),
    val isCancelButtonVisible: MutableState<Boolean> = mutableStateOf(false),
    val isBackButtonVisible: MutableState<Boolean> = mutableStateOf(false),
    val isSortByVisible: MutableState<Boolean> = mutableStateOf(false),
    val isFilterByVisible: MutableState<Boolean> = mutableStateOf(false),
    val isProductFilterByVisible: MutableState<Boolean> = mutableStateOf(false),
    val isDebugVisible: MutableState<Boolean> = mutableStateOf(false),
    val isMenuVisible: MutableState<Boolean> = mutableStateOf(true),
    var source: String,
    /** Whether a tap on the search field opens the search (a header's pill opens it itself). */
    val isSearchFieldClickable: MutableState<Boolean> = mutableStateOf(true),
): KoinComponent, BaseSearchViewDelegate {
    /**
     * Delay values passed to DelayRunCancel, one for the favorites search and one for the
     * incremental search.
     */
    companion object {
        private const val FAVORITES_SEARCH_DELAY = 300L
        private const val INCREMENTAL_SEARCH_DELAY = 1000L
    }

    /**
     * Resolved from Koin as soon as the object is built, while the members using by inject() are
     * resolved lazily on first access.
     */
    val repo : Repo = KoinJavaComponent.get(Repo::class.java)
    val favoriteProductsViewModel: FavoriteProductsViewModel by inject()
    val globalSearchViewViewModel: GlobalSearchViewViewModel by inject()
    var composeLifecycleOwner: LifecycleOwner? = null
    var context: Context? = null

    lateinit var view : BaseSearchComposableXmlView

    var sortByDelegate: SortByDelegate? = null
    lateinit var dataRequestDelegate: IDataRequest<*, *>
    var sortFilterDelegate: SortFilterDelegate? = null
    var lifeCycleDelegate: LifeCycleDelegate? = null

    private val globalSearchViewModelNeverUseThis: GlobalSearchViewModel by inject()
    /**
     * Starts as the injected instance, and reading it here resolves that lazy injection during
     * construction. Callers may assign a different view model; isTopLevel then becomes false and
     * the bar behaves as a nested search.
     */
    var globalSearchViewModel = globalSearchViewModelNeverUseThis

    var isFavoritesSearch = false
    var isFollowingSearch = false
    var isProductSearch = false
    var isHomeFeedSearchPill = false

    protected val videoManager: VideoManager by inject()

    var searchResultTarget: SearchResultTargetType = SearchResultTargetType.NONE

    /**
     * true asks the search bar to hide the keyboard and false asks it to show it;
     * keyboardController writes only this value.
     */
    val hideKeyBoard: MutableState<Boolean> = mutableStateOf(false)

    /** Whether the results leave out the publishers' headline. */
    var hideHeadlineForPublishers: Boolean = false

    /** Whether the search bar hides its back button. */
    var shouldSearchBarHideBackButton: Boolean = false

    /** Shows or hides the keyboard through [hideKeyBoard], which the search bar follows. */
    val keyboardController: SoftwareKeyboardController = object : SoftwareKeyboardController {
        override fun show() {
            hideKeyBoard.value = false
        }

        override fun hide() {
            hideKeyBoard.value = true
        }
    }
    val text: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue(""))
    /**
     * Stays null until setupSearchDelay runs, so until then every searchDelay?.start() and
     * cancel() call does nothing.
     */
    var searchDelay: DelayRunCancel? = null
    private var favoritesSearchDelay: DelayRunCancel? = null
    /**
     * One-shot flag: when queryTextChange or the debounce callback sees it set, it resets it to
     * false and skips the search.
     */
    var ignoreTextChange = false
    val sortByVisible: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Identity comparison: true only while globalSearchViewModel is still the instance injected
     * into this object.
     */
    protected val isTopLevel: Boolean get() = globalSearchViewModelNeverUseThis === globalSearchViewModel

    /**
     * The flag is raised only for the duration of the write and lowered right after, so it covers
     * only handlers that run synchronously during the assignment.
     */
    fun clearSearchTextIgnoreChange() {
        ignoreTextChange = true
        text.value = TextFieldValue("")
        ignoreTextChange = false
    }

    val searchQuery: String get() = text.value.text

    /**
     * Returns the stored delegate when one is already set and ignores the argument. Otherwise a
     * non-null request is stored and returned, and null is returned when neither exists. Example:
     * a first call with A stores A; a later call with B still returns A.
     */
    fun getDataDelegate(request: IDataRequest<*, *>? = null): IDataRequest<*, *>? {
        if (this::dataRequestDelegate.isInitialized) return dataRequestDelegate
        if (request != null) dataRequestDelegate = request
        return request
    }

    fun stopSearchDelay() {
        searchDelay?.cancel()
    }

    fun stopFavoritesSearchDelay() {
        favoritesSearchDelay?.cancel()
    }

    /**
     * Built only once, and the scope is read at creation. The callback searches only if the bar is
     * still in favorites mode with non-empty text, forcing the sort to MOST_RELEVANT first.
     */
    private fun ensureFavoritesSearchDelay() {
        if (favoritesSearchDelay == null) {
            favoritesSearchDelay = DelayRunCancel(lifecycleScope,
                {
                    if (isFavoritesSearch && (searchQuery.isNotEmpty())) {
                        AppConfig.setFavoriteProductsSortBy("MOST_RELEVANT")
                        sortByDelegate?.fetchSearchData(searchQuery, true)
                    }
                },
                FAVORITES_SEARCH_DELAY)
        }
    }

    /**
     * Recomputed on every read. It tries the delegate's owner scope first and treats an
     * IllegalStateException from that lookup as absent. It then falls back to the Compose owner
     * and finally to the shared main scope, so it never yields null.
     */
    val lifecycleScope: CoroutineScope
        get() {
            return try {
                lifeCycleDelegate?.viewOrLifeCycleOwner?.lifecycleScope
            } catch (ex: IllegalStateException) {
                null
            } ?: composeLifecycleOwner?.lifecycleScope ?: common.CoroutineScope.mainScope
        }

    /**
     * set up the delayed incremental search that runs after the user stops typing
     */
    fun setupSearchDelay() {
        // Replaces any earlier searchDelay. When the delay elapses, a pending ignore flag is
        // consumed instead of searching. Otherwise the mode switches to INCREMENTAL before
        // doSearch, so doSearch takes its incremental branch.
        searchDelay = DelayRunCancel(
            lifecycleScope,
            {
                    if (ignoreTextChange) {
                        ignoreTextChange = false
                    } else {
                        globalSearchViewModel.mode = Mode.INCREMENTAL
                        doSearch()
                        if (isProductFilterByVisible.value) dataRequestDelegate.searchTextChanged(searchQuery, view)
                    }
            },
            INCREMENTAL_SEARCH_DELAY)
    }


    /**
     * Always returns true. An empty query clears the refinements. It then resets the data delegate
     * if one is set, or, for a nested bar only, reloads the click-in content. A non-empty query
     * starts the incremental debounce, except in favorites mode or while results are already
     * shown.
     */
    fun queryTextChange(): Boolean {
        if (ignoreTextChange) {
            ignoreTextChange = false
            return true
        } else {
            globalSearchViewModel.zeroResultsAchieved = false
            if (searchQuery.isEmpty()) {
                common.CoroutineScope.mainScope.launch {
                    SearchFlow.refinementsListFlow.updateData(emptyList())
                }
                if (::dataRequestDelegate.isInitialized) dataRequestDelegate.reset()
                else if (!isTopLevel) backToClickIn()
            }
            else if (!isFavoritesSearch && globalSearchViewModel.mode != Mode.RESULTS) {
                searchDelay?.start()
            }
        }

        return true
    }

    /**
     * For influencer shop the click-in is cleared and posts are reloaded with an empty query.
     * Otherwise click-in data is fetched again. setSearchViews then restores the sorted-by
     * visibility for the current level.
     */
    fun backToClickIn() {
        clearQuery()
        // reload clickin data
        if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) {
            globalSearchViewModel.clearInfluencerShopClickIn()
            globalSearchViewModel.lastPostQuery = ""
            globalSearchViewModel.searchPosts {}
        }
        else {
            globalSearchViewModel.lastPostQuery = globalSearchViewModel.lastPostQuery
            globalSearchViewModel.fetchClickIn(lifecycleScope)
        }
        setSearchViews()
    }

    /**
     * The ignore flag wraps the text write so that emptying the field does not itself run
     * queryTextChange's empty-query path; refinements are cleared explicitly instead.
     */
    fun clearQuery() {
        // reset influencer shop search state
        if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) {
            globalSearchViewModel.influencerShopQuery = ""
            globalSearchViewModel.isRelevant = false
            globalSearchViewModel.showSortedBy(true)
        }
        // clear query
        ignoreTextChange = true
        text.value = text.value.copy("")
        ignoreTextChange = false
        common.CoroutineScope.mainScope.launch {
            SearchFlow.refinementsListFlow.updateData(emptyList())
        }
    }

    /**
     * catches the enter button click
     */
    private fun queryTextSubmit(): Boolean {
        if (NetworkUtilities.isOnlineOrToast()) {
            if (isFavoritesSearch) {
                stopFavoritesSearchDelay()
                AppConfig.setFavoriteProductsSortBy("MOST_RELEVANT")
                sortByDelegate?.fetchSearchData(searchQuery, true)
                EventTrackingManager.globalSearchSelectButton(searchQuery)
            } else {
                searchDelay?.cancel()
                lifecycleScope.launch {
                    setRecentlySearched(query = searchQuery)
                }
                globalSearchViewModel.mode = Mode.RESULTS
                // change from search to results
                setSearchViews()
                doSearch(AutoCompleteQueryType.TYPED)
            }
            hideKeyBoard.value = true
        }

        // onVMEvent raises the flag just before calling this, so it is lowered here on every path,
        // online or not.
        ignoreTextChange = false
        return true
    }

    /**
     * Clears isSearchDone first, which doExternalSearch polls to learn when results arrive. With a
     * data delegate, an empty query does nothing. Without one, CLICK_IN mode searches even with
     * empty text. For example, INCREMENTAL mode with an empty query only hides sorted-by when it
     * is showing. Influencer shop always runs a RESULTS search regardless of mode.
     */
    fun doSearch(queryType: AutoCompleteQueryType = AutoCompleteQueryType.NONE) {
        searchDelay?.cancel()
        globalSearchViewModel.isSearchDone = false

        if (::dataRequestDelegate.isInitialized) {
            if (searchQuery.isNotEmpty()) dataRequestDelegate.search(searchQuery)
        }
        else if (globalSearchViewModel.mode == Mode.CLICK_IN || searchQuery.isNotEmpty()) {
            Timber.d("search: doSearch($searchQuery)")

            if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) {
                globalSearchViewModel.isRelevant = true
                globalSearchViewModel.showSortedBy(true)
                globalSearchViewModel.searchResults(searchQuery, Mode.RESULTS)
            }
            else when (globalSearchViewModel.mode) {
                Mode.RESULTS -> globalSearchViewModel.searchResults(searchQuery, Mode.RESULTS, queryType)
                Mode.INCREMENTAL -> globalSearchViewModel.searchIncremental(searchQuery)
                Mode.CLICK_IN -> globalSearchViewModel.fetchClickIn(lifecycleScope)
                else -> {}
            }
        } else if (sortByVisible.value) globalSearchViewModel.showSortedBy(false)
    }

    /**
     * The query runs inside the showFragment callback, once the screen exists. The text is written
     * both here and in the fragment's own search view state. view is switched to the fragment's
     * search view, and the mode is set to RESULTS so that doSearch runs a full results search.
     */
    open fun doExternalSearch(query: String, target: SearchResultTargetType, resetText: Boolean = true) {
        stopSearchDelay()
        Timber.d("Search Deeplink - Show Search Fragment: ${System.currentTimeMillis()}")
        globalSearchViewViewModel.showFragment(globalSearchViewModel, searchHint.value, "", false, true) { fragment ->

            Timber.d("Search Deeplink - Search Fragment Showing: ${System.currentTimeMillis()}")
            ignoreTextChange = true
            text.value = TextFieldValue(query)
            fragment.searchView.xmlViewState.text.value = text.value.copy(query)
            fragment.searchView.xmlViewState.searchResultTarget = target
            view = fragment.searchView
            globalSearchViewModel.mode = Mode.RESULTS
            Timber.d("Search Deeplink - Start Data Fetch: ${System.currentTimeMillis()}")
            doSearch()

            // Polls globalSearchViewModel.isSearchDone on the IO scope with the values 5000 and
            // 50, where the timeout branch logs 5000 milliseconds. Both the done branch and the
            // timeout branch hide the keyboard and optionally clear the text.
            WaitForPredicate(common.CoroutineScope.ioScope, {globalSearchViewModel.isSearchDone},
                5000, 50,
                { true },
                { false },
                {
                    Timber.d("Search Deeplink - Fetch Done: ${System.currentTimeMillis()}")
                    hideKeyboardAndResetSearchText(fragment, resetText)
                },
                {
                    Timber.d("Search Deeplink - Fetch Still Going Hiding Soft Keyboard: ${System.currentTimeMillis()}")
                    hideKeyboardAndResetSearchText(fragment, resetText)
                    Timber.d("search deeplink hide keyboard: search timeout (5000 milliseconds)")
                }
                ) { }.waitFor()

            ignoreTextChange = false
        }
    }

    /**
     * The text is cleared before the input method lookup, so it is reset even when hiding the
     * keyboard fails. Any exception in this block is swallowed.
     */
    fun hideKeyboardAndResetSearchText(host: GlobalSearchScreenHost, resetText: Boolean = true) {
        try {
            // clear search text
            if (resetText) text.value = TextFieldValue("")
            val imm = host.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(host.searchView.windowToken, 0)
        } catch (ex: Exception) { }
    }

    /**
     * Empty terms are not recorded. A data delegate receives the current searchQuery, while the
     * global view model receives the query argument; at the one call site here the two are equal.
     */
    private fun setRecentlySearched(query: String) {
        if (query.isEmpty()) return

        Timber.d("search: doRecentlySearch($query)")

        if (::dataRequestDelegate.isInitialized) dataRequestDelegate.setRecentlySearched(searchQuery)
        else globalSearchViewModel.addGlobalSearchTerm(query)
    }

    /**
     * A top-level bar hides sorted-by, and a nested influencer shop bar shows it. Any other nested
     * bar leaves the visibility unchanged.
     */
    fun setSearchViews() {
        if (isTopLevel) globalSearchViewModel.showSortedBy(false)
        else if (globalSearchViewModel.version == Version.INFLUENCER_SHOP)  {
            globalSearchViewModel.showSortedBy(true)
        }
    }

    /**
     * set the search query as this text
     */
    override fun searchFor(query: String) {
        text.value = text.value.copy(query)
        if (query.isEmpty()) return
        text.value = TextFieldValue(query)
        hideKeyBoard.value = true
        doSearch()
    }

    /**
     * set search bar with query
     * submit: auto submit search
     * searchOnDelay: when false, the resulting text change is ignored by the delayed incremental search
     * forceMode: if set then search mode is set to the forceMode
     * no forceMode: if submit is true then set to Mode.RESULTS, otherwise Mode.INCREMENTAL
     */
    override fun setQuery(query: String, submit: Boolean, searchOnDelay: Boolean, forceMode: Mode?, queryType: AutoCompleteQueryType) {
        // The flag is lowered at the end whatever searchOnDelay was, so it covers only work done
        // inside this call. Example: forceMode CLICK_IN with submit true leaves the mode CLICK_IN,
        // and doSearch then fetches click-in instead of results.
        text.value = text.value.copy(query)

        // if not searching on delay, ignore the text change
        if (!searchOnDelay) ignoreTextChange = true

        if (forceMode != null) globalSearchViewModel.mode = forceMode
        else if (submit) globalSearchViewModel.mode = Mode.RESULTS
        else globalSearchViewModel.mode = Mode.INCREMENTAL

        text.value = TextFieldValue(query)
        setSearchViews()

        if (submit) {
            hideKeyBoard.value = true
            doSearch(queryType)
        }
        ignoreTextChange = false
    }

    /**
     * Reuses the current text. forceMode and queryType take the defaults declared in the
     * overridden interface function, because this override declares none.
     */
    override fun setQuery(submit: Boolean, searchOnDelay: Boolean) {
        setQuery(searchQuery, submit, searchOnDelay)
    }

    enum class SearchResultTargetType {
        POSTS, CREATORS, NONE
    }

    /**
     * An open var, so a subclass or caller can replace the whole handler.
     */
    open var onVMEvent: (SearchViewEventType) -> Unit = {
        when(it) {
            // search click opens global search
            SearchViewEventType.HAS_FOCUS_EVENT -> {
                // Focus always requests the keyboard. The global search screen opens only outside
                // favorites, product search and the global fragment itself. For a home feed pill,
                // a pending one-time skip is consumed and suppresses the open; the consume call is
                // made only for home feed pills, because of short-circuit evaluation.
                hideKeyBoard.value = false
                if (!isFavoritesSearch && !isProductSearch && !isGlobalSearchFragment.value &&
                    (!isHomeFeedSearchPill || !ScreenNavigation.consumePendingSkipOneHomeFeedSearchGlobalOpenAfterAuth())) {
                    EventTrackingManager.globalSearchBegin()
                    MainBus.sBus.post(ResetWishCountEvent())
                    globalSearchViewViewModel.showFragment(globalSearchViewModel, searchHint.value, null)
                }
            }
            // show menu
            SearchViewEventType.PROFILE_MENU_CLICK -> MainBus.sBus.post(ProfileMenuSelectedEvent())
            // performs query text submit (enter button / search / go)
            SearchViewEventType.SEARCH_SUBMIT_EVENT -> {
                // Raised before submitting so that a change event fired by the submit is ignored;
                // queryTextSubmit lowers it again.
                ignoreTextChange = true
                queryTextSubmit()
            }
            // Typing and the clear button share one handler, so an emptied field takes
            // queryTextChange's empty-query path.
            SearchViewEventType.SEARCH_CHANGED_EVENT -> queryTextChange()

            // search / clear button click
            SearchViewEventType.CLEAR_CLICK_EVENT -> queryTextChange()
            // Cancel and back both act as a back press on the hosting FragmentActivity; nothing
            // happens when context is null or not inside one.
            SearchViewEventType.CANCEL_CLICK_EVENT, SearchViewEventType.BACK_CLICK_EVENT -> {
                // finish global search screen
                (context?.getActivity() as? FragmentActivity)?.onBackPressed()
            }
            else -> {}
        }
    }

    fun showDebugFragment() {
        // popTo is null when no context is set, and it is still passed under POP_TO_ARG when the
        // debug screen opens in the Menu tab.
        val popTo = context?.getString(R.string.menu_host_fragment_tag)
        DebugFragment::class.java.showComposableFragment(bundleOf("POP_TO_ARG" to popTo), TabScreen.Menu)
    }

}
