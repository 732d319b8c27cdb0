package models.refinements.refinementactions

import kotlinx.serialization.Serializable

/**
 * A [RefinementBase] that carries a pivot action.
 *
 * @property[pivotAction] The [String] representing the pivot action.
 */
@Serializable
data class RefinementPivotAction(val pivotAction: String) : RefinementBase()
