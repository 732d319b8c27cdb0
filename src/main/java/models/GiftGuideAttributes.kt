/*
 * Serializable pair of optional gift-guide attributes, each defaulting to an empty string when
 * absent, though null is allowed.
 */
package models

import kotlinx.serialization.Serializable

@Serializable
data class GiftGuideAttributes(
    val occasion: String?= "",
    val audience: String?= ""
)
