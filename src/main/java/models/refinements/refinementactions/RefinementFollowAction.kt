/*
 * Serializable refinement action whose single field defaults to "follow" when not supplied.
 */
package models.refinements.refinementactions

import kotlinx.serialization.Serializable

@Serializable
data class RefinementFollowAction(
    val fixed: String = "follow"
): RefinementBase()
