/*
 * Keeps the bar text as a StateFlow, a flag telling whether the last change came from the app, and
 * a plain set of visible elements. The element set is not observable, so screens must call
 * isUiElementVisible again after changing it.
 */
package models.flows.searchuiflow

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The state of the search bar: its text and which optional elements it shows.
 */
class SearchUiFlow {
    private val _searchText = MutableStateFlow("")
    val searchText: StateFlow<String> = _searchText.asStateFlow()

    // true while the text was set by the app (a recent search, a refinement), not typed, so the
    // search box does not start an incremental fetch for it
    var ignoreChange: Boolean = false
        private set

    fun updateSearchText(text: String, ignoreChange: Boolean = false) {
        // The flag is written before the text, so a collector reacting to the new text reads the
        // matching flag; a call with the default resets it to false.
        this.ignoreChange = ignoreChange
        _searchText.value = text
    }

    private val visibleElements = mutableSetOf<SearchUiElements>()

    fun addUiElement(uiElement: SearchUiElements) {
        visibleElements.add(uiElement)
    }

    fun isUiElementVisible(uiElement: SearchUiElements): Boolean = visibleElements.contains(uiElement)

    fun removeUiElement(uiElement: SearchUiElements) {
        visibleElements.remove(uiElement)
    }

    fun initializeUiElements(uiElements: List<SearchUiElements>) {
        // Replaces the whole set; duplicates in the list collapse into one entry.
        visibleElements.clear()
        visibleElements.addAll(uiElements)
    }
}
