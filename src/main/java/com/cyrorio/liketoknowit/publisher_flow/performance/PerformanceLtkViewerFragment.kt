/*
 * Shows the signed-in publisher's LTKs with their stats in a paged list, together with totals for
 * likes and commission, and starts editing and sharing flows for single LTKs. onViewCreated reads
 * the profile argument, wires up the list, the scroll pager and the observers, then starts the
 * first fetch. fetchData asks PerformanceLtkViewModel for a page of LTKs, and for the first page
 * it also asks PerformanceViewModel for shop stats. The LiveData observers and flow collectors
 * push the results into the adapter and the header. Editing opens InfluencerActivity; when it
 * returns, refresh() copies the edited draft from DraftDataViewModel into the adapter. Sharing
 * moves through ShareLtkFragment, then ImageOverlayFragment, then SharePostFragment, each step
 * driven by dialogDismissed.
 */
package com.cyrorio.liketoknowit.publisher_flow.performance

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView

import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.AccessLevel
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.databinding.PubFragmentPerformanceLtksLayoutBinding
import com.cyrorio.liketoknowit.discover.LtksFragment
import com.cyrorio.liketoknowit.gridlayout.NpaGridLayoutManager
import com.cyrorio.liketoknowit.publisher_flow.InfluencerActivity
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk
import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile
import com.cyrorio.liketoknowit.publisher_flow.createpost.postpost.ImageOverlayFragment
import com.cyrorio.liketoknowit.publisher_flow.createpost.postpost.SharePostFragment
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.draftdata.deepCopy
import com.cyrorio.liketoknowit.publisher_flow.performance.delegates.EditLtkDelegate
import com.cyrorio.liketoknowit.publisher_flow.performance.delegates.LtkToShareDelegate
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.utilities.ListenerWithSlopDetection
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.widgets.GridItemDecoration
import com.cyrorio.liketoknowit.widgets.PullToRefreshDrawable

import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent

