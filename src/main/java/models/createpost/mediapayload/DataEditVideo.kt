/*
 * Serializable type string paired with a nullable list of strings, defaulting to null.
 */
package models.createpost.mediapayload

import kotlinx.serialization.Serializable

@Serializable
data class DataEditVideo(
    var type : String? = "",
    var payload : List<String>? = null
)
