/*
 * Drives the following-tab search pill, marking the base as a following search and recording
 * whether the pill sits in the home feed. Its event handler adjusts logo, button and keyboard
 * state. On clear, it also empties the favorite products view model and asks the sort delegate to
 * fetch again. Every event is then forwarded to the base handler. setDelegates swaps in the
 * lifecycle and sort delegates while the search delay is stopped.
 */
package com.cyrorio.liketoknowit.compose.search.viewmodels

import androidx.compose.runtime.mutableStateOf

import com.cyrorio.liketoknowit.customcontrols.customsearch.SearchViewEventType
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates.SortByDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

class FollowingSearchVM(
    isGSFragment: Boolean = false,
    isGLaunched: Boolean = false,
    hint: String = "",
    logoVisible: Boolean = true,
    cancelButtonVisible: Boolean = false,
    backButtonVisible: Boolean = false,
    isHomeFeedSearchPill: Boolean = false
) : ISearchPillVM(
    mutableStateOf(isGSFragment),
    mutableStateOf(isGLaunched),
    mutableStateOf(hint),
    mutableStateOf(logoVisible),
    mutableStateOf(cancelButtonVisible),
    mutableStateOf(backButtonVisible),
    mutableStateOf(false),
    mutableStateOf(false),
    mutableStateOf(false),
    mutableStateOf(false),
    mutableStateOf(false),
    "FollowingSearchVM"
) {

    init {
        isFollowingSearch = true
        this.isHomeFeedSearchPill = isHomeFeedSearchPill
    }

    /**
     * Unlike the favorites pill, focus keeps the logo visible. On clear, fetchData runs with true
     * and an empty callback, and it is skipped while no sort delegate is set.
     */
    override var onVMEvent: (SearchViewEventType) -> Unit = {
        val sT = it
        when (sT) {
            SearchViewEventType.HAS_FOCUS_EVENT -> {
                isLogoVisible.value = true
                isCancelButtonVisible.value = false
                isBackButtonVisible.value = false
            }
            SearchViewEventType.SEARCH_SUBMIT_EVENT -> {
                isCancelButtonVisible.value = false
            }
            SearchViewEventType.CLEAR_CLICK_EVENT -> {
                hideKeyBoard.value = true
                favoriteProductsViewModel.clear()
                sortByDelegate?.fetchData(true, {})
            }
            SearchViewEventType.SORT_CLICK_EVENT -> {
                sortBy()
            }
            else -> {}
        }
        super.onVMEvent.invoke(it)
    }

    private fun sortBy() {
    }

    fun setDelegates(
        lifecycleDelegate: LifeCycleDelegate,
        sortbyDelegate: SortByDelegate
    ) {
        isFollowingSearch = true
        // The delay is stopped before the delegates change and set up again afterwards, so it
        // restarts with the new delegates in place.
        stopSearchDelay()
        lifeCycleDelegate = lifecycleDelegate
        sortByDelegate = sortbyDelegate
        setupSearchDelay()
    }
}
