/*
 * Drives the global search header. Its events and its cancel action are routed by the mode of a
 * shared GlobalSearchViewModel, either leaving the screen or dropping results to return to
 * incremental search. setDelegates installs that view model and the delegates these paths read.
 */
package com.cyrorio.liketoknowit.compose.search.viewmodels

import androidx.compose.runtime.mutableStateOf

import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.customcontrols.customsearch.SearchViewEventType
import com.cyrorio.liketoknowit.publishers.SortFilterDelegate
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchViewModel
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchViewViewModel
import com.cyrorio.liketoknowit.search.globalsearch.Mode
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

class GlobalSearchVM(
    isGSFragment: Boolean = false,
    isGLaunched: Boolean = false,
    hint: String = "",
    logoVisible: Boolean = false,
    cancelButtonVisible: Boolean = true,
    backButtonVisible: Boolean = true,
    onBackPressed: () -> Unit
) : ISearchPillVM(
    mutableStateOf(isGSFragment),
    mutableStateOf(isGLaunched),
    mutableStateOf(hint),
    mutableStateOf(logoVisible),
    mutableStateOf(cancelButtonVisible),
    mutableStateOf(backButtonVisible),
    source = "GlobalSearchVM"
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
        onBackPressed: () -> Unit,
    ) : this(isGLaunched = focusEditTextOnClick, hint = searchHint, onBackPressed = onBackPressed) {
        // focusEditTextOnClick reaches the base as the launched flag through the primary
        // constructor, and the other two options are written to base state here.
        isSearchFieldClickable.value = enableEditTextInteraction
        this.hideHeadlineForPublishers = hideHeadlineForPublishers
    }

    override var onVMEvent: (SearchViewEventType) -> Unit = {
        val sT = it
        when (sT) {
            SearchViewEventType.HAS_FOCUS_EVENT -> {
                isCancelButtonVisible.value = true
                isBackButtonVisible.value = true
                // Hide the brand logo outside the global search fragment.
                if (!isGlobalSearchFragment.value) {
                    isLogoVisible.value = false
                }
            }
            SearchViewEventType.SEARCH_SUBMIT_EVENT -> {
                isCancelButtonVisible.value = false
            }
            SearchViewEventType.BACK_CLICK_EVENT -> {
                onBackPressed.invoke()
            }
            SearchViewEventType.CANCEL_CLICK_EVENT -> {
                exitFragment()
            }
            else -> {}
        }
        if ((sT != SearchViewEventType.BACK_CLICK_EVENT) &&
            (sT != SearchViewEventType.CANCEL_CLICK_EVENT)
        ) {
            // Back and cancel stop here; every other event, matched or not, also reaches the base
            // handler.
            super.onVMEvent.invoke(it)
        }
    }

    fun cancel() {
        // In RESULTS mode, cancel clears the results and returns to incremental search without
        // leaving. In CLICK_IN or INCREMENTAL mode it leaves, and in any other mode it does
        // nothing.
        when (globalSearchViewModel.mode) {
            Mode.CLICK_IN -> exitFragment()
            Mode.RESULTS -> {
                globalSearchViewModel.clearResults()
                backToIncremental()
            }
            Mode.INCREMENTAL -> exitFragment()
            else -> return
        }
    }

    private fun exitFragment() {
        globalSearchViewModel.popResults()
        // The flag is raised before the keyboard, mode and results are reset. The mode becomes
        // EMPTY before the results are cleared and the app backstack is popped.
        ignoreTextChange = true
        if (hideKeyBoard.value.not()) {
            hideKeyBoard.value = true
        }
        globalSearchViewModel.mode = Mode.EMPTY
        globalSearchViewModel.clearResults()
        Backstack.onAppBack()
    }

    private fun backToIncremental() {
        // This is checked before the mode is overwritten, so the recycler state is saved only when
        // leaving RESULTS.
        if (globalSearchViewModel.mode == Mode.RESULTS) {
            globalSearchViewModel.globalSearchScreenDelegate?.saveRecyclerState()
        }
        globalSearchViewModel.mode = Mode.INCREMENTAL
        setSearchViews()
        // With no incremental publishers a new search runs; otherwise notifyChangeLocal is called
        // with lifecycleScope.
        if (globalSearchViewModel.incrementalPublishers.isEmpty()) {
            doSearch()
        } else {
            globalSearchViewModel.notifyChangeLocal(lifecycleScope)
        }
    }

    fun clearResults() {
        globalSearchViewModel.clearResults()
    }

    fun setDelegates(
        sortfilterDelegate: SortFilterDelegate,
        lifecycleDelegate: LifeCycleDelegate,
        globalsearchViewModel: GlobalSearchViewModel,
        callbackViewModel : (GlobalSearchViewViewModel) -> Unit
    ) {
        isGlobalLaunched.value = true
        isGlobalSearchFragment.value = true
        view.isFocusable = true
        lifeCycleDelegate = lifecycleDelegate
        sortFilterDelegate = sortfilterDelegate
        // The callback receives globalSearchViewViewModel before the view model is replaced. The
        // sort filter delegate is stored on this pill before it is copied onto the new view model.
        callbackViewModel.invoke(globalSearchViewViewModel)
        globalSearchViewModel = globalsearchViewModel
        globalSearchViewModel.sortFilterDelegate = sortFilterDelegate
        // Search delay setup comes last, after the delegates and the view model are in place.
        setupSearchDelay()
    }
}
