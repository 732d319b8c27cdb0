/*
 * Serializable request body pairing a reaction with its target entity's id and type.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReactionRequest(
    @SerialName("entity_id")  val entityId: String,
    @SerialName("entity_type") val entityType: String,
    val reaction: String
)
