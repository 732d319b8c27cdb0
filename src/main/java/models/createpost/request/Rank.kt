/*
 * Carries optional after_id and before_id strings for a create-post request, both defaulting to
 * null.
 */
package models.createpost.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Rank(
    @SerialName(value = "after_id") var afterId: String? = null,
    @SerialName(value = "before_id") var beforeId: String? = null
)
