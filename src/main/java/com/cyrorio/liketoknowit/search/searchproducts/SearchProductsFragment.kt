/*
 * Shows prefix-search suggestions and recently used search terms for the text typed into a shared
 * search box, and posts a chosen term as a ProductSearchSelected bus event. Typed text flows from
 * the activity-scoped SearchViewModel through searchInputObserver into the performSearch consumer.
 * Only while the page is active, that consumer starts the adapter loading and schedules
 * SearchProductsRunnable. searchProducts asks SearchProductsViewModel for prefixes, and the
 * resultSearchPrefixes observer fills the adapter. Whether the page is active comes from the
 * LiveData given to setSearchActiveLiveData, which must be set before onActivityCreated reads it.
 */
package com.cyrorio.liketoknowit.search.searchproducts

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.util.Consumer
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.fullstory.FS
import com.cyrorio.liketoknowit.HomeActivity
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.databinding.SearchProductsFragmentBinding
import com.cyrorio.liketoknowit.discover.LtksFragment
import com.cyrorio.liketoknowit.search.SearchViewDelegate
import com.cyrorio.liketoknowit.search.SearchViewModel
import com.cyrorio.liketoknowit.utilities.AndroidUtilities
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.UIUtilities
import common.ConfigSettings
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class SearchProductsFragment : LtksFragment<SearchProductsAdapter>(), SearchProductsDelegate, KoinComponent {

    /**
     * Used only after an isInitialized check, so the page works when no delegate was assigned.
     */
    lateinit var searchViewDelegate: SearchViewDelegate

    private val searchProductsViewModel : SearchProductsViewModel by inject()

    /**
     * Starts true so an empty input arriving at startup does not log a clear or touch the
     * runnable; it is reset to false by any non-empty input.
     */
    private var isSearchResultsCleared = true

    private var isKeyboardShown = false
    /**
     * Elapsed-realtime stamp taken in onViewCreated; searchSubmittedObserver compares against it
     * to drop submits arriving within 1000 ms.
     */
    private var viewCreated = 0L
    /**
     * Set from ARG_NO_RESULTS; when true, typed input and submits are ignored and the noResults
     * view is shown.
     */
    private var noResultsView = false

    private lateinit var searchActiveLiveData: LiveData<Boolean>
    private var searchIsActive = false
    /**
     * Input seen when the page last went inactive; if it still matches on return, the repeat
     * search is skipped.
     */
    private var lastActiveSearch = ""
    override val trackingName = TRACKING_NAME
    override val layoutResourceId = R.layout.search_products_fragment
    private lateinit var searchProductsRunnable: SearchProductsRunnable

    /** Set by MasterSearchFragment when it makes this page, before the page's view is created. */
    fun setSearchActiveLiveData(liveData: LiveData<Boolean>) {
        searchActiveLiveData = liveData
    }

    private val listBinding: SearchProductsFragmentBinding
        get() = binding as SearchProductsFragmentBinding

    /**
     * Scoped to the activity, so the search input and submit LiveData are shared with the other
     * fragments of that activity.
     */
    private val searchViewModel: SearchViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SearchViewModel::class.java)
    }

    private var searchProductsAdapter: SearchProductsAdapter? = null
    /**
     * Created on first access with requireActivity(), so it must not be read while the fragment is
     * detached.
     */
    override val adapter: SearchProductsAdapter
        get() {
            if (searchProductsAdapter == null) {
                searchProductsAdapter = SearchProductsAdapter(requireActivity(), this)
            }
            return searchProductsAdapter!!
        }

    /**
     * Searches only while searchIsActive is true, which is first set after onActivityCreated
     * creates searchProductsRunnable. This keeps inputs replayed by setObservers in onViewCreated
     * from scheduling on an uninitialized runnable.
     */
    private val performSearch = Consumer<String> { searchText ->
        if (noResultsView) {
            return@Consumer
        }
        if (searchText.isEmpty()) {
            if (searchIsActive && !isSearchResultsCleared) {
                clearSearchResults()
            }
        } else {
            isSearchResultsCleared = false
            if (searchIsActive) {
                performSearch(searchText)
            }
        }
    }

    private val pageIsActiveObserver = Observer<Boolean?> { isActive ->
        Timber.d("pageIsActive: %b", isActive)

        val searchInput = searchViewModel.searchInput.value ?: ""

        // Example: "shoes" is typed here and the page is left, so lastActiveSearch becomes
        // "shoes". On return with "shoes" no search runs. With "boots" the search runs again.
        if (true == isActive) {
            if ((lastActiveSearch.isEmpty()) || lastActiveSearch != searchInput) {
                // Captured before the flag is set so the view tracking and begin event fire only
                // on an inactive-to-active change.
                val wasActive = searchIsActive
                searchIsActive = true
                performSearch.accept(searchInput)
                if (!wasActive) {
                    ViewTracking.setCurrentView(trackingName)
                    if (requireActivity() is HomeActivity) {
                        EventTrackingManager.startLtkSearch((activity as HomeActivity).searchViewDepth)
                    }
                    Eventing.logEventAction("/ltk-keyword-search/begin")
                }
            }
            // The page stays active also when the repeat search above is skipped.
            searchIsActive = true
        } else {
            // The input is stored only when leaving an active state, so repeated inactive
            // notifications keep the first value.
            if (searchIsActive) {
                lastActiveSearch = searchInput
            }
            searchIsActive = false
        }
    }

    private val searchInputObserver = Observer<String?> { searchInput ->
        Timber.d("received search input: '%s'", searchInput)
        if (searchInput != null) {
            // The query is stored on the adapter before searching because searchProducts reads
            // adapter.searchQuery, not the view model.
            adapter.searchQuery = searchInput
            adapter.updateRecentlyViewedProducts(searchInput)
            performSearch.accept(searchInput)
        }
    }

    private val searchSubmittedObserver = Observer<String?> { searchInput ->
        Timber.d("submitted, term: %s, %d", searchInput, SystemClock.elapsedRealtime())
        // A LiveData hands its current value to a newly added observer, so an earlier submit would
        // otherwise be replayed right after the view is created.
        if (SystemClock.elapsedRealtime() - viewCreated < 1000) {
            Timber.d("submitted, ignore stale submit of %s", searchInput)
            return@Observer
        }
        if (noResultsView) {
            Timber.d("submitted: no results: '%s'", searchInput)
            return@Observer
        }
        if (!searchIsActive) {
            return@Observer
        }
        if (searchInput != null && searchInput.isNotEmpty()) {
            // The term is saved as recent only if it is not already in the list, so repeated
            // submits add no duplicates.
            if (!adapter.isRecentlyViewed(searchInput)) {
                addRecentlyViewedProduct(searchInput)
            }
            EventTrackingManager.selectSearchTerm(searchInput)
            searchResults(searchInput)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Built here rather than in onViewCreated, but before the active observer, so the runnable
        // exists before searchIsActive can become true.
        searchProductsRunnable = SearchProductsRunnable(this, Handler(Looper.getMainLooper()))
        searchActiveLiveData.observe(viewLifecycleOwner, pageIsActiveObserver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SearchProductsFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Stamped before the observers are registered, so the 1000 ms stale-submit window covers
        // their first deliveries.
        viewCreated = SystemClock.elapsedRealtime()
        super.onViewCreated(view, savedInstanceState)
        FS.addClass(view, "SearchProductsScreen") //Fullstory - added tag
        FS.unmask(view) //Fullstory - explicitly unmask
        ConfigSettings.shuffleSuggestedKeywords()
        // Must run before setObservers so noResultsView is known when replayed input reaches
        // performSearch.
        handleArguments()
        if (noResultsView) {
            listBinding.noResults.visibility = View.VISIBLE
            listBinding.shadowView.visibility = View.GONE
        }
        setObservers()

        // The keyboard counts as shown when the reported height is over 50dp; a drag of the list
        // hides it only then.
        listBinding.sizeNotifierFrameLayout.setDelegate { keyboardHeight: Int, isWidthLarger: Boolean -> isKeyboardShown = (keyboardHeight > AndroidUtilities.dp(50f, view.context)) }
        view.isFocusableInTouchMode = true
        addOnScrollListener()
    }

    /**
     * Retrieves arguments sent with bundle
     */
    private fun handleArguments() {
        if (arguments != null) {
            if (requireArguments().containsKey(ARG_NO_RESULTS)) {
                noResultsView = requireArguments().getBoolean(ARG_NO_RESULTS)
            }
        }
    }

    private var wasSearchResultsScrolled = false

    override fun onRecyclerViewScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onRecyclerViewScrollStateChanged(recyclerView, newState)

        when (newState) {
            RecyclerView.SCROLL_STATE_DRAGGING -> {
                if (isKeyboardShown) {
                    UIUtilities.hideSoftInputForView(requireContext())
                }
            }
            RecyclerView.SCROLL_STATE_IDLE -> {
                // Logs the scroll event once per result set; the flag is cleared when new
                // successful results arrive.
                if (wasSearchResultsScrolled.not()) {
                    wasSearchResultsScrolled = true
                    Eventing.logEventAction("/ltk-keyword-search/scroll")
                }
            }
        }
    }

    /**
     * Handles clicks on search term rows.
     */
    override fun onAdapterItemClick(position: Int) {
        super.onAdapterItemClick(position)
        val viewType = adapter.getItemViewType(position)
        if (isSearchTermViewType(viewType)) {
            val searchTerm = adapter.getProductByPosition(position)
            // The no-results variant does not write the term back into the search view, but it
            // still records and posts it.
            if (this::searchViewDelegate.isInitialized && !noResultsView) {

                Timber.d("SearchTermBackStack: setQuery($searchTerm, false")
                searchViewDelegate.setSearchTerm(searchTerm)
            }
            // A term not yet in the recent list counts as a suggested pick and is added; otherwise
            // it counts as a recent-search pick.
            if (!adapter.isRecentlyViewed(searchTerm)) {
                addRecentlyViewedProduct(searchTerm)
                EventTrackingManager.selectSuggestedSearchTerm(searchTerm)
            } else {
                EventTrackingManager.selectRecentlySearched(searchTerm)
            }
            //Hide keyboard
            UIUtilities.hideSoftInputForView(requireContext())
            Timber.d("SearchTermBackStack: in onAdapterItemClick")
            searchResults(searchTerm)
        }
    }

    // View types 2 and 3 are the search term rows
    private fun isSearchTermViewType(viewType: Int) = viewType == 2 || viewType == 3

    private fun searchResults(searchText: String) {
        MainBus.sBus.post(ProductSearchSelected(searchText))
    }

    private fun addRecentlyViewedProduct(searchTerm: String) {
        searchProductsViewModel.addRecentlyViewedProducts(RecentlyViewedProduct(searchTerm))
    }

    override fun removeRecentlyViewedProduct(searchTerm: String, position: Int) {
        searchProductsViewModel.removeRecentlyViewedProducts(searchTerm)
        // Reruns the prefix search for the current input so the suggestion list reflects the
        // removal.
        performSearch()

        // The adapter's recent-list index is one less than the adapter position. A true result
        // triggers a full refresh, otherwise only the single row is notified.
        if (adapter.removeRecentlyViewedProduct(position - 1)) {
            adapter.notifyDataSetChanged()
        } else {
            try {
                adapter.notifyItemRemoved(position)
            } catch (e: IndexOutOfBoundsException) {
            } catch (e: IllegalStateException) {
            }
        }
    }

    private fun setObservers() {
        searchViewModel.searchInput.observe(viewOrLifeCycleOwner, searchInputObserver)
        searchViewModel.searchSubmitted.observe(viewOrLifeCycleOwner, searchSubmittedObserver)

        // SUCCESS with products fills the list, SUCCESS with null or empty data shows no results,
        // ERROR shows no results, and any other status leaves the list unchanged.
        searchProductsViewModel.resultSearchPrefixes.observe(viewOrLifeCycleOwner, Observer { response ->
            if (response?.status == ApiResponse.Status.SUCCESS) {
                wasSearchResultsScrolled = false

                val products = response.data
                if (!products.isNullOrEmpty()) {
                    adapter.updateProducts(products)
                } else {
                    adapter.showNoResults()
                }
            } else if (response.status == ApiResponse.Status.ERROR) {
                adapter.showNoResults()
            }

        })

        searchProductsViewModel.recentlyViewedProducts.observe(viewOrLifeCycleOwner, Observer { searchProducts ->
            adapter.setFullSetRecentlyViewedProducts(searchProducts)
            adapter.updateRecentlyViewedProducts(searchViewModel.searchInput.value ?: "")
        })
    }

    private fun performSearch() {
        performSearch(searchViewModel.searchInput.value)
    }

    /**
     * @param query Search term
     */
    private fun performSearch(query: String?) {
        // Null, empty or offline queries neither start loading nor schedule a run.
        if (null != query && query.isNotEmpty() && NetworkUtilities.isOnlineOrToast) {
            adapter.startLoading()
            searchProductsRunnable.scheduleNextRun() //Schedules prefix search
        }
    }

    /**
     * Runs a prefix search for the current search query.
     */
    fun searchProducts() {
        // Reads the query last stored by searchInputObserver; results return through the
        // resultSearchPrefixes observer set in setObservers.
        val searchQuery = adapter.searchQuery
        if (searchQuery.isNotEmpty()) {
            //Added metric
            EventTrackingManager.searchLtks(searchQuery)
            searchProductsViewModel.searchPrefixes(searchQuery)
        }
    }

    private fun clearSearchResults() {
        Eventing.logEventAction("/ltk-keyword-search/clear")
        // Stopping the runnable keeps a pending prefix search from refilling the list after it is
        // cleared.
        searchProductsRunnable.stop()
        isSearchResultsCleared = true
        adapter.clearSearchResults()
    }

    companion object {
        const val ARG_NO_RESULTS = "ARG_NO_RESULTS"
        const val TRACKING_NAME = "product-search"
        const val MAX_RECENTLY_VIEWED = 6
        /**
         * The flag travels in the arguments Bundle so handleArguments can read it back when the
         * view is created.
         */
        fun newInstance(noResults: Boolean): SearchProductsFragment {
            val args = Bundle()
            args.putBoolean(ARG_NO_RESULTS, noResults)
            val fragment = SearchProductsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
