package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * How often one reaction was given to one entity, and whether the user gave it.
 */
@Serializable
data class ReactionCountItem(
    @SerialName("entity_id") val entityId: String = "",
    val reaction: String = "",
    val count: Int = 0,
    val selected: Boolean = false,
)
