/*
 * Shows a publisher's product earnings: summary totals for clicks, items sold and commission above
 * a list of products. onViewCreated reads the profile argument, builds the list and its scroll
 * listener, registers observers, sets up the toolbar, switches the adapter into loading and then
 * calls fetchData. fetchData asks two injected view models for the same window:
 * PerformanceViewModel for the summary and PerformanceProductViewModel for the product list. Their
 * LiveData results are shown by the observers in setObservers, and the product result also ends
 * the loading state. Pull-to-refresh runs fetchData again, and showProductDetailsFragment looks up
 * a product's favorite record before opening a bottom sheet.
 */
package com.cyrorio.liketoknowit.publisher_flow.performance

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import applicationstorage.ApplicationStorage

import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.databinding.PubDualFragmentPerformanceProductsLayoutBinding
import com.cyrorio.liketoknowit.discover.LtksFragment
import com.cyrorio.liketoknowit.gridlayout.NpaGridLayoutManager
import com.cyrorio.liketoknowit.publisher_flow.PublisherFlowRepository
import com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.ProductDetailsBottomSheet
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.advertisers.AdvertiserInfo
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseProduct
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherFavoritesList
import com.cyrorio.liketoknowit.publisher_flow.api.response.Favorite
import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile
import com.cyrorio.liketoknowit.publisher_flow.performance.delegates.ProductDetailsDelegate
import com.cyrorio.liketoknowit.utilities.ListenerWithSlopDetection
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.widgets.GridItemDecoration
import com.cyrorio.liketoknowit.widgets.PullToRefreshDrawable
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.koin.android.ext.android.inject

/**
 * ProductDetailsDelegate is met by showProductDetailsFragment, and the fragment passes itself to
 * fetchProducts as that delegate; the DialogDismissedDelegate callback is left empty.
 */
class PerformanceProductViewerFragment : LtksFragment<PerformanceProductAdapter>(), DialogDismissedDelegate, ProductDetailsDelegate {


    private val mPerformanceViewModel: PerformanceViewModel by inject()
    private val mPerformanceProductViewModel: PerformanceProductViewModel by inject()
    private val publisherFlowRepository: PublisherFlowRepository by inject()
    var mProfile: PublisherProfile? = null
    /**
     * Lazy because requireContext only works once the fragment is attached; the adapter property
     * below returns this same instance, so the base class and this file share one adapter.
     */
    private val mPerformanceProductAdapter: PerformanceProductAdapter by lazy { PerformanceProductAdapter(requireContext()) }
    /**
     * Kept in a field so onDestroyView can drop it.
     */
    private var mScrollListener: ListenerWithSlopDetection<PerformanceProductAdapter>? = null

    override val layoutResourceId: Int = R.layout.pub_dual__fragment_performance_products_layout
    override val adapter: PerformanceProductAdapter
        get() = mPerformanceProductAdapter

    override val trackingName: String
        get() = TRACKING_NAME

    /**
     * The base binding is cast on every access, so this is only usable after onCreateView has
     * assigned binding.
     */
    val listBinding: PubDualFragmentPerformanceProductsLayoutBinding
        get() = binding as PubDualFragmentPerformanceProductsLayoutBinding

