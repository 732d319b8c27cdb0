/*
 * One interest-following node decoded from JSON; every field is nullable and defaults to null, so
 * absent keys are allowed.
 */
package models.interests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InterestFollowingNode(
    val id: String? = null,
    @SerialName("dest_node_id") val destNodeId: String? = null,
    @SerialName("is_connected") val isConnected: Boolean? = null
)
