/*
 * Shows a list of wish collections for the user to add one product to, with a "create new" row
 * that posts a creation event on MainBus. The product id, URL and already-taken collection ids
 * come from the arguments bundle; they are read once by getFragmentArguments and feed both the
 * adapter and the view model. The view model's result LiveData drives the adapter and the refresh
 * indicator. A scroll listener requests further pages through the view model using a cursor built
 * by DataRequest, and pull-to-refresh clears a sync time before fetching again.
 */
package com.cyrorio.liketoknowit.wishcollection.addtowishcollection

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.api.SyncHelper
import com.cyrorio.liketoknowit.app.AbstractListFragment
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.productcard.RemoveProductCardCarouselEvent
import com.cyrorio.liketoknowit.utilities.ListenerWithSlopDetection
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.wishcollection.WishCollectionAdapter
import com.cyrorio.liketoknowit.wishcollection.api.DataRequest
import com.cyrorio.liketoknowit.wishcollection.busevents.CreateNewWishCollectionEvent
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.model.WishCollectionPlusMore
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AddToWishCollectionFragment: AbstractListFragment<AddToWishCollectionAdapter>(), LifeCycleDelegate, KoinComponent {
    companion object {
        const val PRODUCT_KEY = "PRODUCT_KEY"
        const val PRODUCT_URL_KEY = "PRODUCT_URL_KEY"
        const val TAKEN_WISH_COLLECTIONS_KEY = "TAKEN_WISH_COLLECTIONS_KEY"
        const val TRACKING_NAME = "/page/wish-add-to-collection"

        /**
         * Packs the three values into the arguments bundle; getFragmentArguments later reads each
         * one back with a fallback, so a missing key never fails.
         */
        internal fun newInstance(productId: String, productUrl: String, wishCollectionIds: Array<String>): AddToWishCollectionFragment {
            val args = Bundle()
            args.putString(PRODUCT_KEY, productId)
            args.putString(PRODUCT_URL_KEY, productUrl)
            args.putStringArray(TAKEN_WISH_COLLECTIONS_KEY, wishCollectionIds)
            val fragment = AddToWishCollectionFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // AbstractListFragment
    override val trackingName = TRACKING_NAME
    /**
     * Kept on the fragment instance, so when only the view is destroyed and recreated, no new
     * fetch is made unless state was saved and restored.
     */
    private var isInstantiated = false

    private val addToWishCollectionViewModel: AddToWishCollectionViewModel by inject()

    private lateinit var mProductId: String
    private lateinit var mProductUrl: String
    private lateinit var mTakenWishCollections: Array<String>
    private var mScrollListener: ListenerWithSlopDetection<AddToWishCollectionAdapter>? = null
    /**
     * Time of the last accepted create tap, in SystemClock.elapsedRealtime milliseconds; it is
     * updated only when a tap passes the 500 ms check.
     */
    private var mCreateNewClicked : Long = 0

    override fun getLifeCycleFragment(): AddToWishCollectionFragment = this
    override fun getLifeCycleOwner(): AddToWishCollectionFragment = this

    /**
     * Fragment.getViewLifecycleOwner throws while no view exists, so the fragment itself is
     * returned in that case.
     */
    override fun getViewLifeCycleOwner(): LifecycleOwner = if(view == null) this else viewLifecycleOwner
    override fun getLifeCycleActivity(): FragmentActivity = activity as FragmentActivity

    private lateinit var addToWishCollectionAdapter: AddToWishCollectionAdapter

    /**
     * Arguments are read first so that mTakenWishCollections is initialized whether adapter or
     * onViewCreated is reached first.
     */
    override val adapter: AddToWishCollectionAdapter by lazy {
        getFragmentArguments()
        if (!::addToWishCollectionAdapter.isInitialized) {
            addToWishCollectionAdapter = AddToWishCollectionAdapter(this, requireContext(), mTakenWishCollections)
        }
        addToWishCollectionAdapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.list_with_pull_to_refresh_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initToolbar()

        // Has no effect after the first call, because getFragmentArguments checks whether
        // mProductId is already initialized.
        getFragmentArguments()

        addOnScrollListener()

        view.findViewById<TextView>(R.id.create_new).visibility = View.VISIBLE
        view.findViewById<View>(R.id.top_separator).visibility = View.VISIBLE
        view.findViewById<View>(R.id.boundary_line).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.create_new).setOnClickListener {
            callCreateWishCollection()
        }

        // The spinner stays on until the result observer receives data and turns it off.
        onRefreshingStateChanged(true)

        addToWishCollectionViewModel.wishingForProductId = mProductId

        addObservers()

        // Also fetches after a restore from saved state; otherwise a recreated view reuses the
        // adapter and the last LiveData value.
        if (savedInstanceState != null || !isInstantiated) {
            fetchAllWishCollections()
        }

        isInstantiated = true
    }

    override fun initToolbar() {
        (view?.findViewById<View>(R.id.global_search_toolbar))?.visibility = View.GONE
        (view?.findViewById<View>(R.id.toolbar))?.visibility = View.VISIBLE
        setToolbarTitle(resources.getString(R.string.add_to_collection))

        val icon = UIUtilities.getColoredDrawable(R.drawable.ic_arrow_back_vector, requireContext(), R.color.black)
        toolbar?.navigationIcon = icon
        toolbar?.setNavigationOnClickListener {
            when {
                // Up navigation goes through BaseActivity when possible, otherwise through plain
                // back handling.
                activity is BaseActivity -> (activity as BaseActivity).onUpPressed()
                else -> activity?.onBackPressed()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ViewTracking.setCurrentView(trackingName)
        // onActivityCreated runs after onViewCreated, so mProductId has already been set here.
        AmplitudeTrackingManager.addToCollection(mProductId)
    }

    private fun addObservers() {
        // Bound to the view lifecycle, so each onViewCreated adds one observer and the previous
        // view's observer is removed.
        addToWishCollectionViewModel.result.observe(this.viewLifecycleOwner, Observer { result ->
            val wishCollections = if (result.isSuccessful) result.data as List<*>? else null

            // A failed or empty result prompts creation only when nothing is listed yet; for
            // example, an empty next page leaves the existing items in place.
            if (wishCollections.isNullOrEmpty()) {
                if (adapter.wishCollections.isEmpty()) {
                    callCreateWishCollection()
                }
            } else {
                // Drops any list items that are not WishCollectionPlusMore before updating the
                // adapter.
                adapter.update(wishCollections.filterIsInstance<WishCollectionPlusMore>())
            }

            onRefreshingStateChanged(false)

            // With nothing to show, for example after a failure, the loading footer is turned off
            // so it does not spin forever.
            if (adapter.wishCollections.isEmpty()) {
                adapter.stopLoading()
            }
        })
    }

    private fun callCreateWishCollection() {
        // Ignore subsequent taps within 500 ms.
        if (SystemClock.elapsedRealtime() - mCreateNewClicked < 500) {
            return
        }
        mCreateNewClicked = SystemClock.elapsedRealtime()

        // The event receives a separate mutable list of taken ids and the accepted tap time.
        val createNewWishCollectionEvent = CreateNewWishCollectionEvent(
                mProductId,
                mProductUrl,
                mTakenWishCollections.toMutableList(),
                mCreateNewClicked,
                false
        )
        MainBus.sBus.post(createNewWishCollectionEvent)
    }

    /**
     * Calls without an argument (first load and refresh) use the default cursor; paging passes the
     * cursor from DataRequest.
     */
    private fun fetchAllWishCollections(cursor: String = "") {
        addToWishCollectionViewModel.fetchAllWishCollections(cursor, isRefreshing)
    }

    override fun addOnScrollListener() {
        // Removes the old listener first, so repeated calls do not stack several paging listeners.
        recyclerView?.clearOnScrollListeners()
        createNewScrollListener()
    }

    private fun createNewScrollListener() {
        // A listener is created only when a context, the RecyclerView and its layout manager are
        // all present; otherwise no paging occurs.
        context?.let { ctx ->
            recyclerView?.let { rv ->
                rv.layoutManager?.let { layoutManager ->
                    mScrollListener = object : ListenerWithSlopDetection<AddToWishCollectionAdapter>(layoutManager, adapter, ctx) {
                        override fun onScrolled() {
                            MainBus.sBus.post(RemoveProductCardCarouselEvent())
                        }

                        // Shows the loading footer, then builds the cursor from the view model's
                        // next-page data and the adapter's record count.
                        override fun onFetchMoreData() {
                            adapter.startLoading()
                            val cursor = DataRequest.isThereMoreData(
                                    addToWishCollectionViewModel.getNextPageWishCollections(),
                                    adapter.recordCount)
                            fetchAllWishCollections(cursor)
                        }

                        // Paging stops as soon as the view model reports no more data.
                        override fun shouldFetchMoreData(): Boolean {
                            return addToWishCollectionViewModel.isThereMoreData()
                        }
                    }

                    mScrollListener?.let { recyclerView?.addOnScrollListener(it) }
                }
            }
        }
    }

    override fun requestDataRefresh() {
        // Returns early while a refresh is running, so repeated pulls do not start parallel
        // fetches.
        if (isRefreshing) {
            return
        }

        super.requestDataRefresh()

        SyncHelper.clearSyncTime(4)
        fetchAllWishCollections()
    }

    override fun onRefreshingStateChanged(isRefreshing: Boolean) {
        // The flag is set through a posted runnable on a view, so it changes on the main thread;
        // without a view, only the base class is told.
        view?.findViewById<View>(R.id.boundary_line)?.post { adapter.isLoading = isRefreshing }

        super.onRefreshingStateChanged(isRefreshing)
    }

    private fun getFragmentArguments() {
        if (!::mProductId.isInitialized) {
            // Missing arguments become an empty string or an empty array rather than null.
            mProductId = arguments?.getString(PRODUCT_KEY) ?: ""
            mProductUrl = arguments?.getString(PRODUCT_URL_KEY) ?: ""
            mTakenWishCollections = arguments?.getStringArray(TAKEN_WISH_COLLECTIONS_KEY) ?: emptyArray()
        }
    }

    override fun onDestroyView() {
        // Drops the listener, which holds the layout manager and adapter, once the view is gone.
        mScrollListener = null

        super.onDestroyView()
    }
}
