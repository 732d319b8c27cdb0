package models.createpost.mediapayload

import kotlinx.serialization.Serializable

/**
 * Both fields are optional, so JSON missing type or payload still decodes.
 */
@Serializable
// Image data, holding the type and the image payload
data class DataImage(var type: String? = "", var payload: PayloadImage? = null)
