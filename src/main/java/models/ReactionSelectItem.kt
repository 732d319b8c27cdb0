/*
 * Serializable reaction entry with a count; every field has a default, so missing JSON keys still
 * decode.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReactionSelectItem(
    @SerialName("entity_type") val entityType: String = "",
    @SerialName("entity_id") val entityId: String = "",
    val reaction: String = "",
    val count: Int = 0
)