class PerformanceLtkViewerFragment : LtksFragment<PerformanceLtkAdapter>(), DialogDismissedDelegate,
    LtkToShareDelegate, EditLtkDelegate, KoinComponent {

    var profile: PublisherProfile? = null
    /**
     * Set through LtkToShareDelegate and read in dialogDismissed to build the next share screen;
     * while it is null, dismissing a share dialog without finishing does nothing.
     */
    override var ltkToShare: LtkDataLtk? = null

    private var scrollListener: ListenerWithSlopDetection<PerformanceLtkAdapter>? = null

    private val draftDataViewModel: DraftDataViewModel by inject()
    private val performanceLtkViewModel: PerformanceLtkViewModel by inject()
    private val performanceViewModel: PerformanceViewModel by inject()

    /**
     * Set in fetchData and cleared only when ltkStatLiveData emits, so while one fetch is running,
     * further scroll paging and pull-to-refresh fetches are dropped.
     */
    @Volatile
    private var isFetching = false

    /**
     * Guards editLtk against launching a second editor from repeated taps; the activity-result
     * callback and refresh() both reset it.
     */
    @Volatile
    private var isEditing = false

    override val trackingName: String?
        get() = TRACKING_NAME

    override val layoutResourceId: Int? = R.layout.pub_fragment_performance_ltks_layout

    private val listBinding: PubFragmentPerformanceLtksLayoutBinding
        get() = binding as PubFragmentPerformanceLtksLayoutBinding

    /**
     * Registered as a field so it exists before the fragment starts; the callback ignores the
     * result code and always reloads the edited LTK from the draft data.
     */
    private val editPublishedLtkLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            isEditing = false
            refresh()
        }

    /**
     * Lazy because requireContext() needs an attached fragment; onViewCreated touches it first.
     */
    private val performanceLtkAdapter by lazy {
        PerformanceLtkAdapter(requireContext(), this, this)
    }

    override val adapter: PerformanceLtkAdapter
        get() = performanceLtkAdapter

    /**
     * Applies an edit to the list without a network call: the draft LTK replaces the adapter entry
     * under its id, or under an empty key if the id is null. Every stats row whose ltkId matches
     * then points at the new copy. If deepCopy returns null, nothing changes.
     */
    fun refresh() {
        isEditing = false
        // Get copy of modified LTK
        val ltk = deepCopy(draftDataViewModel.draftData.draftLtk)
        if (ltk != null) {
            // The copy is given the draft's own mediaObject instance instead of the copied one.
            ltk.mediaObject = draftDataViewModel.draftData.draftLtk.mediaObject
            adapter.ltks[ltk.id ?: ""] = ltk
            // Update stats model
            for (model in adapter.ltkStats) {
                if (model.ltkId == ltk.id) {
                    model.ltk = ltk
                    model.ltkId = ltk.id ?: ""
                }
            }
            // A full rebind, because both the ltks map and the stats rows may have changed.
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = PubFragmentPerformanceLtksLayoutBinding.inflate(inflater, container, false)
        this.binding = binding
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val wm = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayCutout = wm.currentWindowMetrics.windowInsets.displayCutout
            val cutout = displayCutout?.safeInsetTop
            // On API 30 and above, the top margin is a quarter of the safe top cutout inset, for
            // example 96 px gives a 24 px margin. With no cutout there is nothing to make room for,
            // so it is zero.
            val xPixels = cutout?.div(4) ?: 0
            // Builds the params from the root's current ones so that only the top margin changes.
            val params = FrameLayout.LayoutParams(binding.root.layoutParams)
            params.topMargin = xPixels
            binding.root.layoutParams = params
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FS.addClass(view, "PerformanceLtkViewerScreen")
        FS.unmask(view)

        // The order matters: the profile must be read before fetchData uses its id, and the layout
        // manager must exist before the scroll listener is built from it.
        handleArguments()
        setRecyclerView()
        addOnScrollListener()
        setObservers()
        initToolbar()
        // Set up list
        adapter.clear()
        onRefreshingStateChanged(true)
        fetchData()
    }

    override fun initToolbar() {
        val toolbarInclude = listBinding.toolbarInclude

        // Title
        val startActivityNoLimit = currentUser?.influencerData?.accessLevel == AccessLevel.NO_COMMISSION_DETAIL.code
        // Users whose access level is NO_COMMISSION_DETAIL see the Earnings title; everyone else
        // sees My LTKs.
        val titleString = if (startActivityNoLimit) R.string.earnings else R.string.my_ltks
        toolbarInclude.toolbarTitleField.text = getString(titleString)
        setSubtitle()

        // Back button
        toolbarInclude.toolbar.setNavigationIcon(R.drawable.ic_main_nav_back_arrow_vector)
        toolbarInclude.toolbar.setNavigationOnClickListener { Backstack.onAppBack() }
    }

    private fun setSubtitle() {
        val toolbarInclude = listBinding.toolbarInclude
        toolbarInclude.toolbarSubtitleField.text = getString(R.string.ltk_confidential_information)
        toolbarInclude.toolbarSubtitleField.setTextColor(ContextCompat.getColor(requireContext(), R.color.runway_base_grey_500))
        toolbarInclude.toolbarSubtitleField.visibility = View.VISIBLE
    }

    private fun handleArguments() {
        arguments?.run {
            // The safe cast leaves profile null when the argument is missing or of another type,
            // and fetchData then passes an empty id to getShopStats.
            profile = this.getSerializable(ARG_PROFILE) as? PublisherProfile
            trackNavigation("pushed-to")
        }
    }

    /**
     * A null lastId means the first page. Pull-to-refresh and onViewCreated call it that way and
     * also reload shop stats, while the pager passes ltkMeta.lastId to fetch only the next page of
     * LTKs.
     */
    private fun fetchData(lastId: String? = null) {
        if (isFetching) {
            return
        }
        isFetching = true
        if (lastId == null) {
            performanceViewModel.getShopStats(profile?.id ?: "")
        }
        performanceLtkViewModel.fetchLtks(lastId)
    }

    private fun setObservers() {
        // Each emission of stats ends the loading state and releases the fetch guard.
        performanceLtkViewModel.ltkStatLiveData.observe(viewOrLifeCycleOwner) {
            onRefreshingStateChanged(isRefreshing = false)
            isFetching = false
            adapter.notifyDataSetChanged()
        }

        performanceLtkViewModel.ltkProductsLiveData.observe(viewOrLifeCycleOwner) {
            // Product details arrive one LTK at a time and are stored by id; a result without an
            // id is ignored.
            it.id?.let { id ->
                adapter.ltks.put(id, it)
                adapter.notifyDataSetChanged()
            }
        }

        lifecycleScope.launch {
            // The collectors start each time the fragment reaches STARTED and are cancelled when
            // it stops, so the header only updates while it is visible.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    performanceViewModel.totalLikes.collect {
                        listBinding.likesAmount.text = PerformanceUtils.formatNumber(it)
                    }
                }

                launch {
                    performanceViewModel.totalCommission.collect {
                        val hideCommission =
                            currentUser?.influencerData?.accessLevel == AccessLevel.NO_COMMISSION_DETAIL.code
                        // The commission is shown with a leading dollar sign, so a value of 12.50
                        // reads "$12.50"; NO_COMMISSION_DETAIL users see "N/A" instead.
                        listBinding.commissionAmount.text = if (hideCommission) "N/A" else "$$it"
                    }
                }
            }
        }
    }

    private fun setRecyclerView() {
        recyclerView = listBinding.recyclerView
        pullRefreshLayout = listBinding.pullToRefreshLayout
        super.setupRecyclerView(listBinding.recyclerView)
        listBinding.recyclerView.adapter = adapter

        // A grid with a span count of 1 lays the items out as one column.
        listBinding.recyclerView.layoutManager = NpaGridLayoutManager(requireContext(), 1)
        // The predicate matches only the last adapter position; with 10 items, only position 9.
        listBinding.recyclerView.addItemDecoration(
            GridItemDecoration(
                false,
                0,
                0,
                100
            ) { position -> position == adapter.itemCount - 1 })

        context?.let { fragmentContext ->
            val refreshDrawable = PullToRefreshDrawable(fragmentContext, listBinding.pullToRefreshLayout)
            listBinding.pullToRefreshLayout.setRefreshDrawable(refreshDrawable)
            listBinding.pullToRefreshLayout.setOnRefreshListener { requestDataRefresh() }
        }
    }

    override fun addOnScrollListener() {
        super.addOnScrollListener()
        // Removes every scroll listener, including any that super just added, so only the one
        // built below stays active.
        listBinding.recyclerView.clearOnScrollListeners()
        createNewScrollListener()
    }

    private fun createNewScrollListener() {
        context?.let { context ->
            listBinding.recyclerView.layoutManager?.let { layoutManager ->
                scrollListener = object :
                    ListenerWithSlopDetection<PerformanceLtkAdapter>(layoutManager, adapter, context) {
                    override fun onScrolled() {
                        UIUtilities.hideSoftInputForView(context)
                    }

                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // While the list cannot scroll further down, the motion layout's
                        // performance_transition is switched off, and it is switched back on as
                        // soon as downward scrolling is possible.
                        if (!recyclerView.canScrollVertically(1)) {
                            listBinding.performanceMotionLayout.getTransition(R.id.performance_transition).isEnabled = false
                        } else {
                            listBinding.performanceMotionLayout.getTransition(R.id.performance_transition).isEnabled = true
                        }
                    }

                    override fun onFetchMoreData() {
                        fetchData(performanceLtkViewModel.ltkMeta.lastId)
                    }

                    // An empty lastId from the last response stops paging.
                    override fun shouldFetchMoreData(): Boolean {
                        return performanceLtkViewModel.ltkMeta.lastId.isNotEmpty()
                    }
                }
                listBinding.recyclerView.addOnScrollListener(scrollListener as ListenerWithSlopDetection<PerformanceLtkAdapter>)
            }
        }
    }

    override fun onRefreshingStateChanged(isRefreshing: Boolean) {
        // The adapter's loading state follows the pull-to-refresh indicator.
        if (isRefreshing) adapter.startLoading() else adapter.stopLoading()
        super.onRefreshingStateChanged(isRefreshing)
    }

    override fun requestDataRefresh() {
        // Does nothing when NetworkUtilities.isOnlineOrToast is false or a refresh is already
        // running.
        if (NetworkUtilities.isOnlineOrToast && !isRefreshing) {
            super.requestDataRefresh()
            fetchData()
        }
    }

    override fun onDestroyView() {
        // Drops the listener, which holds the layout manager, the adapter and the context, when
        // the view goes away.
        scrollListener = null
        super.onDestroyView()
    }


    /**
     * Routes a dismissed dialog. A SharePostFragment goes back one screen, or two when
     * finishActivity is set. An ImageOverlayFragment with finishActivity goes back one screen. Any
     * other non-null fragment with finishActivity pops the fragment back stack. Otherwise the
     * share chain moves on with ltkToShare.
     */
    override fun dialogDismissed(fragment: Fragment?, finishActivity: Boolean) {
        if (fragment is SharePostFragment) {
            if (finishActivity) {
                Backstack.onAppBack()
                Backstack.onAppBack()
            } else {
                Backstack.onAppBack()
            }
        } else if (fragment is ImageOverlayFragment && finishActivity) {
            Backstack.onAppBack()
        } else if (fragment != null && finishActivity) {
            requireActivity().supportFragmentManager.popBackStackImmediate()
        } else {
            ltkToShare?.let {
                // A dismissed ShareLtkFragment opens the image overlay for the same LTK.
                if (fragment is ShareLtkFragment) {
                    val post = it
                    val args = bundleOf("LTK_TO_SHARE" to post)
                    KotlinExtensions.showComposableFragment(
                        ImageOverlayFragment::class.java, args,
                        null, 0L, false, false, false, false, { shownFragment: Fragment, _ ->
                            (shownFragment as ImageOverlayFragment).apply {
                                // This fragment is attached as both the dialogDismissedDelegate
                                // and the ltkToShareDelegate.
                                dialogDismissedDelegate = this@PerformanceLtkViewerFragment
                                ltkToShareDelegate = this@PerformanceLtkViewerFragment
                            }
                        }, null, null, null
                    )
                } else if (fragment is ImageOverlayFragment) {
                    // A dismissed ImageOverlayFragment (without finishActivity) opens the share
                    // post screen, which reports back only through dialogDismissedDelegate.
                    KotlinExtensions.showComposableFragment(
                        SharePostFragment::class.java, bundleOf("LTK_TO_SHARE" to it),
                        null, 0L, false, false, false, false, { shownFragment: Fragment, _ ->
                            (shownFragment as SharePostFragment).dialogDismissedDelegate = this@PerformanceLtkViewerFragment
                        }, null, null, null
                    )
                }
            }
        }
    }

    companion object {
        private const val ARG_PROFILE = "ARG_PROFILE"
        const val TRACKING_NAME = "ltk-performance"

        fun newInstance(arguments: Bundle): PerformanceLtkViewerFragment {
            val fragment = PerformanceLtkViewerFragment()
            fragment.arguments = arguments
            return fragment
        }

        /**
         * With no profile given, an empty PublisherProfile is stored, so profile is non-null but
         * its id may be null.
         */
        fun newInstance(pubProfile: PublisherProfile = PublisherProfile()): PerformanceLtkViewerFragment {
            val bundle = Bundle()
            bundle.putSerializable(ARG_PROFILE, pubProfile)
            return newInstance(bundle)
        }
    }

    /**
     * Sends the LTK to InfluencerActivity as Gson JSON under LTK_TO_EDIT_JSON with EDIT_TYPE POST.
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of that activity in the task. On return,
     * editPublishedLtkLauncher calls refresh().
     */
    override fun editLtk(ltk: LtkDataLtk) {
        // Don't edit if already editing.
        if (isEditing) {
            return
        }

        isEditing = true
        val intent = Intent(requireActivity(), InfluencerActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("LTK_TO_EDIT_JSON", GsonRs.gsonRs.toJson(ltk))
        intent.putExtra(
            "EDIT_TYPE",
            InfluencerActivity.Companion.EditType.POST
        )
        editPublishedLtkLauncher.launch(intent)
    }
}
