package models.brands.response.status

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A single node entry in the brands status response.
 */
@Serializable
data class Node(
    var id:String? = null,
    @SerialName("is_connected") var isConnected: Boolean? = null,

    )
