/*
 * Serializable refinement action that pairs a filter action string with the name shown for it.
 */
package models.refinements.refinementactions

import kotlinx.serialization.Serializable

@Serializable
data class RefinementFilterAction(
    val filterAction: String,
    val displayName: String
): RefinementBase()
