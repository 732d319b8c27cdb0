/*
 * Describes media for a create-post request; only origin_id is renamed, so other JSON keys match
 * the property names.
 */
package models.createpost.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Media(
    var origin: String? = null,
    @SerialName("origin_id")
    var originId: String? = null,
    var type: String? = null
)
