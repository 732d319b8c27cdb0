/*
 * Holds the Compose state of a brand search field and turns search view events into state changes
 * plus a forwarded callback. Each event passed to onVMEvent may first change keyboard or cancel
 * button visibility. It then hands the event type and a text to onSearchEvent, if one is set.
 */
package com.cyrorio.liketoknowit.compose.brands.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue

import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.customcontrols.customsearch.SearchViewEventType

class SearchBrandsWidgetVM(
    val searchHint: MutableState<String> = mutableStateOf(""),
    val searchQuery: MutableState<String> = mutableStateOf(""),
    val isCancelButtonVisible: MutableState<Boolean> = mutableStateOf(false),
    var onSearchEvent: ((eventType: SearchViewEventType, text: String?) -> Unit)? =
        null,
) : IBaseVM {
    /**
     * Change and clear events reset this to false. Those events are forwarded whether or not it
     * was set.
     */
    var ignoreTextChange = false

    val text: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue(""))
    val hideKeyBoard = mutableStateOf(false)

    var onVMEvent = { eventType: SearchViewEventType ->

        when (eventType) {
            // Focus shows the cancel button and clears hideKeyBoard before it forwards the current
            // text.
            SearchViewEventType.HAS_FOCUS_EVENT -> {
                hideKeyBoard.value = false
                isCancelButtonVisible.value = true
                onSearchEvent?.invoke(SearchViewEventType.HAS_FOCUS_EVENT, text.value.text)
            }
            SearchViewEventType.SEARCH_SUBMIT_EVENT -> {
                onSearchEvent?.invoke(SearchViewEventType.SEARCH_SUBMIT_EVENT, text.value.text)
            }
            SearchViewEventType.SEARCH_CHANGED_EVENT -> {
                if (ignoreTextChange) {
                    ignoreTextChange = false
                }

                onSearchEvent?.invoke(SearchViewEventType.SEARCH_CHANGED_EVENT, text.value.text)
            }
            SearchViewEventType.CLEAR_CLICK_EVENT -> {
                if (ignoreTextChange) {
                    ignoreTextChange = false
                }

                // Clear and cancel forward an empty string instead of the field's text, and the
                // text state is not reset here.
                onSearchEvent?.invoke(SearchViewEventType.CLEAR_CLICK_EVENT, "")
            }
            SearchViewEventType.CANCEL_CLICK_EVENT -> {
                isCancelButtonVisible.value = false

                onSearchEvent?.invoke(SearchViewEventType.CANCEL_CLICK_EVENT, "")
            }
            else -> {

            }
        }

    }
}
