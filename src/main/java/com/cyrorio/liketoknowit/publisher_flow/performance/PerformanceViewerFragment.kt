/*
 * Shows a publisher's earnings screen: year-to-date earnings, product click, sale and commission
 * figures, LTK totals, and thumbnails for up to three recent LTKs and three products. On first
 * display onViewCreated reads the profile from the arguments and asks PerformanceViewModel to
 * fetch everything. When the same instance gets a new view with no saved state, it redraws from
 * fields cached by earlier results. Observers and flow collectors write each result into the
 * binding and also store it for that replay. Tapping the LTK or product summary opens a detail
 * fragment that receives the same profile.
 */
package com.cyrorio.liketoknowit.publisher_flow.performance

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.DisplayCutout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import applicationstorage.ApplicationStorage
import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.AccessLevel
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.databinding.PubDualFragmentPerformanceLayoutBinding
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseProduct
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk
import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import com.cyrorio.liketoknowit.widgets.RsGlideImageView
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PerformanceViewerFragment : BaseFragment(), KoinComponent {
    private val applicationStorage: ApplicationStorage by inject()
    private val performanceViewModel: PerformanceViewModel by inject()

    private lateinit var binding: PubDualFragmentPerformanceLayoutBinding

    /**
     * Filled from the arguments in handleArguments; stays null without them, in which case
     * getShopStats gets an empty id and the detail fragments get a default PublisherProfile().
     */
    var publisherProfile: PublisherProfile? = null


    /**
     * Latest lists from the observers, replayed by setFromSavedData; they start empty, so
     * replaying before any result loads no images.
     */
    private var ltksData: List<LtkDataLtk> = listOf()
    private var analyticsData: List<ApiResponseProduct> = listOf()

    private var mLayoutResourceId: Int = 0

    /**
     * Each stays null until an observer stores a value; setFromSavedData redraws a group only when
     * every value in that group is non-null.
     */
    private var totalData: String? = null
    private var currencyData: String? = null
    private var clicksData: String? = null
    private var salesData: String? = null
    private var commissionAmountData: String? = null

    /**
     * Lives on the fragment instance rather than the view, so it is still true when a retained
     * instance builds its view again.
     */
    private var isInstantiated: Boolean = false

    override val trackingName: String
        get() {
        return TRACKING_NAME
    }

    override val layoutResourceId: Int
        get() {
        return mLayoutResourceId
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = PubDualFragmentPerformanceLayoutBinding.inflate(inflater, container, false);

        // currentWindowMetrics needs API 30, so older devices keep the inflated layout params
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val wm = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val metrics = wm.currentWindowMetrics
            val insets = metrics.windowInsets
            val cutout: DisplayCutout? = insets.displayCutout
            // With a cutout the margin is a quarter of its safe top inset. Without one there is
            // nothing to make room for, so it is zero.
            val topMargin = if (cutout != null) {
                // For example, a safe inset of 120 px gives a 30 px margin; integer division drops
                // the remainder, so 122 px also gives 30.
                cutout.safeInsetTop / 4
            } else {
                0
            }
            // Copies the root's current params into FrameLayout params so only the top margin
            // changes.
            val layoutParams = FrameLayout.LayoutParams(binding.root.layoutParams)
            layoutParams.topMargin = topMargin
            binding.root.layoutParams = layoutParams
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FS.addClass(view, "PerformanceViewerScreen")
        FS.unmask(view)

        // Returning to an already created instance reuses the cached data instead of refetching
        val isNewlyNavigated = savedInstanceState == null && this.isInstantiated == true
        // Skipped on the cached path, so the profile is not read again and "pushed-to" is not
        // tracked a second time for this instance.
        if (!isNewlyNavigated) handleArguments()

        setObservers()
        initToolbar()
        setListeners()

        if (!isNewlyNavigated) {
            fetchData()
        } else {
            setFromSavedData()
        }
        // Set only after the choice above, so the first pass through always fetches.
        this.isInstantiated = true
    }

    private fun fetchData() {
        val lifecycleScope = viewOrLifeCycleOwner.lifecycleScope
        performanceViewModel.getPublisherYtdEarnings(lifecycleScope)
        performanceViewModel.getShopStats(publisherProfile?.id ?: "")

        // Both bounds start from the local start of today. Converting to UTC keeps that instant
        // but makes the day steps exact 24-hour spans. The window runs from seven days before it
        // to the next midnight, so it covers eight days including today.
        val begin = DateTime().withTimeAtStartOfDay().toDateTime(DateTimeZone.UTC).minusDays(7).millis
        val end = DateTime().withTimeAtStartOfDay().toDateTime(DateTimeZone.UTC).plusDays(1).millis

        performanceViewModel.getProductsSummary(begin, end, lifecycleScope)
        performanceViewModel.getRecentPublishedLtks(lifecycleScope)
        // Takes the same begin and end as getProductsSummary, so the product stats and product
        // images cover one range.
        performanceViewModel.getProductEarnings(begin, end, lifecycleScope)
    }

    private fun setListeners() {
        binding.ltksSummaryArea.setOnClickListener {
            showLtkFragment()
        }

        binding.productsSummaryArea.setOnClickListener {
            showProductFragment()
        }
    }

    private fun showLtkFragment() {
        // The detail fragment always gets a non-null profile, a default one when this screen has
        // none.
        KotlinExtensions.showComposableFragment(
            PerformanceLtkViewerFragment::class.java,
            onFragmentCreated = { fragment, _ ->
                (fragment as PerformanceLtkViewerFragment).profile = publisherProfile ?: PublisherProfile()
            },
        )
    }

    private fun showProductFragment() {
        KotlinExtensions.showComposableFragment(
            PerformanceProductViewerFragment::class.java,
            onFragmentCreated = { fragment, _ ->
                (fragment as PerformanceProductViewerFragment).mProfile = publisherProfile ?: PublisherProfile()
            },
        )
    }

    private fun handleArguments() {
        arguments?.let {
            // The as? cast gives null when the key is missing or holds another type. Tracking runs
            // whenever an arguments bundle exists, even without a profile.
            publisherProfile = it.getSerializable(ARG_PROFILE) as? PublisherProfile
            trackNavigation("pushed-to")
        }
    }

    override fun initToolbar() {
        val toolbar = binding.toolbarInclude.toolbar
        toolbarTitleField?.text = getString(R.string.earnings)
        setSubtitle()
        toolbar.setNavigationIcon(R.drawable.ic_main_nav_back_arrow_vector)
        // Back navigation goes through Backstack.onAppBack instead of popping this fragment
        // directly.
        toolbar.setNavigationOnClickListener { Backstack.onAppBack() }
    }

    private fun setSubtitle(){
        binding.toolbarInclude.toolbarSubtitleField.apply {
            text = getString(R.string.ltk_confidential_information)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.runway_base_grey_500))
            visibility = View.VISIBLE
        }
    }

    /**
     * Images are always replayed. An empty cached list changes nothing, so the image slots keep
     * their inflated visibility.
     */
    private fun setFromSavedData() {
        val localTotalData = totalData
        val localCurrencyData = currencyData
        if (localTotalData != null && localCurrencyData != null) {
            earningsUpdate(localTotalData, localCurrencyData)
        }

        val localClicksData = clicksData
        val localSalesData = salesData
        val localCommissionAmountData = commissionAmountData

        if (localClicksData != null && localSalesData != null && localCommissionAmountData != null) {
            productStatsUpdate(localClicksData, localSalesData, localCommissionAmountData)
        }

        recentLtksUpdate(ltksData)
        productEarningsUpdate(analyticsData)
    }


    private fun setObservers() {
        performanceViewModel.resultYtdEarnings.observe(viewOrLifeCycleOwner) { response ->
            val earnings = response?.data
            // Only a successful response with data updates the text and the cache. A failure
            // leaves both as they were.
            if (earnings != null && response?.isSuccessful == true) {
                totalData = earnings.total
                currencyData = earnings.currency
                earningsUpdate(earnings.total, earnings.currency)
            }
        }

        // The cache keeps the raw nullable values, but the screen shows "0" for missing ones. A
        // null summary therefore shows zeros now, yet is not replayed later because the cached
        // fields stay null.
        performanceViewModel.resultProductSummary.observe(viewOrLifeCycleOwner) { productSummary ->
            clicksData = productSummary?.clicks
            salesData = productSummary?.sales
            commissionAmountData = productSummary?.localFormattedCommissionAmount

            val localClicksData = productSummary?.clicks ?: "0"
            val localSalesData = productSummary?.sales ?: "0"
            val localCommissionAmountData = productSummary?.localFormattedCommissionAmount ?: "0"

            productStatsUpdate(localClicksData, localSalesData, localCommissionAmountData)
        }

        performanceViewModel.resultRecentLtks.observe(viewOrLifeCycleOwner) { recentLtks ->
            ltksData = recentLtks.ltks.toList()
            recentLtksUpdate(recentLtks.ltks)
        }

        performanceViewModel.resultProductEarnings.observe(viewOrLifeCycleOwner) { productEarnings ->
            analyticsData = productEarnings.analytics
            productEarningsUpdate(productEarnings.analytics)
        }

        // Runs on the fragment's lifecycleScope, not the view owner's. repeatOnLifecycle cancels
        // the three collectors when the fragment stops and relaunches them when it starts again.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {

                launch {
                    performanceViewModel.totalLikes.collect { count ->
                        binding.ltksLikesAmount.text = PerformanceUtils.formatNumber(count)
                    }
                }

                launch {
                    performanceViewModel.totalCommission.collect { total ->
                        val user = currentUser
                        // Users at the NO_COMMISSION_DETAIL access level see "N/A". Everyone else
                        // sees a literal dollar sign before the value, so a total of 12.5 shows
                        // "$12.5".
                        val commissionText = if (user?.influencerData?.accessLevel == AccessLevel.NO_COMMISSION_DETAIL.code) {
                            "N/A"
                        } else {
                            "$$total"
                        }
                        binding.ltksCommissionAmount.text = commissionText
                    }
                }

                launch {
                    performanceViewModel.totalEmails.collect { count ->
                        binding.ltksOrdersAmount.text = PerformanceUtils.formatNumber(count)
                    }
                }
            }
        }
    }

    private fun earningsUpdate(earningsAmount: String, currencyCode: String) {
        binding.earningsAmount.text = PerformanceUtils.formatCurrency(earningsAmount, currencyCode)
    }

    private fun productStatsUpdate(clicksIn: String, salesIn: String, commissionAmount: String) {
        var clicks = clicksIn
        var sales = salesIn

        // With this debug flag on, "2345" is appended to numeric values: clicks "12" become
        // "122345" before formatting. Non-numeric text is left alone.
        if (applicationStorage.debugConfig.injectAmazonIntoPerformance == true) {
            if (PerformanceUtils.isNumeric(clicks)) clicks = "${clicks}2345"
            if (PerformanceUtils.isNumeric(sales)) sales = "${sales}2345"
        }

        // Numeric clicks are parsed and reformatted; anything else, such as "0" fallbacks that
        // fail isNumeric or text labels, is shown exactly as received.
        binding.productsClicksAmount.text = if (PerformanceUtils.isNumeric(clicks)) {
            PerformanceUtils.formatNumber(PerformanceUtils.parseNumber(clicks))
        } else {
            clicks
        }

        binding.productsSoldAmount.text = PerformanceUtils.formatSalesAmount(sales)

        var formattedCommission = commissionAmount
        // A numeric commission is rebuilt from the symbol given by getCurrencySymbol followed by
        // the value from removeDollar. Non-numeric text is shown unchanged.
        if (PerformanceUtils.isNumeric(formattedCommission)) {
            val currencySymbol = PerformanceUtils.getCurrencySymbol(formattedCommission)
            val amount = PerformanceUtils.removeDollar(formattedCommission)
            binding.productsCommissionAmount.text = "$currencySymbol${amount}"
        } else {
            binding.productsCommissionAmount.text = formattedCommission
        }
    }

    /**
     * Fills at most three slots in order. A missing entry, a null image or an empty image leaves
     * that slot as it was, and nothing here hides a slot again.
     */
    private fun recentLtksUpdate(recentLtks: List<LtkDataLtk>) {
        recentLtks.getOrNull(0)?.heroImage?.let {
            if (it.isNotEmpty()) {
                binding.ltksImage0.visibility = View.VISIBLE
                loadImage(binding.ltksImage0, it, false)
            }
        }

        recentLtks.getOrNull(1)?.heroImage?.let {
            if (it.isNotEmpty()) {
                binding.ltksImage1.visibility = View.VISIBLE
                loadImage(binding.ltksImage1, it, false)
            }
        }

        recentLtks.getOrNull(2)?.heroImage?.let {
            if (it.isNotEmpty()) {
                binding.ltksImage2.visibility = View.VISIBLE
                loadImage(binding.ltksImage2, it, false)
            }
        }
    }

    /**
     * Same three-slot rule as recentLtksUpdate, but loadImage is told these are products so the
     * thumbnail URL helper is used.
     */
    private fun productEarningsUpdate(products: List<ApiResponseProduct>) {
        products.getOrNull(0)?.image?.takeIf { it.isNotEmpty() }?.let {
            binding.productsImage0.visibility = View.VISIBLE
            loadImage(binding.productsImage0, it, true)
        }

        products.getOrNull(1)?.image?.takeIf { it.isNotEmpty() }?.let {
            binding.productsImage1.visibility = View.VISIBLE
            loadImage(binding.productsImage1, it, true)
        }

        products.getOrNull(2)?.image?.takeIf { it.isNotEmpty() }?.let {
            binding.productsImage2.visibility = View.VISIBLE
            loadImage(binding.productsImage2, it, true)
        }
    }

    /**
     * Both helpers size the image to IMAGE_WIDTH (140). If the helper returns an empty URL, the
     * no-product drawable is shown instead. A null view does nothing.
     */
    private fun loadImage(imageView: RsGlideImageView?, imageUrl: String, isProduct: Boolean) {
        val url = if (isProduct) {
            NetworkImageHelper.getProductThumbnailImageUrl(imageUrl, IMAGE_WIDTH)
        } else {
            NetworkImageHelper.getProductImageUrl(imageUrl, IMAGE_WIDTH)
        }

        if (url.isNotEmpty()) {
            imageView?.load(url, url)
        } else {
            imageView?.load(requireContext(), R.drawable.ic_no_product_image)
        }
    }

    companion object {
        const val TRACKING_NAME = "performance_summary"
        private const val ARG_PROFILE = "ARG_PROFILE"
        private const val IMAGE_WIDTH = 140

        /**
         * Sets the bundle as-is; handleArguments later reads the profile from it under
         * ARG_PROFILE.
         */
        fun newInstance(arguments: Bundle): PerformanceViewerFragment {
            val fragment = PerformanceViewerFragment()
            fragment.arguments = arguments
            return fragment
        }

        /**
         * Wraps the profile in a bundle under the same key that handleArguments reads back with
         * getSerializable.
         */
        fun newInstance(profile: PublisherProfile): PerformanceViewerFragment {
            val bundle = Bundle()
            bundle.putSerializable(ARG_PROFILE, profile)
            return newInstance(bundle)
        }
    }
}
