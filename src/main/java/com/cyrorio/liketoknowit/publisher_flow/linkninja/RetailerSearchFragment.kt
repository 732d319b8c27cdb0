/*
 * Shows a scrollable list of retailers that the user can narrow by typing into a search view.
 * onCreateView inflates the binding. onViewCreated then sets up the toolbar, creates the adapter,
 * configures the RecyclerView, and obtains a request delegate that is wired to that adapter and
 * fetches the first data. Search text changes and cancel clicks send new searches through the same
 * delegate, always sorted by date. The fragment passes itself to the delegate as its
 * LoadingDelegate, so the delegate can show and hide the host activity's spinner.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.customcontrols.customsearch.SearchViewEventType
import com.cyrorio.liketoknowit.customcontrols.customsearch.SearchViewType
import com.cyrorio.liketoknowit.databinding.RetailerSearchFragmentBinding
import com.cyrorio.liketoknowit.enums.SearchPublisherSortBy
import com.cyrorio.liketoknowit.linearlayout.NpaLinearLayoutManager
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.FilterRetailersDataRequestImpl
import com.cyrorio.liketoknowit.publisher_flow.addproducts.delegates.LoadingDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.filterretailers.FilterRetailersAdapter

class RetailerSearchFragment : BaseFragment(), LoadingDelegate {
    private lateinit var filterDataRequestDelegate: FilterRetailersDataRequestImpl
    private lateinit var binding: RetailerSearchFragmentBinding
    /**
     * Stays null, so layoutResourceId returns null and the view comes from the binding in
     * onCreateView.
     */
    override var layoutResourceId: Int? = null

    override val trackingName: String
        get() = "retailer-search-fragment"

    /**
     * Built in onViewCreated for each new view, since the adapter holds the view it was created
     * with; touching it before onViewCreated would crash.
     */
    private lateinit var filterRetailersAdapter: FilterRetailersAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = RetailerSearchFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tags the root view for FullStory session capture and unmasks it so its contents are
        // recorded.
        FS.addClass(view, "RetailerSearchScreen")
        FS.unmask(view)

        initToolbar()


        // set up adapter
        filterRetailersAdapter = FilterRetailersAdapter(requireContext(), view, trackingName)
        binding.run {
            filterRecyclerView.adapter = filterRetailersAdapter
        }

        setFilterViews()


        // This must come after the adapter is created, because getFilterDataRequestDelegate
        // assigns the current adapter to the delegate.
        filterDataRequestDelegate = getFilterDataRequestDelegate()
        filterDataRequestDelegate.fetch()

        // set up clicklisteners and search
        binding.linkNinjaSearchView.setSearchType(SearchViewType.LINK_NINJA)
        // Each change to the search text starts a new search.
        binding.linkNinjaSearchView.setOnSearchChanged {
            filterDataRequestDelegate.search(it, SearchPublisherSortBy.DATE)
        }

        binding.linkNinjaSearchView.setOnEvent {
            when (it) {
                SearchViewEventType.CANCEL_CLICK_EVENT -> {
                    // Cancelling sends a search with empty text, so the list no longer reflects
                    // the old query.
                    filterDataRequestDelegate.search("", SearchPublisherSortBy.DATE)
                }
                else -> {}
            }
        }

        binding.linkNinjaSearchView.setPlaceholder(getString(R.string.search_by_brand_name))
    }

    override fun initToolbar() {
        with (binding.toolbarInclude.toolbar) {
            toolbarTitleField?.text = getString(R.string.product_links)
            setNavigationIcon(R.drawable.ic_main_nav_back_arrow_vector)
            setNavigationOnClickListener {
                Backstack.onAppBack()
            }
        }
    }
    private fun getFilterDataRequestDelegate(): FilterRetailersDataRequestImpl {
        // The delegate is built once per fragment instance and reused if the view is recreated.
        // Its lifecycle scope and tracking page are fixed at that first creation.
        if (!this::filterDataRequestDelegate.isInitialized) {
            filterDataRequestDelegate = FilterRetailersDataRequestImpl(viewOrLifeCycleOwner.lifecycleScope, this)
            filterDataRequestDelegate.trackingPage = "all-products-filter"
        }
        // This runs on every call, so a recreated view's new adapter replaces the old one as the
        // target for results.
        filterDataRequestDelegate.dataRequestAdapter = filterRetailersAdapter

        return filterDataRequestDelegate
    }
    private fun setFilterViews() {
        setFilterRecyclerView()
    }

    private fun setFilterRecyclerView() {
        // The list is laid out vertically, with a divider between rows.
        binding.filterRecyclerView.apply {
            layoutManager = NpaLinearLayoutManager(this@RetailerSearchFragment.context)
            addItemDecoration(DividerItemDecoration(this@RetailerSearchFragment.context, RecyclerView.VERTICAL))
        }
    }

    /**
     * The as? cast gives null when the host is not a BaseActivity or the fragment is detached, and
     * in that case the call is skipped.
     */
    override fun showLoadingSpinner() {
        (activity as? BaseActivity)?.showLoading()
    }

    override fun hideLoadingSpinner() {
        (activity as? BaseActivity)?.hideLoading()
    }

    override fun onRefreshingStateChanged(isRefreshing: Boolean) {}

    fun hideLoader() {
        hideLoading()
    }
    companion object {

        fun newInstance(): RetailerSearchFragment {
            return RetailerSearchFragment()
        }
    }
}
