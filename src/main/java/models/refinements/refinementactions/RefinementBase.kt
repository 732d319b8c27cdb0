/*
 * Serializable open base for refinement actions, holding text and event key-value pairs.
 */
package models.refinements.refinementactions

import kotlinx.serialization.Serializable
import models.refinements.Refinement

@Serializable
open class RefinementBase {
    var text: String = ""
    var eventObject: List<Pair<String, String>> = mutableListOf()
    /**
     * Does nothing unless a subclass overrides it.
     */
    open fun onClick(refinement: Refinement) {}
}
