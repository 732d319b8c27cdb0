/*
 * Serializable deletion result whose count and status are null when the payload omits them.
 */
package models

import kotlinx.serialization.Serializable

@Serializable
data class DeleteCommentResponse(
    val deletedCount: Int? = null,
    val status: String? = null
)
