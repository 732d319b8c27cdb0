/*
 * Provides a base search flow whose text-update and fetch hooks do nothing until a subclass
 * overrides them. It keeps a search history stack and passes UI element visibility calls to the
 * shared SearchFlow.searchUiFlow. The back button pops the history and replays the new current
 * entry through the three-argument updateSearchText.
 */
package models.flows.basesearchflow

import common.api.Api

import models.flows.dataflow.DataFlowView
import models.flows.refinmentslistflow.RefinementsListFlow
import models.flows.searchflow.SearchFlow
import models.flows.searchflow.SearchHistory
import models.flows.searchuiflow.SearchUiElements
import models.flows.searchuiflow.SearchUiFlow
import models.flows.suggestionslistflow.SuggestionsListFlow

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

open class BaseSearchFlow(view: String): DataFlowView(view), KoinComponent {
    val api: Api by inject()

    /**
     * Reading api here resolves the lazy Koin injection while the object is being constructed, so
     * Koin must already be started when this class is built.
     */
    val appVersion = api.buildConfig.APP_VERSION

    open fun updateSearchText(text: String, addToHistory: Boolean = true) {}

    open fun updateSearchText(text: String, addToHistory: Boolean, includeSuggestions: Boolean) {}

    open fun fetchRefinements(text: String) {}

    open fun fetchSuggestions(text: String) {}

    fun backButtonPressed() {
        // An empty history makes back do nothing. Passing addToHistory as false stops the replayed
        // entry from being pushed onto the history again.
        if(searchHistory.items.size > 0) {
            searchHistory.pop()

            updateSearchText(searchHistory.getCurrentItem(), addToHistory = false, includeSuggestions = true)
        }
    }

    val refinementsListFlow = RefinementsListFlow()
    val suggestionsListFlow = SuggestionsListFlow()
    val searchUiFlow = SearchUiFlow()

    fun addUiElement(uiElement: SearchUiElements) {
        SearchFlow.searchUiFlow.addUiElement(uiElement)
    }

    fun isUiElementVisible(uiElement: SearchUiElements): Boolean {
        return SearchFlow.searchUiFlow.isUiElementVisible(uiElement)
    }

    fun removeUiElement(uiElement: SearchUiElements) {
        SearchFlow.searchUiFlow.removeUiElement(uiElement)
    }

    fun initializeUiElements(uiElements: List<SearchUiElements>) {
        SearchFlow.searchUiFlow.initializeUiElements(uiElements)
    }

    val searchHistory = SearchHistory()
}
