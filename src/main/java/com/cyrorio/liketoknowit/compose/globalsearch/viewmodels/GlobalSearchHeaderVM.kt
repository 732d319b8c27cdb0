/*
 * Handles the global search header by routing the search pill's events into showing and hiding the
 * results screen, with visibility kept in Compose state. Each event from iSearchPillVM.onVMEvent
 * goes to onSearchEvent when one is set, and otherwise to built-in handling that toggles pill
 * buttons and either reruns a search or opens the results. Results open through
 * loadGlobalSearchResultsFragment. It searches directly when the global search nav key is on top
 * of the backstack, and otherwise asks globalSearchViewViewModel to show the fragment.
 * isResultsVisible is the shared flag that picks between rerunning a search and opening results.
 * cancel and onBackPress choose their action from the globalSearchViewModel mode.
 */
package com.cyrorio.liketoknowit.compose.globalsearch.viewmodels

import android.view.View

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.AutoCompleteQueryType
import com.cyrorio.liketoknowit.compose.fragmentcontainer.viewmodels.ProductCardFragmentContainerVM
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.search.viewmodels.ISearchPillVM
import com.cyrorio.liketoknowit.customcontrols.customsearch.SearchViewEventType
import com.cyrorio.liketoknowit.search.globalsearch.Mode
import com.cyrorio.liketoknowit.search.globalsearch.ProfileMenuSelectedEvent
import com.cyrorio.liketoknowit.utilities.MainBus

import java.util.Timer
import java.util.TimerTask

import timber.log.Timber

/**
 * The GlobalSearchHeaderVM handles the events for the GlobalSearch Header.
 */
