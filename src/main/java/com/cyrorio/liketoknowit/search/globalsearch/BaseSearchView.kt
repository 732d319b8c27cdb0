package com.cyrorio.liketoknowit.search.globalsearch

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.AutoCompleteQueryType
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.DelayRunCancel
import com.cyrorio.liketoknowit.publishers.FilterByInfluencerShopBottomSheet
import com.cyrorio.liketoknowit.publishers.LtksByPublisherViewModel
import com.cyrorio.liketoknowit.publishers.SortByInfluencerShopBottomSheet
import com.cyrorio.liketoknowit.publishers.SortFilterDelegate
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.delegates.BaseSearchViewDelegate
import com.cyrorio.liketoknowit.settings.DebugFragment
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Extension of AppCompat SearchView for defining our own behavior and customizing some defaults.
 */
class BaseSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SearchView(context, attrs, defStyleAttr), BaseSearchViewDelegate, KoinComponent {

    // when set, the next query text change is ignored (e.g. text set programmatically)
    private var ignoreTextChange  = false

    private val globalSearchViewViewModel: GlobalSearchViewViewModel by inject()

    private var lifeCycleDelegate: LifeCycleDelegate? = null
    private var searchDelay: DelayRunCancel? = null

    private var sortFilterDelegate: SortFilterDelegate? = null

    // fallback scope used when no lifecycle owner is available; the supervisor keeps a failing
    // child from cancelling the others
    private val jobScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Only the instance injected here may be treated as the top-level model; isTopLevel() compares
     * against it, so it must never be reassigned or handed out as a replacement.
     */
    private val globalSearchViewModelNeverUseThis: GlobalSearchViewModel by inject()

    /**
     * Starts as the injected instance and is swapped by setDelegates; once swapped, isTopLevel()
     * returns false for the rest of this view's life.
     */
    private var globalSearchViewModel = globalSearchViewModelNeverUseThis

    private fun isTopLevel(): Boolean {
        // Reference equality is what matters here: a nested search passes a different
        // GlobalSearchViewModel through setDelegates, and this check is how every branch below
        // tells the toolbar box from a nested one.
        return globalSearchViewModelNeverUseThis == globalSearchViewModel
    }

    // get the logo image view
    private val logoImage: View?
        get() = (parent as? View)?.findViewById(R.id.logo_image)

    // get the previous button
    private val prevResult: View?
        get() = (parent as? View)?.findViewById(R.id.prev_result)

    // get the icon
    private val iconView: View?
        get() = (parent as? View)?.findViewById(R.id.icon)

    // get the cancel view
    private val cancelView: View?
        get() = (parent as? View)?.findViewById(R.id.cancel_view)

    // get the sort by view
    private val sortByView: View?
        get() = (parent as? View)?.findViewById(R.id.sort_by_view)

    // get the filter view
    private val filterByView: View?
        get() = (parent as? View)?.findViewById(R.id.filter_by_view)

    // get the debug button
    private val debugView: View?
        get() = (parent as? View)?.findViewById(R.id.debug_view)

    init {
        // turn off the iconifiedByDefault so it will show the text
        isFocusableInTouchMode = true
        // Kept unfocusable until setDelegates runs, so a top-level box does not grab focus while
        // the screen lays out; setDelegates turns focus back on for the nested view.
        isFocusable = false
        setIconifiedByDefault(false)

        //to change the search icon, we need to change its source during runtime.
        changeSearchMagIcon()

        //sending focus to the activity before any fragments are shown. Otherwise, the text box
        // will be focused by default. This should be done after calling the setFocusable above
        clearFocus()

        // attach the searchable info of the latest activity
        RsApplication.appBase.latestActivity?.let {
            val searchManager =
                context.getSystemService(Context.SEARCH_SERVICE) as SearchManager
            setSearchableInfo(searchManager.getSearchableInfo(it.componentName))
        }

        // Runs in init, while globalSearchViewModel still points at the injected top-level
        // instance, so the debug flag is set on that instance only.
        showDebugInToolbar()
    }

    // replaces the magnifying glass icon at the start of the text box
    private fun changeSearchMagIcon() {
        val searchImgId = androidx.appcompat.R.id.search_mag_icon
        val searchIcon = findViewById<ImageView>(searchImgId)

        searchIcon?.let {
            FS.Resources_setImageResource(
                it,
                R.drawable.ic_search_icon_vector
            )
        }
    }

