/*
 * Holds the refinement chips for the current text as a StateFlow, plus one optional callback.
 * updateData sets the flow and then calls the callback synchronously with the same list; clear
 * goes through updateData, so the callback also receives the empty list.
 */
package models.flows.refinmentslistflow

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import models.flows.updatingdataflow.UpdatingDataFlow
import models.refinements.Refinement

/**
 * The refinement chips shown for the current search text.
 */
class RefinementsListFlow : UpdatingDataFlow() {
    private val _dataStateFlow = MutableStateFlow<List<Refinement>>(emptyList())
    val dataStateFlow: StateFlow<List<Refinement>> = _dataStateFlow.asStateFlow()

    private var onRefinementsUpdate: ((List<Refinement>) -> Unit)? = null

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnRefinementsUpdate(listener: (List<Refinement>) -> Unit) {
        onRefinementsUpdate = listener
    }

    fun updateData(refinements: List<Refinement>) {
        _dataStateFlow.value = refinements
        onRefinementsUpdate?.invoke(refinements)
    }

    fun clear() {
        updateData(emptyList())
    }
}
