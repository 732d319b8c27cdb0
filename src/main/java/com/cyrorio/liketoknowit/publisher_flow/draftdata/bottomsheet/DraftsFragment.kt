/*
 * Shows saved draft posts in a two-column grid, lets the user pick one or switch to an edit mode
 * that deletes several, and then pops back to the create-post screen. onViewCreated wires the
 * grid, the paging scroll listener and a LiveData observer, then starts the first fetch. Each
 * emission copies DraftDataViewModel's drafts and media objects into DraftsAdapter and redraws the
 * header. Paging feeds ltkMeta.lastId back into fetchDraftLtks. haveAnyDraftsBeenRemoved links
 * deletion to leave(), which refetches only when it is set.
 */
package com.cyrorio.liketoknowit.publisher_flow.draftdata.bottomsheet

import android.content.Context
import android.os.Bundle
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.databinding.PubFragmentDraftDataLayoutBinding
import com.cyrorio.liketoknowit.discover.LtksFragment
import com.cyrorio.liketoknowit.discover.model.MediaObject
import com.cyrorio.liketoknowit.gridlayout.NpaGridLayoutManager
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productdrawer.delegates.ChangeHeaderDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.AddProductsSelectorAdapter
import com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.ProductSelectorItemDecoration
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.draftdata.bottomsheet.delegates.DraftDataFragmentDelegate
import com.cyrorio.liketoknowit.widgets.PullToRefreshDrawable
import com.cyrorio.liketoknowit.utilities.ListenerWithSlopDetection
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.wishcollection.api.CountDownToRunWithTimeout
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * The lifeCycleDelegate given at construction is passed on to selectDraftLtk when a draft is
 * picked.
 */
@Deprecated("This fragment is currently not in used, and should be cleand up after verification")
class DraftsFragment(private val lifeCycleDelegate: LifeCycleDelegate) : LtksFragment<DraftsAdapter>(), ChangeHeaderDelegate, DraftDataFragmentDelegate {

    companion object {
        const val TRACKING_PAGE = "save-drafts"
        const val TRACKING_NAME = "/page/save-drafts"

        /**
         * The arguments bundle is empty, so the fragment needs no arguments to be restored.
         */
        fun newInstance(lifeCycleDelegate: LifeCycleDelegate) = DraftsFragment(lifeCycleDelegate).apply {
            arguments = bundleOf()
        }

        /**
         * leave() posts an empty bundle under this key, so a listener learns only that the list
         * closed.
         */
        const val SELECT_DRAFT_RESULT_KEY = "SELECT_DRAFT_RESULT_KEY"
    }

    /**
     * Set on the first selected removal and never reset, so leave() refetches if anything was
     * deleted in this session.
     */
    private var haveAnyDraftsBeenRemoved: Boolean = false

    private val draftDataViewModel by inject<DraftDataViewModel>()

    override val trackingName: String?
        get() = TRACKING_NAME

    override val layoutResourceId: Int?
        get() = R.layout.pub_fragment_draft_data_layout

