/*
 * Holds a filter dropdown's state: an expanded flag, a subheader summarising the selected items,
 * and an "all" option. Init records each item's starting selection, sets each item's click to
 * onItemClick and takes the subheader baseline. After that, each click rebuilds the subheader
 * through populateSubHeader, which tells onChanged whether the text now differs from that
 * baseline.
 */
package com.cyrorio.liketoknowit.customcontrols.filterdropdown

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.cyrorio.liketoknowit.basecontrols.filterdropdownitem.FilterDropDownItemVM

data class FilterDropDownVM(
    val header: String,
    val _subHeader: String,
    val items: List<MutableState<FilterDropDownItemVM>>,
    val onChanged: ((Boolean) -> Unit)? = null
    ) {
    var expanded = mutableStateOf(false)
    var allSelected = mutableStateOf(false)
    var subHeader = mutableStateOf(_subHeader)
    var listHeader = mutableStateOf(_subHeader)
    var initialItems: MutableList<Boolean> = mutableListOf()
    var initialSubHeader: String = ""
    private var baselineTaken = false

    /**
     * Runs only on click, so it can reach filterDropDownItem declared below; any item click clears
     * the "all" option and ignores the flag passed in.
     */
    var onItemClick = { _: Boolean -> filterDropDownItem.value.selected.value = false; populateSubHeader() }
    /**
     * Choosing "all" deselects every item and restores the default subheader; clearing it
     * recomputes the text from the items.
     */
    var onAllSelectedClick = { value: Boolean ->
        if (value) {
            for (item in items) {
                item.value.selected.value = false
            }
            subHeader.value = _subHeader
        }
        else {
            populateSubHeader()
        }
        updateOnChangedStatus()
    }
    var filterDropDownItem = mutableStateOf(
        FilterDropDownItemVM(
            listHeader.value,
            "",
            allSelected,
            onAllSelectedClick
        )
    )

    init {
        for (item in items) {
            initialItems.add(item.value.selected.value)
            item.value.onClick = onItemClick
        }

        // Taken after populateSubHeader runs, so it holds the subheader for the starting
        // selection.
        populateSubHeader()
        initialSubHeader = subHeader.value
        // Until this is set, updateOnChangedStatus returns early, so the populateSubHeader call
        // above reports nothing.
        baselineTaken = true
        updateOnChangedStatus()
    }

    fun resetItems() {
        // Restores by index, so items must keep the order and size they had at construction.
        initialItems.forEachIndexed { index, initialSelected ->
            items[index].value.selected.value = initialSelected
        }
        populateSubHeader()
    }

    fun onExpandClick() {
        expanded.value = !expanded.value
    }

    fun updateOnChangedStatus() {
        if (!baselineTaken) return
        onChanged?.let {
            // Change is judged by the subheader text alone, not by which items are selected.
            it(!initialSubHeader.equals(subHeader.value))
        }
    }

    fun populateSubHeader() {
        // Counts the selected items after the first one; stays -1 when none is selected
        var numSelected = -1
        var firstSelected = ""
        for (item in items) {
            if (item.value.selected.value) {
                numSelected++
                if (firstSelected == "") {
                    firstSelected = item.value.name
                }
            }
        }

        when {
            // Example: three selected with the first named A gives numSelected 2 and "A + 2"; one
            // selected gives 0 and just its name.
            numSelected > 0 -> subHeader.value = "$firstSelected + $numSelected"
            numSelected < 0 -> subHeader.value = _subHeader
            else -> subHeader.value = firstSelected
        }
        updateOnChangedStatus()
    }
}
