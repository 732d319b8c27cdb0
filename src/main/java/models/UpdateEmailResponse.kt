/*
 * Serializable API response whose user payload is optional and defaults to null.
 */
package models

import kotlinx.serialization.Serializable

/**
 * The null default lets decoding succeed when the user field is missing.
 */
@Serializable
data class UpdateEmailResponse(
    var user: User? = null
) : ApiResponse<User>()