class GlobalSearchHeaderVM(
    var iSearchPillVM: ISearchPillVM = ISearchPillVM(
        isSearchFieldClickable = mutableStateOf(false),
        isGlobalSearchFragment = mutableStateOf(true),
        source = "GlobalSearchHeaderVM",
    ),
    var onSearchEvent: ((event: SearchViewEventType) -> Unit)? = null
) {
    /**
     * When false and the global search nav key is not on top, showGlobalSearchResults returns
     * without opening results.
     */
    val isVisible: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Generated once per instance, giving this header a view id unique within the app process.
     */
    val containerId = View.generateViewId()

    /**
     * Created on the first results load when a fragment manager is available, then kept.
     */
    var searchProductCardFragmentContainerVM: ProductCardFragmentContainerVM? = null
    /**
     * Set true once results load; focus and text events rerun a search when true and open results
     * when false.
     */
    val isResultsVisible: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Armed by the delayed task in showGlobalSearch; the next back press then only pops the
     * backstack and clears it.
     */
    var observeBackPress: Boolean = false

    init {
        // Replaces any handler already on the pill; a non-null onSearchEvent receives every event
        // and the built-in handling below is skipped.
        iSearchPillVM.onVMEvent = {
            if (onSearchEvent != null) {
                onSearchEvent?.invoke(it)
            } else {
                when (it) {
                    SearchViewEventType.BACK_CLICK_EVENT -> onBackPress()
                    SearchViewEventType.CANCEL_CLICK_EVENT -> cancel()
                    SearchViewEventType.LOST_FOCUS_EVENT -> {
                        // While results are shown the buttons stay, so losing focus over the
                        // results does not collapse the header.
                        if (!isResultsVisible.value) {
                            iSearchPillVM.isCancelButtonVisible.value = false
                            iSearchPillVM.isBackButtonVisible.value = false
                            iSearchPillVM.isLogoVisible.value = true
                        }
                    }

                    SearchViewEventType.HAS_FOCUS_EVENT -> {
                        iSearchPillVM.isCancelButtonVisible.value = true
                        iSearchPillVM.isBackButtonVisible.value = true
                        // Checked before isGlobalSearchFragment is set true below, so the logo is
                        // hidden only if the pill was not already in global search mode.
                        if (!iSearchPillVM.isGlobalSearchFragment.value) {
                            iSearchPillVM.isLogoVisible.value = false
                        }
                        iSearchPillVM.isGlobalLaunched.value = true
                        iSearchPillVM.isGlobalSearchFragment.value = true
                        iSearchPillVM.hideKeyBoard.value = false
                        // With results open the current query is searched again; if the delegate
                        // is null, nothing runs but the mode below is still set.
                        if (isResultsVisible.value) {
                            iSearchPillVM.globalSearchViewModel.globalSearchScreenDelegate?.doSearch(
                                iSearchPillVM.searchQuery,
                                AutoCompleteQueryType.NONE
                            )
                        } else {
                            showGlobalSearchResults(iSearchPillVM.searchQuery)
                            iSearchPillVM.isCancelButtonVisible.value = true
                        }
                        // Setting CLICK_IN makes a later cancel or back press go to exitFragment.
                        iSearchPillVM.globalSearchViewModel.mode = Mode.CLICK_IN
                    }

                    SearchViewEventType.PROFILE_MENU_CLICK -> {
                        MainBus.sBus.post(ProfileMenuSelectedEvent())
                    }

                    SearchViewEventType.SEARCH_CHANGED_EVENT -> {
                        // Blank text such as "  " closes the results but keeps the keyboard and
                        // cancel button as they are.
                        if (iSearchPillVM.searchQuery.isNotBlank()) {
                            if (isResultsVisible.value) {
                                iSearchPillVM.globalSearchViewModel.globalSearchScreenDelegate?.doSearch(
                                    iSearchPillVM.searchQuery, AutoCompleteQueryType.NONE
                                )
                            } else {
                                showGlobalSearchResults(iSearchPillVM.searchQuery)
                                iSearchPillVM.isCancelButtonVisible.value = true
                            }
                        } else {
                            hideGlobalSearchResults(hideKeyboard = false)
                        }
                    }

                    else -> Unit
                }
            }
        }
    }

    fun showGlobalSearch(showBackButton: Boolean = false) {
        if (!isVisible.value) {
            isVisible.value = true
        }
        Timber.d("Compose Navigate: show global search")

        if (showBackButton) {
            // Each call makes a new Timer whose task runs once after 2000 ms on that timer's own
            // thread, so repeated calls schedule separate tasks.
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    observeBackPress = true
                    iSearchPillVM.isBackButtonVisible.value = true
                }
            }, 2000)
        }
    }

    fun hideGlobalSearch() {
        // isResultsVisible is cleared only when the header was visible, but isVisible is cleared
        // either way.
        if (isVisible.value) {
            isResultsVisible.value = false
        }
        isVisible.value = false
        Timber.d("Compose Navigate: hide global search")
    }

    val loadGlobalSearchResultsFragment: (query: String) -> Unit = {
        if (Backstack.isGlobalSearchComposeNavKeyAtTos()) {
            iSearchPillVM.globalSearchViewModel.globalSearchScreenDelegate?.doSearch(
                it, AutoCompleteQueryType.NONE
            )
        } else {
            iSearchPillVM.globalSearchViewViewModel.showFragment(
                iSearchPillVM.globalSearchViewModel,
                "",
                it,
                false
            )
        }
        if (searchProductCardFragmentContainerVM == null) {
            // Built only once, and only when the home activity and its fragment manager are
            // non-null.
            RsApplication.appBase.homeActivity?.supportFragmentManager?.let { fragManager ->
                searchProductCardFragmentContainerVM = ProductCardFragmentContainerVM(
                    RsApplication.appContext.getString(R.string.global_search_fragment_tag)
                )
            }
        }
        isResultsVisible.value = true
    }

    fun showGlobalSearchResults(query: String = "") {
        // Opens results only if the nav key is on top or the header is visible.
        if (!Backstack.isGlobalSearchComposeNavKeyAtTos() && !isVisible.value) {
            return
        }

        // The key is popped first, so the check inside loadGlobalSearchResultsFragment runs
        // against the popped backstack.
        if (Backstack.isGlobalSearchComposeNavKeyAtTos()) {
            Backstack.onAppBack()
        }
        loadGlobalSearchResultsFragment(query)
    }

    fun hideGlobalSearchResults(hideKeyboard: Boolean = true) {
        isResultsVisible.value = false
        if (hideKeyboard) {
            iSearchPillVM.isCancelButtonVisible.value = false
        }

        // Pops only the global search key; other backstack tops are left alone.
        if (Backstack.isGlobalSearchComposeNavKeyAtTos()) {
            Backstack.onAppBack()
        }
    }

    fun onBackPress() {
        // One-shot: after the timer fires, the first back press just pops the backstack.
        if (observeBackPress) {
            observeBackPress = false
            Backstack.onAppBack()
            return
        }

        // In CLICK_IN mode, or with an empty query, the pill leaves global search mode and cancel
        // acts by mode. RESULTS goes back to incremental, INCREMENTAL exits, and the rest do
        // nothing.
        if (iSearchPillVM.globalSearchViewModel.mode == Mode.CLICK_IN) {
            iSearchPillVM.isGlobalSearchFragment.value = false
            cancel()
        } else if (iSearchPillVM.searchQuery.isEmpty()) {
            iSearchPillVM.isGlobalSearchFragment.value = false
            cancel()
        } else if (
            !iSearchPillVM.globalSearchViewModel.popResults() &&
            iSearchPillVM.globalSearchViewModel.mode != Mode.EMPTY &&
            iSearchPillVM.globalSearchViewModel.mode != Mode.CLICK_IN
        ) {
            // popResults runs first for any non-empty query outside CLICK_IN. The pill returns to
            // click-in only when it returns false and the mode is neither EMPTY nor CLICK_IN.
            iSearchPillVM.backToClickIn()
        }
    }

    /**
     * Resets the pill to its idle look and EMPTY mode, clears the query and results, then hides
     * results with the keyboard flag defaulting to true.
     */
    fun exitFragment() {
        iSearchPillVM.isGlobalLaunched.value = false
        iSearchPillVM.isGlobalSearchFragment.value = false
        iSearchPillVM.clearQuery()
        iSearchPillVM.isCancelButtonVisible.value = false
        iSearchPillVM.isBackButtonVisible.value = false
        iSearchPillVM.isLogoVisible.value = true
        iSearchPillVM.globalSearchViewModel.mode = Mode.EMPTY
        iSearchPillVM.globalSearchViewModel.clearResults()
        hideGlobalSearchResults()
    }

    fun cancel() {
        // ClICK_OUT, EMPTY and EXIT are ignored; CLICK_IN and INCREMENTAL exit fully, and RESULTS
        // steps back one level.
        when (iSearchPillVM.globalSearchViewModel.mode) {
            Mode.ClICK_OUT -> Unit
            Mode.EMPTY -> Unit
            Mode.EXIT -> Unit
            Mode.CLICK_IN -> exitFragment()
            Mode.INCREMENTAL -> exitFragment()
            Mode.RESULTS -> backToIncremental()
        }
    }

    private fun backToIncremental() {
        // Recycler state is saved only when leaving RESULTS, so returning to results can restore
        // it.
        if (iSearchPillVM.globalSearchViewModel.mode == Mode.RESULTS) {
            iSearchPillVM.globalSearchViewModel.globalSearchScreenDelegate?.saveRecyclerState()
        }
        iSearchPillVM.globalSearchViewModel.mode = Mode.INCREMENTAL
        iSearchPillVM.setSearchViews()
        // If no incremental data is cached, a new search runs; otherwise the cached data is
        // re-notified on the pill's lifecycle scope.
        if (iSearchPillVM.globalSearchViewModel.getIncrementalData()
                .isEmpty()
        ) {
            iSearchPillVM.doSearch()
        } else {
            iSearchPillVM.globalSearchViewModel.notifyChangeLocal(iSearchPillVM.lifecycleScope)
        }
    }
}
