/*
 * Connects the search's shared refinement list to click handling and analytics. On construction it
 * registers an update callback that logs the visible refinements together with the current search
 * text. onRefinementClick dispatches on the refinement's lowercased action.
 */
package com.cyrorio.liketoknowit.compose.refinements.viewmodels

import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import models.flows.refinmentslistflow.RefinementsListFlow
import models.flows.searchflow.SearchFlow
import models.refinements.Refinement
import org.koin.core.component.KoinComponent
import java.util.Locale

typealias RefinementClick = (Refinement) -> Unit


class RefinementsVM(
    val searchFlow: SearchFlow,
    val showFollow: Boolean
): KoinComponent {
    /**
     * Read from SearchFlow itself, not from the searchFlow constructor argument.
     */
    val refinements: RefinementsListFlow = SearchFlow.refinementsListFlow

    init {
        // Every construction registers this callback. Inside it, refinements names the updated
        // list, not the property.
        refinements.setOnRefinementsUpdate { refinements ->
            refinements.sendVisibleRefinementsEvents(SearchFlow.searchUiFlow.searchText.value)
        }
    }
    /**
     * Lowercasing with Locale.ROOT makes "Replace" and "REPLACE" match. A null action or an
     * unknown action matches no branch.
     */
    val onRefinementClick: RefinementClick = { refinement ->
        val action: String? = refinement.action?.lowercase(Locale.ROOT)
        when (action) {
            "following" -> {

            }

            "replace" -> {
                val value = refinement.value
                if (!value.isNullOrEmpty()) {
                    // Only the first value is used as the new search text.
                    SearchFlow.updateSearchText(value[0])
                }
            }
        }
    }

    private fun List<Refinement>.sendVisibleRefinementsEvents(searchQuery: String) {
        // The event is sent only for two or more refinements; zero or one sends nothing.
        if (size > 1) {
            val refinements = mutableListOf<String>()
            forEach { refinement ->
                if (refinement.action != "following") {
                    refinements.add(refinement.text.toString())
                }
            }

            Eventing.logEvent(
                "/ltk-keyword-search/view/refinement",
                EventTrackingManager.returnJSONObject(
                    mutableListOf<Pair<String, Any>>().apply {
                        add(Pair("search-string", searchQuery))
                        // The texts are joined with commas, e.g. "Dresses" and "Shoes" become
                        // "Dresses,Shoes".
                        add(Pair("refinement_array", refinements.joinToString(",")))
                    }
                )
            )
        }
    }
}
