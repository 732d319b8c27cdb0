/*
 * Holds a dropdown filter entry's selection in Compose state; onSelectClick flips it and passes
 * the new value to onClick.
 */
package com.cyrorio.liketoknowit.basecontrols.filterdropdownitem

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

data class FilterDropDownItemVM(
    val name: String,
    val id: String,
    var selected: MutableState<Boolean> = mutableStateOf(false),
    var onClick: ((Boolean) -> Unit)? = null
) {
    fun onSelectClick() {
        selected.value = !selected.value
        onClick?.invoke(selected.value)
    }
}
