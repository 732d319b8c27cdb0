/*
 * Serializable shop statistics; the JSON key user_commissions maps to userCommissions, and other
 * keys match property names.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ShopStats(
    @SerialName("user_commissions")
    val userCommissions: Double,
    val followers: Int,
    val emails: Int,
    val likes: Int
)
