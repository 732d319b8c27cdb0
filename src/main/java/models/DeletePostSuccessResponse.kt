/*
 * Serializable id and string status pair; both keys are required when decoding because neither has
 * a default.
 */
package models

import kotlinx.serialization.Serializable

@Serializable
data class DeletePostSuccessResponse (
    val id: String,
    val status: String,
)
