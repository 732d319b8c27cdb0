/*
 * Models a cover photo for kotlinx serialization, mapping snake_case JSON keys onto properties.
 */
package models.createpost.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CoverPhoto(
    var id: String = "",
    var state: String? = "",
    @SerialName("media_cdn_url")
    var mediaCdnUrl: String? = null,
    @SerialName("type_properties")
    var typeProperties: TypeProperties? = TypeProperties()
)
