/*
 * Drives the search header for influencer-shop search. It reacts to search view events by
 * collapsing the header on focus, backing out of results or the fragment on back, and opening the
 * sort and filter sheets. State lives in the inherited Compose state holders and in
 * globalSearchViewModel. The two setDelegates overloads wire these up: one for the global search
 * screen, which swaps in the given view model, and one for a publisher's shop, which sets the
 * publisher and the filter view model. sortBy and filterBy both read the sortFilterDelegate that
 * these overloads assign.
 */
package com.cyrorio.liketoknowit.compose.search.viewmodels

import android.os.Bundle
import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.FragmentActivity
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.customcontrols.customsearch.SearchViewEventType
import com.cyrorio.liketoknowit.publishers.FilterByInfluencerShopBottomSheet
import com.cyrorio.liketoknowit.publishers.LtksByPublisherViewModel
import com.cyrorio.liketoknowit.publishers.SortByInfluencerShopBottomSheet
import com.cyrorio.liketoknowit.publishers.SortFilterDelegate
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchViewModel
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchViewViewModel
import com.cyrorio.liketoknowit.search.globalsearch.Mode
import com.cyrorio.liketoknowit.search.globalsearch.Version
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import org.json.JSONObject

class InfluencerSearchVM(
    isGSFragment: Boolean = false,
    isGLaunched: Boolean = false,
    hint: String = "",
    logoVisible: Boolean = false,
    cancelButtonVisible: Boolean = false,
    backButtonVisible: Boolean = false
) : ISearchPillVM(
    mutableStateOf(isGSFragment),
    mutableStateOf(isGLaunched),
    mutableStateOf(hint),
    mutableStateOf(logoVisible),
    mutableStateOf(cancelButtonVisible),
    mutableStateOf(backButtonVisible),
    mutableStateOf(false),
    mutableStateOf(true),
    mutableStateOf(false),
    mutableStateOf(false),
    mutableStateOf(false),
    "InfluencerSearchVM"
) {
    /**
     * The search header's form: [searchHint] shown, the field editable only with
     * [enableEditTextInteraction] and focused on open with [focusEditTextOnClick].
     */
    constructor(
        searchHint: String,
        hideHeadlineForPublishers: Boolean,
        enableEditTextInteraction: Boolean,
        focusEditTextOnClick: Boolean,
    ) : this(isGLaunched = focusEditTextOnClick, hint = searchHint) {
        // The primary constructor call maps focusEditTextOnClick onto isGLaunched, so only
        // clickability and the headline flag are set here, after the defaults are in place.
        isSearchFieldClickable.value = enableEditTextInteraction
        this.hideHeadlineForPublishers = hideHeadlineForPublishers
    }

    /**
     * Local handling runs first and the base handler then gets the same event, so the superclass
     * sees the header state already changed.
     */
    override var onVMEvent: (SearchViewEventType) -> Unit = { event ->
        when (event) {
            SearchViewEventType.HAS_FOCUS_EVENT -> {
                // On the global search screen the logo and buttons are left as they are; anywhere
                // else, focus hides all three.
                if (!isGlobalSearchFragment.value) {
                    isLogoVisible.value = false
                    isCancelButtonVisible.value = false
                    isBackButtonVisible.value = false
                }
            }
            SearchViewEventType.BACK_CLICK_EVENT -> {
                // An empty query leaves the screen by clearing the flag and calling cancel, which
                // pops the fragment; the popResults check below still runs afterwards.
                if (searchQuery.length == 0) {
                    isGlobalSearchFragment.value = false
                    cancel()
                }
                // popResults is tried first; backToClickIn is called only when it returns false.
                if (!globalSearchViewModel.popResults()) {
                    backToClickIn()
                }
            }
            SearchViewEventType.FILTER_CLICK_EVENT -> filterBy()
            SearchViewEventType.SORT_CLICK_EVENT -> sortBy()
            else -> {}
        }
        super.onVMEvent.invoke(event)
    }

    fun clearResults() {
        // The sorted-by display is switched off before results are cleared, so it does not stay
        // shown over an empty list.
        if (sortByVisible.value) {
            globalSearchViewModel.showSortedBy(false)
        }
        globalSearchViewModel.clearResults()
    }

    fun cancel() {
        // The filter view model may be unset, so the safe calls skip clearing; when it is set, its
        // retailer and media-type selections are emptied before leaving.
        globalSearchViewModel.ltksByPublisherViewModelForFilter?.selectedRetailers?.clear()
        globalSearchViewModel.ltksByPublisherViewModelForFilter?.selectedMediaTypes?.clear()
        exitFragment()
    }

    private fun exitFragment() {
        if (sortByVisible.value) {
            globalSearchViewModel.showSortedBy(false)
        }
        // Text changes are flagged to be ignored before the pop and clear below.
        ignoreTextChange = true
        if (!hideKeyBoard.value) {
            hideKeyBoard.value = true
        }
        (RsApplication.getAppBase().latestActivity as? FragmentActivity)?.apply {
            // popBackStack only queues the pop; executePendingTransactions runs it now, so the
            // fragment is gone before the mode is reset. If the latest activity is not a
            // FragmentActivity, nothing is popped, but the mode and results are still reset.
            supportFragmentManager.popBackStack()
            supportFragmentManager.executePendingTransactions()
        }
        globalSearchViewModel.mode = Mode.EMPTY
        globalSearchViewModel.clearResults()
    }

    fun setDelegates(
        sortfilterDelegate: SortFilterDelegate,
        lifecycleDelegate: LifeCycleDelegate,
        globalsearchViewModel: GlobalSearchViewModel,
        callbackViewModel: (GlobalSearchViewViewModel) -> Unit
    ) {
        // Order matters: the callback receives the current globalSearchViewViewModel before
        // globalSearchViewModel is replaced. The sort/filter delegate is handed to the new
        // instance, and setupSearchDelay runs last.
        isGlobalLaunched.value = true
        isGlobalSearchFragment.value = true
        view.setFocusable(true)
        lifeCycleDelegate = lifecycleDelegate
        sortFilterDelegate = sortfilterDelegate
        callbackViewModel.invoke(globalSearchViewViewModel)
        globalSearchViewModel = globalsearchViewModel
        globalSearchViewModel.setSortingFilterDelegate(sortFilterDelegate)
        setupSearchDelay()
    }

    fun setDelegates(
        sortfilterDelegate: SortFilterDelegate,
        lifecycleDelegate: LifeCycleDelegate,
        ltksByPublisherViewModel: LtksByPublisherViewModel,
        publisher: Publisher?
    ) {
        // A null publisher leaves version and publisher on globalSearchViewModel untouched and
        // skips setSearchViews.
        setInfluencer(publisher)
        sortFilterDelegate = sortfilterDelegate
        lifeCycleDelegate = lifecycleDelegate
        // The filter view model is attached to whatever globalSearchViewModel instance is current
        // at this point.
        globalSearchViewModel.ltksByPublisherViewModelForFilter = ltksByPublisherViewModel
    }

    private fun setInfluencer(publisher: Publisher?) {
        publisher?.let { pub ->
            globalSearchViewModel.version = Version.INFLUENCER_SHOP
            globalSearchViewModel.publisher = pub
            setSearchViews()
        }
    }

    /**
     * The keyboard is hidden both when the sheet opens and again in the sheet's callback, and the
     * sorting event is logged before the sheet is shown.
     */
    fun sortBy() {
        context?.let { UIUtilities.hideSoftInputForView(it) }
        val obj = JSONObject()
        obj.put("source", "publisher")
        Eventing.logEvent("/page/publisher/sorting", obj)
        (RsApplication.getAppBase().latestActivity as? FragmentActivity)?.let { act ->
            SortByInfluencerShopBottomSheet.newInstance(
                sortFilterDelegate,
                globalSearchViewModel.isRelevant
            ) {
                context?.let { UIUtilities.hideSoftInputForView(it) }
            }.show(
                act.supportFragmentManager,
                context?.getString(R.string.sort_by_influencer_shop_bottom_sheet_tag) ?: "sortByInfluencerShopBottomSheet"
            )
        }
    }

    fun filterBy() {
        val obj = JSONObject()
        obj.put("source", "publisher")
        Eventing.logEvent("/page/publisher/filtering", obj)
        (RsApplication.getAppBase().latestActivity as? FragmentActivity)?.let {
            // The FragmentActivity check gates both branches. At top level no sheet is shown: the
            // focus event collapses the header and the global view model is told that the filter
            // came from top level. Otherwise, the sheet is opened through homeActivity, and its
            // fields are filled once the fragment exists.
            if (isTopLevel) {
                onVMEvent(SearchViewEventType.HAS_FOCUS_EVENT)
                globalSearchViewModel.setFilterFromTopLevel(true)
            } else {
                RsApplication.getAppBase().homeActivity?.let {
                    KotlinExtensions.showComposableFragment(
                        clazz = FilterByInfluencerShopBottomSheet::class.java,
                        args = Bundle(),
                        onFragmentCreated = { fragment, _ ->
                            (fragment as FilterByInfluencerShopBottomSheet).apply {
                                this.sortFilterDelegate = this@InfluencerSearchVM.sortFilterDelegate
                                displayName = globalSearchViewModel.publisherDisplayNameOrID
                                query = globalSearchViewModel.influencerShopQuery
                                retailers = globalSearchViewModel.selectedRetailers
                                mediaTypes = globalSearchViewModel.selectedMediaTypes
                                this@InfluencerSearchVM.context?.let { UIUtilities.hideSoftInputForView(it) }
                            }
                        })
                }
            }
        }
    }
}