    private val applicationStorage: ApplicationStorage by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PubDualFragmentPerformanceProductsLayoutBinding.inflate(inflater, container, false)
        // currentWindowMetrics exists only from API 30 (R), so on older versions the root keeps
        // the layout's own margins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowManager = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val notchOffset =
                windowManager.currentWindowMetrics.windowInsets.displayCutout?.safeInsetTop
            // A cutout inset is divided by 4 to give the top margin. For example, a 96px safe
            // inset gives a 24px margin. Without a cutout there is nothing to make room for, so it
            // is zero.
            val offset = notchOffset?.div(4) ?: 0
            val param = FrameLayout.LayoutParams(binding!!.root.layoutParams)
            param.topMargin = offset
            binding!!.root.layoutParams = param
        }
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FS.addClass(view, "PerformanceProductViewerScreen")
        FS.unmask(view)

        // Order matters: createNewScrollListener needs the layout manager set in setRecyclerView
        // and adds no listener without it, and the observers are registered before fetchData so no
        // result is missed.
        handleArguments()
        setRecyclerView()
        addOnScrollListener()
        setObservers()
        initToolbar()
        // Marks the adapter as loading before the first request; the productStatLiveData observer
        // stops it when a non-null result arrives.
        onRefreshingStateChanged(true)
        fetchData()
    }

    override fun initToolbar() {
        listBinding.toolbarInclude.apply {
            toolbarTitleField.text = getString(R.string.ltk_product_earnings)
            setSubtitle(toolbar)
            toolbar.setNavigationIcon(R.drawable.ic_main_nav_back_arrow_vector)
            toolbar.setNavigationOnClickListener { Backstack.onAppBack() }
        }
    }

    private fun setSubtitle(toolbar: Toolbar) {
        listBinding.toolbarInclude.apply {
            toolbarSubtitleField.text = getString(R.string.ltk_confidential_information)
            toolbarSubtitleField.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.runway_base_grey_500
                )
            )
            toolbarSubtitleField.visibility = View.VISIBLE
        }
    }

    private fun handleArguments() {
        arguments?.let {
            // A missing value or one of another type leaves mProfile null, because of the safe
            // cast.
            mProfile = it.getSerializable(ARG_PROFILE) as? PublisherProfile
            // Navigation is tracked only when the fragment was given arguments, as both
            // newInstance overloads do.
            trackNavigation("pushed-to")
        }
    }

    private fun fetchData() {
        // Both bounds start from the start of today in the default zone, shown in UTC without
        // changing the instant, so the summary covers today D back to D minus 7, ending at the
        // start of D plus 1, which is eight days.
        val startDate = DateTime().withTimeAtStartOfDay().toDateTime(DateTimeZone.UTC).minusDays(7)
        val endDate = DateTime().withTimeAtStartOfDay().toDateTime(DateTimeZone.UTC).plusDays(1)
        // The product list is given today's start as its last day; fetchProducts adds the day
        // itself, so the list covers the same days as the summary window above, today included.
        val productsEnd = DateTime().withTimeAtStartOfDay().toDateTime(DateTimeZone.UTC)
        // viewOrLifeCycleOwner comes from the base class; the summary request runs in its
        // lifecycleScope, and the product request receives the owner itself.
        val lifeCycleDelegate = viewOrLifeCycleOwner
        mPerformanceViewModel.getProductsSummary(
            startDate.millis,
            endDate.millis,
            lifeCycleDelegate.lifecycleScope
        )
        mPerformanceProductViewModel.fetchProducts(
            startDate,
            productsEnd,
            viewOrLifeCycleOwner,
            this
        )
    }


    companion object {
        private const val ARG_PROFILE = "ARG_PROFILE"
        const val TRACKING_NAME = "product-performance"

        /**
         * The profile is read from this bundle in handleArguments, under ARG_PROFILE.
         */
        fun newInstance(arguments: Bundle): PerformanceProductViewerFragment {
            val fragment = PerformanceProductViewerFragment()
            fragment.arguments = arguments
            return fragment
        }

        /**
         * Serializes the profile under ARG_PROFILE; when no profile is given, an empty
         * PublisherProfile is stored instead.
         */
        fun newInstance(profile: PublisherProfile? = PublisherProfile(), viewOrLifeCycleOwner: LifeCycleDelegate): PerformanceProductViewerFragment {
            val bundle = Bundle()
            bundle.putSerializable(ARG_PROFILE, profile)
            return newInstance(bundle)
        }
    }

    override fun showProductDetailsFragment(item: ApiResponseProduct) {
        // Products whose advertiser AdvertiserInfo reports as Amazon open nothing.
        if (!AdvertiserInfo.isAmazon(item.advertiser)) {
            val coroutineScope = viewOrLifeCycleOwner.lifecycleScope
            var productId = item.id
            // The id is given a ":2" suffix once; for example "123" becomes "123:2", while "123:2"
            // is left as it is.
            productId += if (productId.endsWith(":2")) "" else ":2"
            val data = publisherFlowRepository.fetchFavorites(listOf(productId), lifeCycleScope = coroutineScope)
            // When fetchFavorites returns no LiveData, the tap has no visible effect.
            if (data != null) {
                // Every emission of the favorites LiveData shows a bottom sheet; a failed
                // response, missing data or an empty favorites list all fall back to a blank
                // Favorite, so the sheet still opens with the product.
                data.observe(viewOrLifeCycleOwner) { response: ApiResponse<ApiResponsePublisherFavoritesList?>? ->
                    val favorite = if (response?.isSuccessful == true && response.data != null)
                        (response.data as ApiResponsePublisherFavoritesList).mFavorites.firstOrNull() ?: Favorite()
                    else
                        Favorite()
                    val productBottomSheet =
                        ProductDetailsBottomSheet.newInstance(this@PerformanceProductViewerFragment, favorite, item.copyToFavoriteProduct())
                    productBottomSheet.show(
                        requireActivity().supportFragmentManager,
                        getString(R.string.favorite_folders_product_view_bottom_sheet_tag)
                    )
                }
            }
        }
    }

    override fun dialogDismissed(fragment: Fragment?, finishActivity: Boolean) {}

    private fun setObservers() {
        // A null summary is ignored, so the previous totals stay on screen.
        mPerformanceViewModel.resultProductSummary.observe(viewOrLifeCycleOwner) {
            it?.run {
                productStatsUpdate(clicks, sales, localFormattedCommissionAmount)
            }
        }
        // Only a non-null emission ends loading, and the whole list is then redrawn.
        mPerformanceProductViewModel.productStatLiveData.observe(viewOrLifeCycleOwner) {
            it?.run {
                onRefreshingStateChanged(false)
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun productStatsUpdate(clicksIn: String?, salesIn: String?, commissions: String?) {
        //For debug
        var clicks = clicksIn.orEmpty()
        // With the debug flag on, the digits are appended to the text, not added to the number;
        // for example a clicks value of "10" becomes "102345".
        if (applicationStorage.debugConfig.injectAmazonIntoPerformance && PerformanceUtils.isNumeric(
                clicks
            )
        ) {
            clicks += "2345"
        }

        // Numeric clicks are parsed and reformatted; any other text, including an empty string
        // from a null input, is shown unchanged.
        listBinding.clicksAmount.text =
            if (PerformanceUtils.isNumeric(clicks)) PerformanceUtils.formatNumber(
                PerformanceUtils.parseNumber(clicks)
            ) else clicks

        //For debug

        var sales = salesIn.orEmpty()
        if (applicationStorage.debugConfig.injectAmazonIntoPerformance && PerformanceUtils.isNumeric(
                sales
            )
        ) {
            sales += "2345"
        }

        // Sales text always goes through formatSalesAmount, whether or not it is numeric.
        listBinding.itemsSoldAmount.text = PerformanceUtils.formatSalesAmount(sales)

        // A numeric commission is shown as the currency symbol followed by the text from
        // removeDollar; otherwise the raw value is shown, which may be null.
        listBinding.commissionAmount.text =
            if (PerformanceUtils.isNumeric(commissions.orEmpty())) {
                PerformanceUtils.getCurrencySymbol(commissions.orEmpty()) + PerformanceUtils.removeDollar(
                    commissions.orEmpty()
                )
            } else {
                commissions
            }
    }

    private fun setRecyclerView() {
        // Hands the list and refresh layout to the base class fields before its setup runs.
        recyclerView = listBinding.recyclerView
        pullRefreshLayout = listBinding.pullToRefreshLayout

        super.setupRecyclerView(listBinding.recyclerView)
        listBinding.recyclerView.adapter = adapter
        // A grid with one span, so items stack in a single column.
        listBinding.recyclerView.layoutManager = NpaGridLayoutManager(requireContext(), 1)

        // The predicate is true only for the last adapter position, so the decoration can treat
        // that item differently.
        listBinding.recyclerView.addItemDecoration(GridItemDecoration(false, 0, 0, 100, { it == adapter.itemCount - 1 }))


        if (context != null) {
            val drawable = PullToRefreshDrawable(requireContext(), listBinding.pullToRefreshLayout)
            listBinding.pullToRefreshLayout.setRefreshDrawable(drawable)
            // Pulling down goes through requestDataRefresh, which applies the online and
            // already-refreshing checks.
            listBinding.pullToRefreshLayout.setOnRefreshListener { requestDataRefresh() }
        }
    }

    override fun addOnScrollListener() {
        // Removes earlier listeners first, so calling this more than once does not stack them.
        listBinding.recyclerView.clearOnScrollListeners()
        createNewScrollListener()
    }

    private fun createNewScrollListener() {
        context?.let { context ->
            listBinding.recyclerView.layoutManager?.let { layoutManager ->
                mScrollListener = object : ListenerWithSlopDetection<PerformanceProductAdapter>(
                    layoutManager,
                    adapter,
                    context
                ) {
                    override fun onFetchMoreData() {
                        // shouldFetchMoreData below always returns false, so scrolling to the end
                        // never triggers fetchData.
                        if (shouldFetchMoreData()) {
                            fetchData()
                        }
                    }

                    override fun onScrolled() {
                        UIUtilities.hideSoftInputForView(context)
                    }

                    override fun shouldFetchMoreData(): Boolean {
                        return false
                    }

                    override fun onScrollStateChanged(
                        recyclerView: RecyclerView,
                        newState: Int
                    ) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // When the list cannot scroll further down, either at the bottom or
                        // because its content fits on screen, the motion transition is turned off;
                        // any downward room turns it back on.
                        if (!recyclerView.canScrollVertically(1)) {
                            listBinding.motionLayout.getTransition(R.id.performance_transition)
                                .setEnabled(false)

                        } else {
                            listBinding.motionLayout.getTransition(R.id.performance_transition)
                                .setEnabled(true)
                        }
                    }
                }
                listBinding.recyclerView.addOnScrollListener(mScrollListener!!)
            }
        }
    }

    override fun onRefreshingStateChanged(isRefreshing: Boolean) {
        if (isRefreshing) {
            adapter.startLoading()
        } else {
            adapter.stopLoading()
        }
        // call the super AFTER the adapter has been start/stopped loading
        super.onRefreshingStateChanged(isRefreshing)
    }

    override fun requestDataRefresh() {
        if (NetworkUtilities.isOnlineOrToast()) {
            // The request is dropped when isOnlineOrToast returns false or when a refresh is
            // already running, so overlapping fetches are not started from here.
            if (!isRefreshing) {
                super.requestDataRefresh()
                fetchData()
            }
        }
    }


    override fun onDestroyView() {
        // The listener holds the layout manager, adapter and context, so the reference is cleared
        // together with the view.
        mScrollListener = null
        super.onDestroyView()
    }
}
