/*
 * Shows a list of wish collections that the user can delete. When the activity is created, the
 * fragment sets up the toolbar, attaches a paging scroll listener and registers two observers. It
 * then requests the first page from AddToWishCollectionViewModel. Fetched pages flow into the
 * adapter. Later pages are requested with a cursor as the list scrolls. A successful delete result
 * removes the matching collection from both the adapter's list and the view model's cached list,
 * so those two mutable lists are the shared state the observers keep aligned.
 */
package com.cyrorio.liketoknowit.wishcollection.deletewishcollections

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.SyncHelper
import com.cyrorio.liketoknowit.app.AbstractListFragment
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.databinding.ListWithPullToRefreshFragmentBinding
import com.cyrorio.liketoknowit.utilities.ListenerWithSlopDetection
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.wishcollection.WishCollectionAdapter
import com.cyrorio.liketoknowit.wishcollection.WishCollectionViewModel
import com.cyrorio.liketoknowit.wishcollection.addtowishcollection.AddToWishCollectionViewModel
import com.cyrorio.liketoknowit.wishcollection.api.DataRequest
import com.cyrorio.liketoknowit.wishcollection.model.WishCollectionPlusMore
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DeleteWishCollectionsFragment :
    AbstractListFragment<DeleteWishCollectionsAdapter>(),
    KoinComponent {

    /**
     * Filled once by the lazy adapter below, and read back on every later access.
     */
    private lateinit var deleteWishCollectionsAdapter: DeleteWishCollectionsAdapter

    private val wishCollectionViewModel: WishCollectionViewModel by inject()
    private val addToWishCollectionViewModel: AddToWishCollectionViewModel by inject()
    override val trackingName = TRACKING_NAME
    /**
     * Held so that onDestroyView can drop it. RecyclerView keeps its own reference through
     * addOnScrollListener.
     */
    private var scrollListener: ListenerWithSlopDetection<DeleteWishCollectionsAdapter>? = null

    override val adapter: DeleteWishCollectionsAdapter by lazy {
        if (!::deleteWishCollectionsAdapter.isInitialized) {
            // requireContext() means the first access must come after the fragment is attached.
            deleteWishCollectionsAdapter = DeleteWishCollectionsAdapter(this, requireContext())
        }
        deleteWishCollectionsAdapter
    }

    override val layoutResourceId: Int? = R.layout.list_with_pull_to_refresh_fragment

    /**
     * Casts the base-class binding. This works only after onCreateView has set it to this binding
     * type; any other binding throws ClassCastException.
     */
    private val listBinding: ListWithPullToRefreshFragmentBinding
        get() = binding as ListWithPullToRefreshFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflated = ListWithPullToRefreshFragmentBinding.inflate(inflater, container, false)
        binding = inflated
        return inflated.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listBinding.apply {
            // Hides the shared layout's global search bar and separator and shows the plain
            // toolbar instead; the search source label is still set on the hidden view.
            topSeparator.visibility = View.GONE
            globalSearchToolbar.root.visibility = View.GONE
            toolbarInclude.root.visibility = View.VISIBLE
            globalSearchToolbar.globalSearchView.searchSource = "DeleteWishCollectionsFragment"
        }
    }

    override fun initToolbar() {
        setToolbarTitle(resources.getString(R.string.delete_wishlist_init_caps))
        toolbar?.setNavigationIcon(R.drawable.ic_main_nav_back_arrow_vector)
        toolbar?.setNavigationOnClickListener {
            Backstack.onAppBack()
        }
    }

    /**
     * The toolbar, scroll listener and observers are all set up before the first fetch is started.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initToolbar()
        addOnScrollListener()
        addObservers()
        ViewTracking.setCurrentView(trackingName)
        Eventing.logTrackingEvent(trackingName)
        fetchAllWishCollections()
    }

    private fun addObservers() {
        /** Fetch all WishCollections */
        addToWishCollectionViewModel.result.observe(viewOrLifeCycleOwner) { wishCollectionResult ->
            onRefreshingStateChanged(false)
            if (wishCollectionResult.isSuccessful) {
                // A null or empty page leaves the adapter's current items untouched.
                if (wishCollectionResult.data?.isNotEmpty() == true) {
                    adapter.update(wishCollectionResult.data)
                }
            }
            // The loading footer is stopped here only when the adapter holds no collections at
            // all.
            if (adapter.wishCollections.isEmpty()) {
                adapter.stopLoading()
            }
        }

        /** Delete WishCollection */
        wishCollectionViewModel.deleteWishCollectionResult.observe(viewOrLifeCycleOwner) {
            onRefreshingStateChanged(false)
            // On success the result data is the id of the deleted collection.
            if (it.isSuccessful && it.data != null) {
                val deletedId = it.data
                // A result of -1 means the id is not in the adapter's list, so no removal is
                // notified.
                val position = findAndRemove(deletedId, adapter.wishCollections)
                if (position != -1) {
                    try {
                        adapter.notifyItemRemoved(position)
                    } catch (e: IndexOutOfBoundsException) {
                        // Ignored; the next fetch updates the data.
                    } catch (e: IllegalStateException) {
                        // Ignored; the next fetch updates the data.
                    }
                }
                // Keeps the view model's cached list in step with the adapter; the returned index
                // is not needed here.
                findAndRemove(deletedId, addToWishCollectionViewModel.wishCollections)
            }
        }
    }

    /**
     * Removes the first collection whose id matches deleteId ignoring case and returns its former
     * index, or -1 if none matches. For example, ids [a, B, c] with deleteId "b" remove B and
     * return 1. Later duplicates stay in the list.
     */
    private fun findAndRemove(deleteId: String?, wishCollections: MutableList<WishCollectionPlusMore>): Int {
        val iter = wishCollections.iterator()
        var index = 0
        var targetItem = -1
        while (iter.hasNext()) {
            val wishCollection = iter.next()
            if (wishCollection.mWishCollection.id.equals(deleteId, true)) {
                targetItem = index
                break
            }
            index++
        }
        if (targetItem >= 0) {
            wishCollections.removeAt(targetItem)
            return targetItem
        }
        return -1
    }

    /**
     * The empty default cursor asks for the first page; the current refresh state is passed along
     * with it.
     */
    private fun fetchAllWishCollections(cursor: String = "") {
        addToWishCollectionViewModel.fetchAllWishCollections(cursor, isRefreshing())
    }

    override fun addOnScrollListener() {
        // Clearing first keeps repeated calls from stacking several paging listeners on the same
        // RecyclerView.
        recyclerView?.clearOnScrollListeners()
        createNewScrollListener()
    }

    private fun createNewScrollListener() {
        // No listener is attached if the context, RecyclerView or layout manager is missing at
        // this point.
        context?.also { ctx ->
            recyclerView?.also { rv ->
                rv.layoutManager?.also { lm ->
                    val scrollListener = object : ListenerWithSlopDetection<DeleteWishCollectionsAdapter>(lm, adapter, ctx) {
                        override fun onScrolled() {
                            // Any scroll hides the product card shown through ScreenNavigation.
                            ScreenNavigation.productCardXState.value
                                .hideProductCard()
                        }

                        override fun onFetchMoreData() {
                            // Shows the loading footer, then derives the next cursor from the view
                            // model's next page and the number of records already shown.
                            adapter.startLoading()
                            val nextCursor = DataRequest.isThereMoreData(
                                nextPage = addToWishCollectionViewModel.getNextPageWishCollections(),
                                showingRecords = adapter.recordCount
                            )
                            fetchAllWishCollections(nextCursor)
                        }

                        // Paging stops once the view model reports no further data.
                        override fun shouldFetchMoreData(): Boolean {
                            return addToWishCollectionViewModel.isThereMoreData()
                        }
                    }
                    this.scrollListener = scrollListener
                    recyclerView?.addOnScrollListener(scrollListener)
                }
            }
        }
    }

    override fun requestDataRefresh() {
        // A refresh proceeds only when the network check passes and no refresh is already running,
        // which avoids duplicate first-page fetches.
        if (NetworkUtilities.isOnlineOrToast() && !isRefreshing()) {
            super.requestDataRefresh()
            SyncHelper.clearSyncTime(4)
            // Restarts paging from the first page.
            fetchAllWishCollections()
        }
    }

    override fun onDestroyView() {
        // Drop the reference to the scroll listener.
        scrollListener = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Used both as the current view for ViewTracking and as the logged tracking event.
         */
        const val TRACKING_NAME = "/page/delete-collection"

        /**
         * Creates the fragment with an empty arguments bundle; the screen needs no parameters.
         */
        internal fun newInstance(): DeleteWishCollectionsFragment {
            val args = Bundle()
            val fragment = DeleteWishCollectionsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
