/*
 * Carries brands, recommendations and meta data, converted to and from JSON through the shared
 * format instance.
 */
package models.brands.response.recommendations

import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import models.Meta
import models.brands.response.brand.Brand

@Serializable
data class BrandRecommendations(
    var brands: List<Brand>? = emptyList(),
    var recommendations: List<Recommendation>? = emptyList(),
    var meta: Meta? = Meta()
) {
    fun toJsonString(): String = format.encodeToString(this)

    /**
     * Needs an existing instance to call but returns a newly decoded object, and decoding errors
     * propagate to the caller uncaught.
     */
    fun fromJsonString(jsonString: String): BrandRecommendations = format.decodeFromString(jsonString)
}