    private fun showDebugInToolbar() {
        // keep a flag so setSearchViews refreshes the debug button
        globalSearchViewModel.isShowingDebugInToolbar = true
        setSearchViews()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The top-level box must not keep focus when attached, because gaining focus there opens
        // the search fragment through the focus listener.
        if (isTopLevel()) {
            clearFocus()
            showBackground()
        } else {
            setSearchViews()
        }

        // wire up the click and query listeners
        setListeners()
    }

    fun clearResults() {
        // Sort and filter buttons are hidden together, and the sorted-by state is reset only when
        // the sort button was actually visible.
        sortByView.let {
            if (it?.visibility == View.VISIBLE) {
                it.visibility = View.GONE
                filterByView?.visibility = View.GONE
                globalSearchViewModel.showSortedBy(false)
            }
        }
        globalSearchViewModel.clearResults()
    }

    fun setSearchViews() {
        //1. set the various components depending on the mode and version
        val searchText = globalSearchViewModel
        val isResults = searchText.mode == Mode.RESULTS
        val isInfluencerShop = searchText.version == Version.INFLUENCER_SHOP
        if (isTopLevel()) {
            setTopLevelVisibility(isInfluencerShop)
            clearFocus()
        } else {
            logoImage?.visibility = View.GONE
            setNotTopLevelVisibility(searchText, isResults)
            if (isResults) {
                requestFocus()
            }
        }

        // 2.) show the icon when the logo image or the prev result button is showing
        val isVisible = logoImage?.visibility == View.VISIBLE ||
            prevResult?.visibility == View.VISIBLE

        iconView?.visibility = if (isVisible) View.VISIBLE else View.GONE
        if (searchText.isShowingDebugInToolbar) {
            // The debug button and the cancel button share the same toolbar space, so exactly one
            // of them shows.
            debugView?.visibility = if (cancelView?.visibility == View.VISIBLE) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        (parent as? View)?.background = if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) {
            ResourcesCompat.getDrawable(
                resources,
                R.color.runway_base_white,
                null
            )
        } else {
            ResourcesCompat.getDrawable(
                resources,
                R.color.runway_base_white,
                null
            )
        }

        showBackground()
    }

    private fun setTopLevelVisibility(isInfluencerShop: Boolean) {
        // 3. if we are searching at the top level, we hide many features
        logoImage?.visibility = if (isInfluencerShop) View.GONE else View.VISIBLE
        prevResult?.visibility = View.GONE
        cancelView?.visibility = View.GONE
        sortByView?.visibility = View.GONE
        filterByView?.visibility = View.GONE
        globalSearchViewModel.showSortedBy(false)
    }

    private fun setNotTopLevelVisibility(searchText: GlobalSearchViewModel, isResults: Boolean) {
        when (searchText.version) {
            Version.GLOBAL -> {
                prevResult?.visibility = if (isResults) View.VISIBLE else View.GONE
                cancelView?.visibility = if (isResults) View.GONE else View.VISIBLE
                filterByView?.visibility = View.GONE
                sortByView?.visibility = View.GONE
                // Filter was just set to GONE on the line above, so this always passes false for
                // the global version.
                globalSearchViewModel.showSortedBy(filterByView?.visibility == View.VISIBLE)
            }
            Version.INFLUENCER_SHOP -> {
                prevResult?.visibility = View.GONE
                cancelView?.visibility = View.GONE
                filterByView?.visibility = View.VISIBLE
                sortByView?.visibility =
                    if (searchText.influencerShopQuery.isEmpty()) View.GONE else View.VISIBLE
                // An empty shop query still reports sorted-by as shown, even though the sort
                // button itself is hidden.
                if (searchText.influencerShopQuery.isEmpty()) {
                    searchText.showSortedBy(true)
                } else {
                    searchText.showSortedBy(filterByView?.visibility == View.VISIBLE)
                }
            }
        }
    }

