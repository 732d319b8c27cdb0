/*
 * Serializable id and url, each defaulting to null when missing.
 */
package models.brands.response.brand

import kotlinx.serialization.Serializable

@Serializable
public data class Platform(
    public var id: String? = null,
    public var url: String? = null
)
