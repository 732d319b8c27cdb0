package models.refinements.refinementactions

import kotlinx.serialization.Serializable
import models.flows.searchflow.SearchFlow
import models.refinements.Refinement

/**
 * A [RefinementBase] that replaces the searchbox text and clears the suggestions when clicked.
 *
 * @property[replaceText] The [String] to replace searchbox text with.
 */
@Serializable
data class RefinementReplaceAction(
    var replaceText: String
) : RefinementBase() {
    /**
     * Replaces the searchbox text with replaceText, then empties the suggestion list, so the old
     * suggestions are not left showing for the new text.
     */
    override fun onClick(refinement: Refinement) {
        SearchFlow.updateSearchText(replaceText, true, false)
        SearchFlow.suggestionsListFlow.clear()
    }
}
