/*
 * Drives the favorites search pill: it starts from the given hint and visibility flags, changes
 * logo, button and keyboard state in response to search events, and then passes each event on to
 * the base handler. A sort click goes to an attached favorites products view model. The sort
 * delegate is installed through setDelegates.
 */
package com.cyrorio.liketoknowit.compose.search.viewmodels

import androidx.compose.runtime.mutableStateOf

import com.cyrorio.liketoknowit.compose.favoriteproduct.FavoriteProductsVM
import com.cyrorio.liketoknowit.customcontrols.customsearch.SearchViewEventType
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates.SortByDelegate

class FavoritesSearchVM(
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
    mutableStateOf(false),
    mutableStateOf(false),
    mutableStateOf(false),
    mutableStateOf(false),
    "FavoritesSearchVM"
) {
    /**
     * Attached from outside after construction; while it is null, a sort click does nothing here.
     */
    var favoriteProductsVM : FavoriteProductsVM? = null

    init {
        isFavoritesSearch = true
    }

    /**
     * Local state changes run first, and then every event, matched or not, reaches the base
     * handler. Focus hides the logo and both buttons, while clear only requests that the keyboard
     * be hidden.
     */
    override var onVMEvent: (SearchViewEventType) -> Unit = {
        val sT = it
        when (sT) {
            SearchViewEventType.HAS_FOCUS_EVENT -> {
                isLogoVisible.value = false
                isCancelButtonVisible.value = false
                isBackButtonVisible.value = false
            }
            SearchViewEventType.SEARCH_SUBMIT_EVENT -> {
                isCancelButtonVisible.value = false
            }
            SearchViewEventType.CLEAR_CLICK_EVENT -> {
                hideKeyBoard.value = true
            }
            SearchViewEventType.SORT_CLICK_EVENT -> {
                sortBy()
            }
            else -> {}
        }
        super.onVMEvent.invoke(it)
    }

    private fun sortBy() {
        favoriteProductsVM?.sortBy()
    }

    fun setDelegates(
        sortbyDelegate: SortByDelegate
    ) {
        isFavoritesSearch = true
        sortByDelegate = sortbyDelegate
    }
}
