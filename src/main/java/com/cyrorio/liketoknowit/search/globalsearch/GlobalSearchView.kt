/*
 * A SearchView that plays one of two roles: the toolbar entry point that opens the search screen,
 * or the input inside that screen, depending on whether its GlobalSearchViewModel is still the
 * injected default. Focus on the entry point asks GlobalSearchViewViewModel to show the search
 * fragment. Inside the screen, typing feeds a debounced incremental search, submitting switches to
 * RESULTS, and cancel or the previous-result control step back through modes or pop the fragment.
 * setSearchViews shows and hides sibling controls in the parent and sets backgrounds from mode and
 * version. setDelegates must run before submitting, exiting or debounced searching, because those
 * read the lateinit lifeCycleDelegate or the debouncer it creates.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import android.app.SearchManager
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.delegates.FloatingActionButtonVisibilityDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.DelayRunCancel
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchViewDelegate
import com.cyrorio.liketoknowit.settings.DebugFragment
import com.cyrorio.liketoknowit.app.KotlinExtensions.showComposableFragment
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import androidx.core.os.bundleOf
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.video.VideoManager
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * Implements GlobalSearchViewDelegate so other code can push a query through searchFor and
 * setQuery, and KoinComponent so its view models and video manager come from Koin injection.
 */
class GlobalSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?=null,
    defStyleAttr: Int = 0
) : SearchView(context, attrs, defStyleAttr), GlobalSearchViewDelegate, KoinComponent {
    private val videoManager: VideoManager by inject()
    private val globalSearchViewViewModel: GlobalSearchViewViewModel by inject()

    /**
     * Kept only as the identity reference for isTopLevel; it stays true until setDelegates
     * replaces globalSearchViewModel with another instance.
     */
    private val globalSearchViewModelNeverUseThis: GlobalSearchViewModel by inject()

    /**
     * All mode, version and result calls go through this field, so after setDelegates all search
     * state lives in the supplied model.
     */
    private var globalSearchViewModel: GlobalSearchViewModel = globalSearchViewModelNeverUseThis  // replaced by the view model passed to setDelegates

    private var tab: Int? = null
    private var container: Int? = null

    /**
     * Assigned only in setDelegates; queryTextSubmit, exitFragment and setupSearchDelay read it
     * directly and throw if it is still uninitialised, whereas lifecycleScope checks isInitialized
     * first.
     */
    private lateinit var lifeCycleDelegate: LifeCycleDelegate
    /**
     * True while the query is being changed from code; queryTextChange then swallows one callback
     * and resets the flag.
     */
    private var ignoreTextChange = false

    /**
     * Acts only when focus is gained. The entry point logs a begin event (the shop event for
     * INFLUENCER_SHOP) and opens the search fragment with its model, hint and no query. The
     * in-screen view, when it shows results outside shop mode, logs begin and calls cancel, which
     * returns to incremental; it then forces the keyboard open.
     */
    private val onQueryTextFocusChangeListener =
        OnFocusChangeListener { view, hasFocus ->
            Timber.d("gsfocus: (isTopLevel: ${isTopLevel}) hasFocus: $hasFocus, mode: ${globalSearchViewModel.mode}")
            if (hasFocus) {
                if (isTopLevel) { // the top level one
                    if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) {
                        AmplitudeTrackingManager.logEvent("/ltk-keyword-search-shop/begin")
                    } else {
                        AmplitudeTrackingManager.globalSearchBegin()
                    }
                    globalSearchViewViewModel.showFragment(
                        globalSearchViewModel,
                        queryHint,
                        null
                    )
                } else {
                    if (globalSearchViewModel.mode == Mode.RESULTS && globalSearchViewModel.version != Version.INFLUENCER_SHOP) {
                        AmplitudeTrackingManager.globalSearchBegin()
                        cancel()
                    }
                    forceOpenSoftKeyboard()
                }
            }
        }


    /**
     * Created in setupSearchDelay, so it is null before setDelegates and the safe calls to start
     * and cancel do nothing until then.
     */
    private var searchDelay: DelayRunCancel? = null

    /**
     * Blocks text-change handling while setDelegates installs the view. The reset after 500 ms
     * runs only if a lifecycle scope exists, and queryTextChange may clear the flag sooner on its
     * first callback.
     */
    private fun ignoreTextChangeForHalfASecond() {
        ignoreTextChange = true
        lifecycleScope?.launch {
            delay(500)
            ignoreTextChange = false
        }
    }

    /**
     * Null until setDelegates assigns lifeCycleDelegate; callers that need a scope fall back to
     * GlobalScope.
     */
    private val lifecycleScope: LifecycleCoroutineScope?
    get() {
        return if (::lifeCycleDelegate.isInitialized) lifeCycleDelegate.viewLifeCycleOwner.lifecycleScope else null
    }

    /**
     * Routes SearchView callbacks to queryTextSubmit and queryTextChange, which always return true
     * to mark the event as handled.
     */
    private val onQueryTextListener =
        object : OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return queryTextSubmit(query)
            }

            override fun onQueryTextChange(query: String): Boolean {
                return queryTextChange(query)
            }
        }

    /**
     * Starts expanded with the custom magnifier icon and without focus; it stays non-focusable
     * until setDelegates. Searchable info is attached only when VideoManager has a latest
     * activity.
     */
    init {
        isFocusableInTouchMode = true
        isFocusable = false
        setIconifiedByDefault(false)
        changeSearchMagIcon()
        clearFocus()

        val latestActivity = videoManager.latestActivity
        if (latestActivity != null) {
            val searchManager = context.getSystemService(Context.SEARCH_SERVICE) as SearchManager
            val searchableInfo = searchManager.getSearchableInfo(latestActivity.componentName)
            setSearchableInfo(searchableInfo)
        }
    }

    /**
     * Role test by identity: true while the model is the injected instance, so the entry point;
     * false once setDelegates supplies a different model.
     */
    private val isTopLevel: Boolean
    get() {
        return globalSearchViewModelNeverUseThis === globalSearchViewModel
    }

    /**
     * The let skips the icon swap when the inflated layout has no view with that id.
     */
    private fun changeSearchMagIcon(){
        val searchIcon = findViewById<ImageView>(R.id.search_mag_icon)
        searchIcon?.let { searchIcon.setImageResource(R.drawable.ic_search_icon_vector) }
    }

    /**
     * Stored on the view model so setSearchViews keeps the debug control visible whenever the
     * cancel control is hidden.
     */
    fun showDebugInToolbar() {
        globalSearchViewModel.isShowingDebugInToolbar = true
        setSearchViews()
    }

    /**
     * The entry point drops focus so attaching does not open the search screen through the focus
     * listener; the in-screen view lays out its sibling controls. Listeners are wired here because
     * the sibling views are found through the parent, which exists only once attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isTopLevel) {
            clearFocus()
        } else {
            setSearchViews()
        }
        setListeners()
    }

    fun clearResults() {
        globalSearchViewModel.clearResults()
    }

    /**
     * Entry point: logo shown except in shop mode, previous and cancel hidden. In-screen: RESULTS
     * outside shop shows previous and hides cancel, every other case the reverse, and focus is
     * requested unless in RESULTS. Example: in-screen, INCREMENTAL, not shop gives previous GONE,
     * cancel VISIBLE and a focus request.
     */
    fun setSearchViews() {
        if (isTopLevel) {
            logoImage?.visibility = if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) GONE else VISIBLE
            prevResult?.visibility = GONE
            cancelView?.visibility = GONE
            clearFocus()
        } else {
            logoImage?.visibility = GONE
            prevResult?.visibility =
                if (globalSearchViewModel.mode == Mode.RESULTS && globalSearchViewModel.version != Version.INFLUENCER_SHOP) VISIBLE else GONE
            cancelView?.visibility =
                if (globalSearchViewModel.mode == Mode.RESULTS && globalSearchViewModel.version != Version.INFLUENCER_SHOP) GONE else VISIBLE
            if (globalSearchViewModel.mode != Mode.RESULTS) {
                requestFocus()
            }
        }

        // The icon is shown only when the logo or the previous-result control is visible.
        if (logoImage?.visibility == VISIBLE ||
            prevResult?.visibility == VISIBLE
        ) {
            iconView?.visibility = VISIBLE
        } else {
            iconView?.visibility = GONE
        }

        // The debug control takes the cancel control's place: visible only when cancel is not.
        if (globalSearchViewModel.isShowingDebugInToolbar) {
            debugView?.visibility = if (cancelView?.visibility == VISIBLE) GONE else VISIBLE
        }
        // this is controlling the background color of the parent view
        val backgroundColor = parent as? View
        backgroundColor?.background = if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) ResourcesCompat.getDrawable(resources, R.color.white, null) else ResourcesCompat.getDrawable(resources, R.color.coral_blue, null)

        // this is controlling the background of the input field
        background = if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) ResourcesCompat.getDrawable(resources, R.drawable.border_circle_background_gray, null) else ResourcesCompat.getDrawable(resources, R.drawable.border_circle_background_white, null)
    }

    /**
     * Passes SHOW_FORCED to toggleSoftInput so the keyboard is raised for the focused in-screen
     * view.
     */
    private fun forceOpenSoftKeyboard() {
        ContextCompat.getSystemService(context, InputMethodManager::class.java)?.toggleSoftInput(
            InputMethodManager.SHOW_FORCED,
            InputMethodManager.SHOW_IMPLICIT
        )
    }

    /**
     * Each sibling control is looked up in the parent on every access, so it is null while
     * detached or when the parent lacks that id.
     */
    private val logoImage: View?
        get() = (parent as? View)?.findViewById(R.id.logo_image)

    private val prevResult: View?
        get() = (parent as? View)?.findViewById(R.id.prev_result)

    private val iconView: View?
        get() = (parent as? View)?.findViewById(com.appboy.R.id.icon)

    private val cancelView: View?
        get() = (parent as? View)?.findViewById(R.id.cancel_view)

    private val debugView: View?
        get() = (parent as? View)?.findViewById(R.id.debug_view)

    /**
     * Cancels any pending incremental run so it cannot switch back out of RESULTS, stores the term
     * as recent after 3 s in the fragment's scope, then switches to RESULTS, searches and hides
     * the keyboard.
     */
    private fun queryTextSubmit(query: String): Boolean {
        searchDelay?.cancel()
        lifeCycleDelegate.lifeCycleFragment.lifecycleScope.launch {
            delay(3000L)
            setRecentlySearched(query)
        }
        globalSearchViewModel.mode = Mode.RESULTS
        setSearchViews()
        doSearch(query)
        clearFocus()
        UIUtilities.hideSoftInputForView(context, this@GlobalSearchView)
        return true
    }

    /**
     * A programmatic change is skipped once. Empty text in the screen returns to click-in, while
     * the entry point ignores empty text. Non-empty text starts the debouncer, which runs an
     * incremental search after INCREMENTAL_SEARCH_DELAY.
     */
    private fun queryTextChange(query: String): Boolean {
        if (ignoreTextChange) {
            ignoreTextChange = false
            return true
        }
        globalSearchViewModel.zeroResultsAchieved = false
        if (query.isEmpty()) {
            if (!isTopLevel) {
                backToClickIn()
            }
        } else {
            searchDelay?.start()
        }
        return true
    }

    private fun setListeners() {
        debugView?.setOnClickListener {
            showDebugFragment()
        }
        setOnQueryTextFocusChangeListener(onQueryTextFocusChangeListener)
        setOnQueryTextListener(onQueryTextListener)

        val editText = findViewById<EditText>(R.id.search_src_text)
        // The IME search action, or an actionId equal to KEYCODE_UNKNOWN (0), logs the term and
        // submits; any other action just drops focus and the keyboard.
        editText?.setOnEditorActionListener { textView, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == KeyEvent.KEYCODE_UNKNOWN) {
                AmplitudeTrackingManager.globalSearchSelectButton(query.toString())
                queryTextSubmit(query.toString())
                true
            } else {
                clearFocus()
                UIUtilities.hideSoftInputForView(context, this@GlobalSearchView)
                false
            }
        }

        cancelView?.setOnClickListener {
            cancel()
        }

        // Pops one level of result history; when popResults returns false, falls back to click-in.
        prevResult?.setOnClickListener {
            if (!globalSearchViewModel.popResults()) {
                backToClickIn()
            }
        }

    }

    private fun showDebugFragment() {
        // The debug screen opens on the menu tab as the app's composable fragment route, and pops
        // back to the menu host.
        DebugFragment::class.java.showComposableFragment(bundleOf("POP_TO_ARG" to context.getString(R.string.menu_host_fragment_tag)), TabScreen.Menu)
    }

    /**
     * Shop mode always leaves the screen. Otherwise CLICK_IN and INCREMENTAL leave it, RESULTS
     * steps back to incremental, and any other mode does nothing.
     */
    fun cancel() {
        if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) {
            exitFragment()
            return
        }
        when (globalSearchViewModel.mode) {
            Mode.CLICK_IN -> {
                exitFragment()
            }
            Mode.INCREMENTAL -> {
                exitFragment()
            }
            Mode.RESULTS -> {
                backToIncremental()
            }
            else -> {
            }
        }
    }

    /**
     * The flag is set first so text callbacks during teardown are skipped.
     * executePendingTransactions completes the pop before the model is set to EMPTY and cleared,
     * and the activity's floating button is shown again if it supports that.
     */
    private fun exitFragment() {
        ignoreTextChange = true
        UIUtilities.hideSoftInputForView(this)
        val fragmentManager = lifeCycleDelegate!!.lifeCycleActivity.supportFragmentManager
        fragmentManager.popBackStack()
        fragmentManager.executePendingTransactions()
        globalSearchViewModel.mode = Mode.EMPTY
        globalSearchViewModel.clearResults()
        clearFocus()
        (videoManager.latestActivity as? FloatingActionButtonVisibilityDelegate)?.showFloatingActionButton()
    }

    /**
     * Clears the text without triggering a search, then reloads click-in content: shop mode clears
     * and refetches posts, otherwise fetchClickIn runs in the lifecycle scope or GlobalScope.
     */
    private fun backToClickIn() {
        clearQuery()
        if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) {
            globalSearchViewModel.clearInfluencerShopClickIn()
            globalSearchViewModel.fetchClickInInfluencerShopPosts()
        } else {
            globalSearchViewModel.fetchClickIn(lifecycleScope ?: GlobalScope)
        }
        setSearchViews()
    }

    /**
     * Saves the results list position before leaving RESULTS. Cached incremental data is reused
     * through notifyChangeLocal; only when none exists is the current text searched again, which
     * does nothing if the text is empty.
     */
    private fun backToIncremental() {
        if (globalSearchViewModel.mode === Mode.RESULTS) {
            globalSearchViewModel.globalSearchScreenDelegate?.saveRecyclerState()
        }
        globalSearchViewModel.mode = Mode.INCREMENTAL
        setSearchViews()
        if (globalSearchViewModel.getIncrementalData().isEmpty()) {
            doSearch(query.toString())
        } else {
            globalSearchViewModel.notifyChangeLocal(lifecycleScope)
        }
    }

    /**
     * Relies on the text-change callback arriving during setQuery, so the flag covers it and is
     * cleared straight after.
     */
    fun clearQuery() {
        ignoreTextChange = true
        setQuery("", false)
        ignoreTextChange = false
    }

    /**
     * Repeats the search for the current mode; click-in passes an empty query, which the private
     * doSearch accepts only in CLICK_IN.
     */
    fun doSearch() {
        Timber.d("search: doSearch()")
        when (globalSearchViewModel.mode) {
            Mode.CLICK_IN -> {
                doSearch("")
            }
            Mode.INCREMENTAL -> {
                doSearch(query.toString())
            }
            Mode.RESULTS -> {
                doSearch(query.toString())
            }
            else -> {
            }
        }
    }

    /**
     * Opens the search screen for a query supplied from outside; mode is set to RESULTS both
     * before and after showFragment, so it holds when the search runs.
     */
    fun doExternalSearch(query: String) {
        globalSearchViewModel.mode = Mode.RESULTS

        globalSearchViewViewModel.showFragment(globalSearchViewModel, queryHint, query)
        globalSearchViewModel.mode = Mode.RESULTS

        doSearch(query)
    }

    /**
     * Empty queries return at once except in CLICK_IN. Shop mode sends every accepted query to
     * searchResults with the current mode; otherwise each mode maps to its own fetch and other
     * modes do nothing. Example: INCREMENTAL with empty text returns without searching.
     */
    private fun doSearch(query: String) {
        if (globalSearchViewModel.mode !== Mode.CLICK_IN && query.isEmpty()) return

        val scope = lifecycleScope ?: GlobalScope  // falls back to GlobalScope when no lifecycle scope is available
        Timber.d("search: doSearch($query)")
        if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) {
            globalSearchViewModel.searchResults(query, globalSearchViewModel.mode)
        } else {
            when (globalSearchViewModel.mode) {
                Mode.CLICK_IN -> {
                    globalSearchViewModel.fetchClickIn(scope)
                }
                Mode.INCREMENTAL -> {
                    globalSearchViewModel.searchIncremental(query)
                }
                Mode.RESULTS -> {
                    globalSearchViewModel.searchResults(query, Mode.RESULTS)
                }
                else -> {
                }
            }
        }
    }

    private fun setRecentlySearched(query: String) {
        // Empty terms are never stored as recent searches.
        if (query.isEmpty()) return
        Timber.d("search: doRecentlySearch($query)")
        globalSearchViewModel.addGlobalSearchTerm(query)
    }

    /**
     * Moves this view into the in-screen role: it becomes focusable, stores its lifecycle, hands
     * its GlobalSearchViewViewModel to the caller, and adopts the given model, making isTopLevel
     * false unless the injected instance is passed back. The debouncer is built last because it
     * reads lifeCycleDelegate.
     */
    fun setDelegates(
        lifeCycleDelegate: LifeCycleDelegate, globalSearchViewModel: GlobalSearchViewModel,
        callbackViewModel: (globalSearchViewViewModel: GlobalSearchViewViewModel) -> Unit
    ) {
        isFocusable = true
        this.lifeCycleDelegate = lifeCycleDelegate

        ignoreTextChangeForHalfASecond()
        callbackViewModel.invoke(globalSearchViewViewModel)
        this.globalSearchViewModel = globalSearchViewModel

        setupSearchDelay()
    }

    /**
     * A null publisher changes nothing; a non-null one switches the model to INFLUENCER_SHOP,
     * which setSearchViews, cancel, backToClickIn and doSearch branch on.
     */
    fun setInfluencer(publisher: Publisher?) {
        if (publisher != null) {
            globalSearchViewModel.version = Version.INFLUENCER_SHOP
            globalSearchViewModel.publisher = publisher
            queryHint = context.getString(R.string.search_string_posts, publisher.profile.displayName)
            setSearchViews()
        }
    }

    /**
     * Runs in the activity's lifecycle scope; when it fires it forces INCREMENTAL and searches the
     * current text.
     */
    private fun setupSearchDelay() {
        searchDelay = DelayRunCancel(lifeCycleDelegate.lifeCycleActivity.lifecycleScope, {
            globalSearchViewModel.mode = Mode.INCREMENTAL
            doSearch(query.toString())
        }, INCREMENTAL_SEARCH_DELAY)
    }

    override fun searchFor(query: String) {
        // Empty queries are ignored; otherwise the text is set with submit requested.
        if (query.isEmpty()) return
        setQuery(query, true)
    }

    /**
     * With searchOnDelay false the text-change callback from setting the text is skipped; with
     * true it reaches queryTextChange and the debouncer. submit selects RESULTS and searches at
     * once with the keyboard hidden; otherwise mode becomes INCREMENTAL. The flag is cleared at
     * the end either way.
     */
    override fun setQuery(query: String, submit: Boolean, searchOnDelay: Boolean) {
        if (!searchOnDelay) {
            ignoreTextChange = true
        }
        if (submit) {
            globalSearchViewModel.mode = Mode.RESULTS
        } else {
            globalSearchViewModel.mode = Mode.INCREMENTAL
        }
        setQuery(query, false)
        setSearchViews()
        if (submit) {
            clearFocus()
            UIUtilities.hideSoftInputForView(context, this)
            doSearch(query)
            if (globalSearchViewModel.mode == Mode.RESULTS) {
                clearFocus()
                UIUtilities.hideSoftInputForView(context, this)
            }
        }
        ignoreTextChange = false
    }

    override fun setQuery(submit: Boolean, searchOnDelay: Boolean) {
        // Reapplies the current text under the given submit and delay settings.
        setQuery(query.toString(), submit, searchOnDelay)
    }

    companion object {
        /**
         * Debounce in milliseconds between the last text change and the incremental search.
         */
        private const val INCREMENTAL_SEARCH_DELAY = 1000L
    }
}
