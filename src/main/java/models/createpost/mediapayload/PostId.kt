/*
 * Wraps one nullable string so it serializes as an object with a single "value" key.
 */
package models.createpost.mediapayload

import kotlinx.serialization.Serializable

@Serializable
data class PostId(
    var value: String? = null
)
