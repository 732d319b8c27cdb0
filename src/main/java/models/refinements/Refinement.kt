/*
 * Decodes one refinement chip and turns its action string into a behaviour object. chipType and
 * refinementAction both compare the action case-insensitively, and onClick hands the chip itself
 * to the action, which is built lazily.
 */
package models.refinements

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import models.refinements.refinementactions.RefinementBase
import models.refinements.refinementactions.RefinementContextAction
import models.refinements.refinementactions.RefinementDeeplinkAction
import models.refinements.refinementactions.RefinementFilterAction
import models.refinements.refinementactions.RefinementFollowAction
import models.refinements.refinementactions.RefinementPivotAction
import models.refinements.refinementactions.RefinementReplaceAction
import java.util.Locale

/**
 * One refinement chip of the search/refinements response ({"text", "action", "value",
 * "sponsored", "ttl"}). Its action name picks the action run on a click.
 */
@Serializable
data class Refinement(
    val text: String? = null,
    val action: String? = null,
    val value: List<String>? = null,
    val sponsored: Boolean? = null,
    val ttl: Long? = null,
) {
    /** Whether a filter chip is selected. */
    class SelectedFlow {
        /**
         * Selection is local UI state; setting the same value twice emits only once.
         */
        private val _selected = MutableStateFlow(false)
        val selected: StateFlow<Boolean> = _selected.asStateFlow()

        fun update(selected: Boolean) {
            _selected.value = selected
        }
    }

    /**
     * Transient and declared in the body, so decoding starts unselected, and equals, hashCode and
     * copy ignore it; a copy gets a fresh, unselected flow.
     */
    @Transient
    val selectedFlow = SelectedFlow()

    val chipType: RefinementChipType
        get() = if (action?.lowercase(Locale.ROOT) == "filter") RefinementChipType.FILTER else RefinementChipType.ASSIST

    /**
     * Built once, on first access, and reused by every later onClick.
     */
    val refinementAction: RefinementBase by lazy {
        val first = value?.firstOrNull().orEmpty()
        // Example: action Replace with value [shoes, boots] gives RefinementReplaceAction(shoes);
        // follow and following share one action, context receives the whole list, and an unknown
        // action gets RefinementBase.
        when (action?.lowercase(Locale.ROOT)) {
            "replace" -> RefinementReplaceAction(first)
            "filter" -> RefinementFilterAction(first, text.orEmpty())
            "pivot" -> RefinementPivotAction(first)
            "deeplink" -> RefinementDeeplinkAction(first)
            "follow", "following" -> RefinementFollowAction()
            "context" -> RefinementContextAction(value.orEmpty())
            else -> RefinementBase()
        }.also { it.text = text.orEmpty() }
    }

    fun onClick() {
        refinementAction.onClick(this)
    }
}
