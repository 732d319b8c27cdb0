/*
 * Serializable context for an interests request: an entry point is required, and the other three
 * fields default to null.
 */
package models.interests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized keys come from SerialName, so renaming properties leaves the encoded keys unchanged.
 */
@Serializable
data class InterestsContext(
    @SerialName("entry_point") val entryPoint: String,
    @SerialName("previous_point") val previousPoint: String? = null,
    @SerialName("entry_type") val entryType: String? = null,
    @SerialName("entry_id") val entryId: String? = null,
)
