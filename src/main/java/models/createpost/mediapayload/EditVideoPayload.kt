/*
 * Serializable wrapper for one optional string; a missing field decodes to null.
 */
package models.createpost.mediapayload

import kotlinx.serialization.Serializable

@Serializable
data class EditVideoPayload(
    var value: String? = null
)