    /**
     * Sets the background of the search box for the current version
     */
    fun showBackground() {
        background = if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) {
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.border_circle_background_gray,
                null
            )
        } else {
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.pub_pill_gray_border_hollow_text_view,
                null
            )
        }
    }

    private fun forceOpenSoftKeyboard() {
        // SHOW_FORCED keeps the keyboard up even after focus moves, because the nested view takes
        // focus programmatically rather than from a tap.
        ContextCompat.getSystemService(context, InputMethodManager::class.java)?.apply {
            toggleSoftInput(
                InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY
            )
        }
    }

    /**
     * Called when the user submits the query in the BaseSearchView, so we must check for an
     * active network
     */
    private fun queryTextSubmit(query: String): Boolean {
        if (NetworkUtilities.isOnlineOrToast()) {
            // Cancels any pending incremental search so it cannot overwrite the results of this
            // submit a moment later.
            searchDelay?.cancel()

            // 1. save the term to the recent searches only after 3 seconds
            getLifecycleScope().launch {
                // Recording is deferred by 3000 ms; if the scope is cancelled first, for example
                // when the view's lifecycle ends, the term is never saved.
                delay(3000)
                setRecentlySearched(query)
            }

            // 2. we are now going to display results and we must detect that and do a search
            globalSearchViewModel.mode = Mode.RESULTS
            setSearchViews()
            doSearch(query)

            // 3. clean up by clearing the focus and hiding the keyboard
            clearFocus()
            UIUtilities.hideSoftInputForView(context, this@BaseSearchView)
        }

        // Returns true even when offline, so SearchView never falls back to its own
        // searchable-activity submit.
        return true
    }

    /**
     * We get a change when text changes but we want to ignore this event when the text was set
     * programmatically.
     *
     * @return true always because we are completely overriding this
     */
    private fun queryTextChange(query: String): Boolean {

        if (ignoreTextChange) {
            // Only the next change is skipped, so a single programmatic setQuery does not suppress
            // later typing.
            ignoreTextChange = false
            return true
        }

        globalSearchViewModel.zeroResultsAchieved = false

        // Emptying the box in a nested view returns to click-in content; at the top level it does
        // nothing.
        if (query.isEmpty()) {
            if (!isTopLevel()) {
                backToClickIn()
            }
        } else {
            // it changed so kick off the incremental wait doSearch
            searchDelay?.start()
        }

        return true
    }

    private fun setListeners() {

        debugView?.setOnClickListener {
            showDebugFragment()
        }

        // 1. Set whenever this query Text view changes its focus
        setOnQueryTextFocusChangeListener { _, hasFocus ->

            Timber.d("gsfocus: (isTopLevel: ${isTopLevel()}) hasFocus: $hasFocus, mode: ${globalSearchViewModel.mode}")

            when {
                hasFocus -> {
                    // At the top level the box only acts as a launcher: focus opens the fragment
                    // and returns before any keyboard handling.
                    if (isTopLevel())
                    {
                        if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) {
                            with(globalSearchViewModel) {
                                // Clear Selected Retailers and Add Selected Retailers From Publisher View Model
                                selectedRetailers.clear()
                                ltksByPublisherViewModelForFilter?.selectedRetailers?.let {
                                    selectedRetailers.addAll(it)
                                }
                                // Clear Selected Media Types and Add Selected Media Types From Publisher View Model
                                selectedMediaTypes.clear()
                                ltksByPublisherViewModelForFilter?.selectedMediaTypes?.let {
                                    selectedMediaTypes.addAll(it)
                                }
                                // Set isRelevant In Global Search View Model
                                isRelevant = false
                            }
                        } else {
                            EventTrackingManager.globalSearchBegin()
                        }

                        // at the top level, focus opens the search fragment
                        globalSearchViewViewModel.showFragment(globalSearchViewModel, queryHint, null)
                        return@setOnQueryTextFocusChangeListener
                    }

                    // 2. send the global search begin only when the mode is results (the search
                    // from results is pressed). This is disabled for the Influencer Shop Version.
                    if (globalSearchViewModel.mode == Mode.RESULTS &&
                        globalSearchViewModel.version != Version.INFLUENCER_SHOP) {

                        EventTrackingManager.globalSearchBegin()

                        // 3. step back out of the results screen
                        cancel()
                    }


                    // 4. open the keyboard for the nested search view
                    forceOpenSoftKeyboard()
                }
            }
        }

        // 2. after setup, monitor when the query text changes
        setOnQueryTextListener(
            object : OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    return queryTextSubmit(query)
                }

                override fun onQueryTextChange(query: String): Boolean {
                    return queryTextChange(query)
                }
            })

        // 3. Search text Field Set the action when it is pressed
        val searchTextField = findViewById<EditText>(androidx.appcompat.R.id.search_src_text)

        searchTextField?.setOnEditorActionListener { _, i, _ ->

            if (i == EditorInfo.IME_ACTION_UNSPECIFIED || i == EditorInfo.IME_ACTION_SEARCH) {
                EventTrackingManager.globalSearchSelectButton(query.toString())
                queryTextSubmit(query.toString())
                return@setOnEditorActionListener true
            }

            // any other action just clears the focus and hides the keyboard
            clearFocus()
            UIUtilities.hideSoftInputForView(context, this@BaseSearchView)

            // Returning false lets the system handle any other editor action as well.
            return@setOnEditorActionListener false
        }

        // 3. cancel the fragment and return to the parent view.
        cancelView?.setOnClickListener {
            cancel()
        }

        // 4. set the Sort By Click Listener
        sortByView?.setOnClickListener {
            UIUtilities.hideSoftInputForView(this@BaseSearchView)
            val eventParams = JSONObject()
            eventParams.put("source", "publisher")
            Eventing.logEvent("/page/publisher/sorting", eventParams)
            RsApplication.appBase.latestActivity.let {
                (it as? FragmentActivity)?.let { activity ->
                    SortByInfluencerShopBottomSheet.newInstance(
                        sortFilterDelegate,
                        globalSearchViewModel.isRelevant
                    ) {
                        UIUtilities.hideSoftInputForView(context)
                    }.show(
                        activity.supportFragmentManager,
                        context.getString(R.string.sort_by_influencer_shop_bottom_sheet_tag)
                    )
                }
            }
        }

        // 5. set the Filter By View Click Listener
        filterByView?.setOnClickListener {
            val eventParams = JSONObject()
            eventParams.put("source", "publisher")
            Eventing.logEvent("/page/publisher/filtering", eventParams)
            RsApplication.appBase.latestActivity.let {

                // Leaves the listener early when the latest activity is missing or is not a
                // FragmentActivity.
                it as? FragmentActivity ?: return@setOnClickListener

                // At the top level the filter opens with the publisher screen's selections and an
                // empty query; it only opens when both of those lists are non-null.
                if (isTopLevel()) {
                    globalSearchViewModel
                        .ltksByPublisherViewModelForFilter
                        ?.selectedRetailers?.let { selectedRetailers ->
                            globalSearchViewModel
                                .ltksByPublisherViewModelForFilter
                                ?.selectedMediaTypes?.let { selectedMediaTypes ->
                                    RsApplication.appBase.homeActivity
                                    KotlinExtensions.showComposableFragment(
                                        FilterByInfluencerShopBottomSheet::class.java,
                                        Bundle(),
                                        onFragmentCreated = { fragment, _ ->
                                            (fragment as FilterByInfluencerShopBottomSheet).apply {
                                                // 3. set data
                                                this.sortFilterDelegate = this@BaseSearchView.sortFilterDelegate
                                                this.displayName = globalSearchViewModel.publisherDisplayNameOrID
                                                this.query = ""
                                                this.retailers = selectedRetailers
                                                this.mediaTypes = selectedMediaTypes
                                                this@BaseSearchView.context?.let { viewContext ->
                                                    UIUtilities.hideSoftInputForView(viewContext)
                                                }
                                            }
                                        }
                                    )
                                }
                        }
                } else {
                    // This expression has no effect; the sheet itself is shown by
                    // showComposableFragment.
                    RsApplication.appBase.homeActivity
                    KotlinExtensions.showComposableFragment(
                        FilterByInfluencerShopBottomSheet::class.java,
                        Bundle(),
                        onFragmentCreated = { fragment, _ ->
                            (fragment as FilterByInfluencerShopBottomSheet).apply {
                                // 3. set data
                                this.sortFilterDelegate = this@BaseSearchView.sortFilterDelegate
                                this.displayName = globalSearchViewModel.publisherDisplayNameOrID
                                this.query = globalSearchViewModel.influencerShopQuery
                                this.retailers = globalSearchViewModel.selectedRetailers
                                this.mediaTypes = globalSearchViewModel.selectedMediaTypes
                                this@BaseSearchView.context?.let { viewContext ->
                                    UIUtilities.hideSoftInputForView(viewContext)
                                }
                            }
                        }
                    )
                }
            }
        }

        // 6. set back the previous screen if someone presses it.
        prevResult?.setOnClickListener {
            // When there is no earlier result to pop, fall back to the click-in screen.
            if (!globalSearchViewModel.popResults()) {
                backToClickIn()
            }
        }
    }

    private fun showDebugFragment() {
        KotlinExtensions.showComposableFragment(
            clazz = DebugFragment::class.java
        )
    }

    public fun cancel() {
        when (globalSearchViewModel.version) {
            Version.INFLUENCER_SHOP -> {

                // Reset Selected Retailers and Media Types
                globalSearchViewModel.ltksByPublisherViewModelForFilter?.apply {
                    selectedRetailers?.clear()
                    selectedRetailers?.addAll(globalSearchViewModel.selectedRetailers)
                    selectedMediaTypes?.clear()
                    selectedMediaTypes?.addAll(globalSearchViewModel.selectedMediaTypes)
                }

                // 7.. return out of all my sub layers once
                exitFragment()
                return
            }
            else -> Unit
        }

        when (globalSearchViewModel.mode) {
            // EMPTY has nothing to leave; RESULTS steps back one level, while CLICK_IN and
            // INCREMENTAL leave search entirely.
            Mode.EMPTY, Mode.ClICK_OUT, Mode.EXIT -> Unit
            Mode.CLICK_IN -> exitFragment()
            Mode.INCREMENTAL -> exitFragment()
            Mode.RESULTS -> backToIncremental()
        }
    }

    private fun getLifecycleScope(): CoroutineScope =
        try {
            // Reading viewOrLifeCycleOwner can throw IllegalStateException when no view lifecycle
            // is available; jobScope covers both that case and a missing delegate.
            lifeCycleDelegate?.viewOrLifeCycleOwner?.lifecycleScope ?: jobScope
        } catch (e: IllegalStateException) {
            jobScope
        }

    private fun exitFragment() {
        // hide the sort and filter buttons if they are showing
        sortByView.let {
            if (it?.visibility == View.VISIBLE) {
                it.visibility = View.GONE
                filterByView?.visibility = View.GONE
                globalSearchViewModel.showSortedBy(false)
            }
        }
        // 1. fire a search drop off if needed since we are leaving the search screen
        globalSearchViewModel.fireSearchDropOffIfNeeded()

        // Set before the fragment is popped, so the text change caused by tearing down the
        // fragment does not start a new search.
        ignoreTextChange = true

        // 2. We must hide the keyboard because we are leaving this search view
        UIUtilities.hideSoftInputForView(this)
        (RsApplication.appBase.latestActivity as? FragmentActivity)?.apply {
            // pop the search fragment off the back stack
            supportFragmentManager.popBackStack()
            // Runs the pop right away, so the mode reset and clearResults below apply after the
            // fragment is gone, not before.
            supportFragmentManager.executePendingTransactions()
        }

        globalSearchViewModel.mode = Mode.EMPTY

        // 5. clear these since we will return to the click when the fragment comes back
        globalSearchViewModel.clearResults()
        clearFocus()
    }

    private fun backToClickIn() {
        // 1. we just clear the query and do a click in to bring top level data back
        clearQuery()
        // The shop reloads its posts with an empty query; the global version fetches click-in data
        // instead.
        if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) {
            globalSearchViewModel.clearInfluencerShopClickIn()
            globalSearchViewModel.lastPostQuery = ""
            globalSearchViewModel.searchPosts { }
        } else {
            globalSearchViewModel.fetchClickIn(getLifecycleScope())
        }
        setSearchViews()
    }

    private fun backToIncremental() {
        // 1. go back to the incremental search screen with the current contents of the text box.
        // Save the state if we are coming from the results.
        if (globalSearchViewModel.mode == Mode.RESULTS) {
            // Saves the scroll position of the results list before the mode changes, so going back
            // can restore it.
            globalSearchViewModel.globalSearchScreenDelegate?.saveRecyclerState()
        }
        globalSearchViewModel.mode = Mode.INCREMENTAL
        setSearchViews()

        // 2. only search again when there is no incremental data to reuse
        if (globalSearchViewModel.getIncrementalData().isEmpty()) {
            doSearch(query.toString())
        } else {
            globalSearchViewModel.notifyChangeLocal(getLifecycleScope())
        }
    }

    fun clearQuery() {
        if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) {
            globalSearchViewModel.influencerShopQuery = ""
            globalSearchViewModel.isRelevant = false
            globalSearchViewModel.showSortedBy(true)
        }

        sortByView?.let {
            if (it.visibility == View.VISIBLE) {
                it.visibility = View.GONE
                filterByView?.visibility = View.GONE
            }
        }
        // The flag is cleared again right after, so an empty query set here never reaches
        // queryTextChange.
        ignoreTextChange = true
        setQuery("", false)
        ignoreTextChange = false
    }

    fun doSearch() {
        Timber.d("search: doSearch()")
        when (globalSearchViewModel.mode) {
            // Click-in always searches with an empty query whatever the box holds; EMPTY does
            // nothing.
            Mode.CLICK_IN -> doSearch("")
            Mode.INCREMENTAL -> {
                doSearch(query.toString())
            }
            Mode.RESULTS -> {
                doSearch(query.toString())
            }
            else -> Unit
        }
    }

    /**
     * This can be used from any screen adding posts to quickly change the query
     * and do a search without having the search box change as it should
     */
    fun doExternalSearch(query: String) {
        // Set before showFragment so the fragment opens in results mode, then set again afterwards
        // in case showing the fragment changed it.
        globalSearchViewModel.mode = Mode.RESULTS

        // must come before doSearch
        globalSearchViewViewModel.showFragment(globalSearchViewModel, queryHint, query)
        globalSearchViewModel.mode = Mode.RESULTS
        doSearch(query)
    }

    private fun doSearch(query: String) {
        // An empty query outside click-in runs no search and only hides sort and filter.
        if (globalSearchViewModel.mode != Mode.CLICK_IN && query.isEmpty()) {
            sortByView.let {
                if (it?.visibility == View.VISIBLE) {
                    it.visibility = View.GONE
                    filterByView?.visibility = View.GONE
                    globalSearchViewModel.showSortedBy(false)
                }
            }
            return
        }

        Timber.d("search: doSearch($query)")

        if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) {
            // In the shop every query is sent as RESULTS whatever the mode, and it also marks the
            // results as relevance-sorted.
            globalSearchViewModel.isRelevant = true
            globalSearchViewModel.showSortedBy(true)
            globalSearchViewModel.searchResults(query, Mode.RESULTS)
            if (sortByView?.visibility != View.VISIBLE) {
                sortByView?.visibility = View.VISIBLE
                filterByView?.visibility = View.VISIBLE
            }
        } else {
            when (globalSearchViewModel.mode) {
                Mode.CLICK_IN -> {
                    globalSearchViewModel.fetchClickIn(getLifecycleScope())
                }
                Mode.INCREMENTAL -> {
                    globalSearchViewModel.searchIncremental(query)
                }
                Mode.RESULTS -> {
                    globalSearchViewModel.searchResults(query, Mode.RESULTS)
                }
                else -> Unit
            }
        }
    }

    /**
     * Stores a non-empty query as a recent search term.
     */
    private fun setRecentlySearched(query: String) {
        // Empty submits are never recorded as recent searches.
        if (query.isEmpty()) {
            return
        }

        Timber.d("search: doRecentlySearch($query)")

        globalSearchViewModel.addGlobalSearchTerm(query)
    }

    /**
     * Call this first to set the toolbar search view as the view and set the delegates and
     * the view model this search view works with.
     */
    fun setDelegates(
        sortFilterDelegate: SortFilterDelegate,
        lifeCycleDelegate: LifeCycleDelegate,
        globalSearchViewModel: GlobalSearchViewModel,
        callbackViewModel: (GlobalSearchViewViewModel) -> Unit
    ) {
        isFocusable = true
        this.lifeCycleDelegate = lifeCycleDelegate
        this.sortFilterDelegate = sortFilterDelegate
        // The 500 ms window swallows text changes that arrive while the nested view is being set
        // up.
        ignoreTextChangeForHalfASecond()

        // 2. hand out the view view model and switch to the given view model
        callbackViewModel(globalSearchViewViewModel)
        // From here on isTopLevel() is false, unless the injected instance itself is passed in.
        this.globalSearchViewModel = globalSearchViewModel

        // 3. pass the sort/filter delegate on to the view model
        globalSearchViewModel.sortFilterDelegate = sortFilterDelegate

        // 1. .. wire up the delay so incremental text changes only search once typing has paused
        setupSearchDelay()
    }

    fun setDelegates(
        sortFilterDelegate: SortFilterDelegate,
        lifeCycleDelegate: LifeCycleDelegate,
        ltksByPublisherViewModel: LtksByPublisherViewModel
    ) {
        this.sortFilterDelegate = sortFilterDelegate
        this.lifeCycleDelegate = lifeCycleDelegate
        // This overload keeps the current view model, so on a top-level view it configures the
        // injected instance.
        globalSearchViewModel.ltksByPublisherViewModelForFilter = ltksByPublisherViewModel
    }

    fun setInfluencer(publisher: Publisher?) {
        publisher?.let{
            globalSearchViewModel.version = Version.INFLUENCER_SHOP
            globalSearchViewModel.publisher = it
            queryHint = context.getString(R.string.search_posts)

            // show the filter button in the Influencer Shop
            setSearchViews()

            // Set after setSearchViews, because at the top level setSearchViews hides the filter
            // button.
            filterByView?.visibility = View.VISIBLE
        }
    }

    /**
     * Blocks the onQueryTextListener for half a second after the delegates are set.
     */
    private fun ignoreTextChangeForHalfASecond() {
        ignoreTextChange = true
        getLifecycleScope().launch {
            delay(500)
            ignoreTextChange = false
        }
    }

    /**
     * Throttles incremental text changes so a search only starts once typing has paused.
     */
    private fun setupSearchDelay() {
        searchDelay = DelayRunCancel(
            getLifecycleScope(),
            {
                globalSearchViewModel.mode = Mode.INCREMENTAL
                // Runs INCREMENTAL_SEARCH_DELAY ms (50) after the last start(), and forces
                // INCREMENTAL so the typed text goes through the incremental search.
                doSearch(query.toString())
            },
            INCREMENTAL_SEARCH_DELAY
        )
    }

    override fun searchFor(query: String) {
        if (query.isEmpty()) {
            return
        }

        // Uses the BaseSearchViewDelegate overload with submit set to true, which moves to RESULTS
        // and searches at once.
        setQuery(query, true)
    }

    override fun setQuery(query: String, submit: Boolean, searchOnDelay: Boolean, forceMode: Mode?, queryType: AutoCompleteQueryType) {
        // when not searching on delay, the text change caused by setting the query is ignored
        if (!searchOnDelay) ignoreTextChange = true

        if (forceMode != null) {
            // A forced mode wins over submit; for example, submit with forceMode INCREMENTAL
            // searches incrementally straight away.
            globalSearchViewModel.mode = forceMode
        } else {
            if (submit) {
                globalSearchViewModel.mode = Mode.RESULTS
            } else {
                globalSearchViewModel.mode = Mode.INCREMENTAL
            }
        }

        // 0. set the text without submitting; searching is handled below
        super.setQuery(query, false)

        // refresh the toolbar views for the new mode
        setSearchViews()
        if (submit) {
            clearFocus()
            UIUtilities.hideSoftInputForView(context, this@BaseSearchView)

            // 1. if I hit submit, I immediately really want to search
            doSearch(query)

            // 2. when showing results, make sure focus is cleared and the keyboard is hidden
            if (globalSearchViewModel.mode == Mode.RESULTS) {
                clearFocus()
                UIUtilities.hideSoftInputForView(context, this@BaseSearchView)
            }
        }

        // now we listen to text changes again
        ignoreTextChange = false
    }

    /**
     * Re-applies the current query text
     */
    override fun setQuery(submit: Boolean, searchOnDelay: Boolean) {
        // Resubmits whatever the box holds, using the delegate overload's defaults for the other
        // arguments.
        setQuery(query.toString(), submit, searchOnDelay)
    }

    companion object {

        /**
         * Kept short, so an incremental search follows almost right after the last keystroke.
         */
        private const val INCREMENTAL_SEARCH_DELAY = 50L //ms
    }
}
