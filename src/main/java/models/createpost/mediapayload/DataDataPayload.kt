/*
 * Like Data, but the payload defaults to a new PostDataPayload rather than null.
 */
package models.createpost.mediapayload

import kotlinx.serialization.Serializable

@Serializable
data class DataDataPayload(
    var type : String? = "",
    var payload : PostDataPayload?= PostDataPayload()
)
