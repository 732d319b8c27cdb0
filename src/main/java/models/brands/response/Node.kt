/*
 * Serializable pair of nullable id and type strings, both defaulting to null.
 */
package models.brands.response

import kotlinx.serialization.Serializable

@Serializable
data class Node(
    var id: String? = null,
    var type: String? = null
)
