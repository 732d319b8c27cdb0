/*
 * Decodes a status and user; a missing status becomes 0, not null.
 */
package models

import kotlinx.serialization.Serializable

@Serializable
data class RestUser(
    val status: Int? = 0,
    val user: User? = null
)
