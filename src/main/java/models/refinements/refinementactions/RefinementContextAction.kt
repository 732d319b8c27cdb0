/*
 * Serializable action holding context strings; data-class equality ignores inherited text and
 * eventObject.
 */
package models.refinements.refinementactions

import kotlinx.serialization.Serializable

@Serializable
data class RefinementContextAction(val context: List<String>) : RefinementBase()
