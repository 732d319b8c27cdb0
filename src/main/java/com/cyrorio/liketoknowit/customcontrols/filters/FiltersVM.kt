/*
 * Groups the retailer and media-type filter dropdowns and hands their final items to onClose. The
 * two dropdown VMs are assigned after construction and must be set before resetItems or _onClose
 * runs. onChanged copies the status it receives into showReset.
 */
package com.cyrorio.liketoknowit.customcontrols.filters

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.cyrorio.liketoknowit.basecontrols.filterdropdownitem.FilterDropDownItemVM
import com.cyrorio.liketoknowit.customcontrols.filterdropdown.FilterDropDownVM

data class FiltersVM(
    val retailerFilters: List<MutableState<FilterDropDownItemVM>>,
    val mediaTypeFilters: List<MutableState<FilterDropDownItemVM>>,
    val onClose: ((List<FilterDropDownItemVM>, List<FilterDropDownItemVM>) -> Unit)? = null,
    ) {
    var showReset = mutableStateOf(false)
    lateinit var retailersDropDown: FilterDropDownVM
    lateinit var mediaTypesDropDown: FilterDropDownVM

    fun resetItems() {
        retailersDropDown.resetItems()
        mediaTypesDropDown.resetItems()
    }

    fun _onClose() {
        var _retailerFilters = mutableListOf<FilterDropDownItemVM>()
        var _mediaTypeFilters = mutableListOf<FilterDropDownItemVM>()

        // Passes the current item VMs, with their selected flags as they stand at close.
        for (retailer in retailersDropDown.items) {
            _retailerFilters.add(retailer.value)
        }

        for (mediaType in mediaTypesDropDown.items) {
            _mediaTypeFilters.add(mediaType.value)
        }
        onClose?.let {
            it(_retailerFilters, _mediaTypeFilters)
        }
    }

    /**
     * Each call replaces showReset, so it holds whatever status was reported last.
     */
    val onChanged = { status : Boolean -> showReset.value = status }
}
