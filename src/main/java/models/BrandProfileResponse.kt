/*
 * Serializable wrapper whose brand decodes to null when the field is absent.
 */
package models

import kotlinx.serialization.Serializable

@Serializable
data class BrandProfileResponse (
    val brand: BrandProfile? = null
)
