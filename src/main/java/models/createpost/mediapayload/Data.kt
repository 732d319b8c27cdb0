/*
 * Serializable pair of a type string, defaulting empty, and an optional Payload.
 */
package models.createpost.mediapayload

import kotlinx.serialization.Serializable

@Serializable
data class Data(
    var type : String? = "",
    var payload : Payload?= null
)
