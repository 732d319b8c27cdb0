/*
 * Header view model for product search. A focus event hides the logo, cancel and back buttons; a
 * submit event hides only the cancel button; every event then goes on to the base handler.
 * isProductSearch is set at construction and again in setDelegates, which also sets the hint, the
 * lifecycle delegate and the data request delegate.
 */
package com.cyrorio.liketoknowit.compose.search.viewmodels

import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.customcontrols.customsearch.SearchViewEventType
import com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest.IDataRequest
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

class ProductSearchVM(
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
    mutableStateOf(true),
    mutableStateOf(false),
    mutableStateOf(false),
    "ProductSearchVM"
) {
    init {
        isProductSearch = true
    }

    override var onVMEvent: (SearchViewEventType) -> Unit = { event ->
        when (event) {
            SearchViewEventType.HAS_FOCUS_EVENT -> {
                isLogoVisible.value = false
                isCancelButtonVisible.value = false
                isBackButtonVisible.value = false
            }
            SearchViewEventType.SEARCH_SUBMIT_EVENT -> isCancelButtonVisible.value =
                false
            else -> {}
        }
        super.onVMEvent.invoke(event)
    }

    /**
     * setupSearchDelay runs last, after the hint and both delegates are assigned. The logo is
     * hidden here whatever value the constructor received.
     */
    fun setDelegates(
        lifecycleDelegate: LifeCycleDelegate,
        datarequestDelegate: IDataRequest<*, *>,
        hint: String
    ) {
        isLogoVisible.value = false
        isProductSearch = true
        searchHint.value = hint
        lifeCycleDelegate = lifecycleDelegate
        dataRequestDelegate = datarequestDelegate
        setupSearchDelay()
    }
}
