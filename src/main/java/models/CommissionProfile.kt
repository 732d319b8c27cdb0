/*
 * Groups commission offers; a missing offers key decodes as an empty list.
 */
package models

import kotlinx.serialization.Serializable

@Serializable
data class CommissionProfile(
    val offers: List<CommissionOffer> = emptyList()
)
