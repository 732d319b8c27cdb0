package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response of GET reaction_counts/.
 */
@Serializable
data class ReactionCountsResponse(
    @SerialName("reaction_counts") val reactionCounts: List<ReactionCountItem> = emptyList(),
)