    /**
     * The cast only holds between onCreateView, which stores the inflated binding, and the view's
     * destruction.
     */
    private val listBinding get() = binding as PubFragmentDraftDataLayoutBinding
    private var scrollListener: ListenerWithSlopDetection<DraftsAdapter>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registering with this fragment as lifecycle owner removes the callback when the fragment
        // is destroyed. Back then runs the same exit path as the Cancel header button.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    leave()
                }
            }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val newBinding = PubFragmentDraftDataLayoutBinding.inflate(inflater, container, false)
        binding = newBinding

        return newBinding.root
    }

    //region Lifecycle

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before addOnScrollListener, since createNewScrollListener reads the layout
        // manager set here and attaches nothing if it is null.
        setRecyclerView()

        addOnScrollListener()
        setObservers()

        // Puts the adapter into its loading state before the first request, and the observer
        // clears it when data arrives.
        onRefreshingStateChanged(true)
        fetchDraftLtks()
    }

    //endregion Lifecycle

    //region Observers & Callbacks
    //region Fetch Methods
    internal fun fetchDraftLtks(lastId: String? = null) {
        // A null lastId asks for the first page, and a non-null one asks for the page after that
        // id.
        draftDataViewModel.fetchDraftLtks(lastId)
    }
    //endregion Fetch Methods

    //region Observers
    private fun setObservers() {
        // The emitted value is ignored. The adapter is fed the view model's full lists, so every
        // emission, including a later page, redraws every row.
        draftDataViewModel.draftLtksLiveData.observe(viewOrLifeCycleOwner) {
            // Todo: Check if pagination updates
            adapter.lastDraftLtks = draftDataViewModel.draftLtks
            adapter.lastDraftMediaObjects = draftDataViewModel.draftMediaObjects
            adapter.notifyDataSetChanged()
            // Restores the view-mode header texts and click listeners after each data update.
            setHeaderAttributes()
            onRefreshingStateChanged(false)
        }
    }
    //endregion Observers
    //endregion Observers & Callbacks

    //region Implementation Methods
    //region Setup Methods
    private fun setRecyclerView() {
        recyclerView = listBinding.recyclerView
        pullRefreshLayout = listBinding.pullToRefreshLayout
        super.setupRecyclerView(listBinding.recyclerView)
        listBinding.recyclerView.adapter = adapter
        listBinding.recyclerView.layoutManager = NpaGridLayoutManager(requireContext(), 2)

        // The count is passed as a lambda, so the decoration reads the current number of drafts
        // when it lays out items rather than the count at setup.
        listBinding.recyclerView.addItemDecoration(
            ProductSelectorItemDecoration(
                requireContext(),
                resources.getDimension(R.dimen.coral_blue_bar_height),
                { draftDataViewModel.draftLtks.size }
            )
        )

        context?.run {
            listBinding.pullToRefreshLayout.setRefreshDrawable(PullToRefreshDrawable(requireContext(), listBinding.pullToRefreshLayout))

            listBinding.pullToRefreshLayout.setOnRefreshListener { requestDataRefresh() }
        }
    }
    //endregion Setup Methods

    //region Network Methods
    override fun onNetworkStateChanged(isConnected: Boolean, staggerRun: () -> Unit) {
        // This block is handed to super in place of the staggerRun supplied by the caller.
        super.onNetworkStateChanged(isConnected) {
            Timber.d("(+): onNetworkChanged() isConnected: $isConnected")

            // Stop the loading state; refresh only when back online.
            onRefreshingStateChanged(false)

            // Refreshes only on reconnect. Going offline just ends the loading state.
            if (isConnected) requestDataRefresh()
        }
    }
    //endregion Network Methods

    //region Helper Methods
    override fun addOnScrollListener() {
        // Clearing first keeps repeated calls from stacking several paging listeners.
        listBinding.recyclerView.clearOnScrollListeners()
        createNewScrollListener()
    }

    private fun createNewScrollListener() {
        context?.run {
            val gridLayoutManager = listBinding.recyclerView.layoutManager ?: return@run

            scrollListener = object : ListenerWithSlopDetection<DraftsAdapter>(
                gridLayoutManager,
                adapter,
                this
            ) {
                override fun onScrolled() {
                    // this@run is the Context from context?.run, used to hide the keyboard while
                    // scrolling.
                    UIUtilities.hideSoftInputForView(this@run)
                }

                override fun onFetchMoreData() {
                    fetchDraftLtks(draftDataViewModel.ltkMeta.lastId)
                }

                // An empty lastId means the last page has been loaded, so no further fetch is
                // made.
                override fun shouldFetchMoreData(): Boolean =
                    draftDataViewModel.ltkMeta.lastId.isNotEmpty()
            }

            listBinding.recyclerView.addOnScrollListener(scrollListener!!)
        }
    }

    //endregion
    //endregion Implementation Methods

    //region Overrides
    //region ClickListeners
    override val adapter: DraftsAdapter by lazy { DraftsAdapter(requireContext(), this, this) }

    override fun onRefreshingStateChanged(isRefreshing: Boolean) {
        if (isRefreshing) {
            adapter.startLoading()
        } else {
            adapter.stopLoading()
        }

        super.onRefreshingStateChanged(isRefreshing)
    }

    override fun requestDataRefresh() {
        // Skipped when offline or while a refresh is already running, so pull-to-refresh cannot
        // start overlapping first-page fetches.
        if (NetworkUtilities.isOnlineOrToast() && !isRefreshing) {
            super.requestDataRefresh()
            fetchDraftLtks()
        }
    }

    private fun setEditMode() {
        // set under menu
        listBinding.leftText.text = getString(R.string.cancel)
        listBinding.rightText.text = getString(R.string.remove)
        // Remove starts in a muted colour, and setRemoveTextColor recolours it as the selection
        // changes.
        listBinding.rightText.setTextColor(ContextCompat.getColor(requireContext(), R.color.runway_base_grey_blue_50))
        // set recyclerView
        adapter.isEditing = true
        // Rebinds every row so the adapter can draw the editing state.
        adapter.notifyItemRangeChanged(0, draftDataViewModel.draftLtks.size)
        // set action when click remove and cancel on heading
        listBinding.rightText.setOnClickListener {
            // A SparseBooleanArray can hold false entries, so its size alone does not show whether
            // anything is selected.
            if (adapter.isSelected.anyTrue()) {
                val size = adapter.isSelected.size()
                // The block leaves when no drafts remain and always returns to view mode.
                val countDownToRunWithTimeout = CountDownToRunWithTimeout(size, 5000L) {
                    if (draftDataViewModel.draftLtks.isEmpty()) {
                        leave()
                    }

                    setViewMode()
                }
                // Each unselected entry decrements the countdown here, and each selected entry
                // hands it to removeDraftLtk. For example, {0:true, 3:false, 5:true} has size 3:
                // it removes draftLtks[0] and draftLtks[5] and decrements once.
                for (i in 0 until size) {
                    if (adapter.isSelected.valueAt(i)) {
                        haveAnyDraftsBeenRemoved = true
                        // The array key is the adapter position, used directly as an index into
                        // the view model's draft list.
                        val ltk = draftDataViewModel.draftLtks[adapter.isSelected.keyAt(i)]
                        draftDataViewModel.removeDraftLtk(ltk, viewOrLifeCycleOwner, countDownToRunWithTimeout)
                    } else {
                        countDownToRunWithTimeout.decrement()
                    }
                }
            }
        }

        listBinding.leftText.setOnClickListener {
            setViewMode()
        }
    }

    override fun leave() {
        if (haveAnyDraftsBeenRemoved) {
            // Refetches only after a removal, so an unchanged list costs no extra request.
            draftDataViewModel.fetchDraftLtk()
        }
        setFragmentResult(SELECT_DRAFT_RESULT_KEY, bundleOf())
        // Flag 0 pops every entry above the one tagged create_post_fragment_tag and keeps that
        // entry itself.
        requireActivity().supportFragmentManager.popBackStack(getString(R.string.create_post_fragment_tag), 0)
    }

    private fun setViewMode() {
        adapter.isEditing = false
        // Clearing the selection means the next edit session starts with nothing marked.
        adapter.isSelected.clear()
        setHeaderAttributes()
        // Uses the adapter's list size when it has one and otherwise falls back to the view
        // model's count.
        adapter.notifyItemRangeChanged(0, adapter.lastDraftLtks?.size ?: draftDataViewModel.draftLtks.size)
    }

    private fun setHeaderAttributes() {
        listBinding.leftText.text = getString(R.string.cancel)
        // In view mode Cancel leaves and Edit enters edit mode. Both listeners are replaced here
        // because setEditMode reassigns them.
        listBinding.centerText.text = getString(R.string.saved_drafts)
        listBinding.rightText.text = getString(R.string.edit)
        // set action when click Edit and Cancel on heading
        listBinding.rightText.setOnClickListener { setEditMode() }
        listBinding.leftText.setOnClickListener { leave() }
    }

    //endregion ClickListeners

    //region Setters/Getters
    override fun setRemoveTextColor() {
        // Shows the link colour when at least one draft is marked and the disabled colour
        // otherwise.
        listBinding.rightText.setTextColor(ContextCompat.getColor(
            requireContext(),
            if (adapter.isSelected.anyTrue()) R.color.runway_text_link_default
            else R.color.runway_text_color_text_disabled)
        )
    }

    override fun select(ltk: LtkDataLtk, mediaObjects: List<MediaObject>) {
        // The flag is set before selectDraftLtk runs.
        draftDataViewModel.draftLtkSelected = true
        draftDataViewModel.selectDraftLtk(ltk, mediaObjects, lifeCycleDelegate)
    }

    override fun onDestroyView() {
        // Drops the listener reference together with the view it was attached to.
        scrollListener = null
        super.onDestroyView()
    }

    //endregion Setters/Getters

    //endregion Overrides

    // True if at least one entry is marked selected.
    private fun SparseBooleanArray.anyTrue(): Boolean {
        // A linear scan over the stored entries that stops at the first true value and returns
        // false when the array is empty.
        for (i in 0 until size()) {
            if (valueAt(i)) return true
        }
        return false
    }
}
