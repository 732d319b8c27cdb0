/*
 * Serializable record of four nullable fields, each left null when its key is absent.
 */
package models.brands.response.follows.sample

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Node (
	@SerialName("created_at"   ) var createdAt   : String?  = null,
	var id           : String?  = null,
	@SerialName("is_connected" ) var isConnected : Boolean? = null,
	var type         : String?  = null
)
