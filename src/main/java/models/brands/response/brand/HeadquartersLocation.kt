/*
 * Serializable city, country and region; each defaults to null when missing.
 */
package models.brands.response.brand

import kotlinx.serialization.Serializable

@Serializable
public data class HeadquartersLocation(
    public var city: String? = null,
    public var country: String? = null,
    public var region: String? = null
)
