/*
 * Base state for data flows: a loading flag and a total count held as StateFlows, plus page
 * bookkeeping kept in plain fields that collectors cannot observe. Each piece is set on its own;
 * nothing here ties the count and the page values together.
 */
package models.flows.updatingdataflow

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * A data flow that tells its observers when it is loading, how many items the source holds in
 * total, and which page of the source it has loaded.
 */
open class UpdatingDataFlow {
    private val _updatingDataFlow = MutableStateFlow(false)
    val updatingDataFlow: StateFlow<Boolean> = _updatingDataFlow.asStateFlow()

    fun setUpdating(updating: Boolean) {
        _updatingDataFlow.value = updating
    }

    private val _totalItemsCount = MutableStateFlow(0)
    val totalItemsCount: StateFlow<Int> = _totalItemsCount.asStateFlow()

    fun updateCount(count: Int) {
        _totalItemsCount.value = count
    }

    /**
     * These change only through the set functions below and emit nothing, so readers must poll
     * them.
     */
    var flowPage: Int = 0
        private set
    var flowNbPages: Int = 0
        private set
    var flowNbHits: Int = 0
        private set

    /**
     * JvmName is needed because the property already owns the JVM names setFlowPage and
     * getFlowPage; the same holds for the other renamed functions.
     */
    @JvmName("changeFlowPage")
    fun setFlowPage(page: Int) {
        flowPage = page
    }

    @JvmName("currentFlowPage")
    fun getFlowPage(): Int = flowPage

    @JvmName("changeFlowNbPages")
    fun setFlowNbPages(nbPages: Int) {
        flowNbPages = nbPages
    }

    @JvmName("changeFlowNbHits")
    fun setFlowNbHits(nbHits: Int) {
        flowNbHits = nbHits
    }

    @JvmName("currentFlowNbHits")
    fun getFlowNbHits(): Int = flowNbHits
}
