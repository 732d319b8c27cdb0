/*
 * Holds a nullable list of Brand profiles, defaulting to empty, and converts it to and from JSON
 * with the common format.
 */
package models.brands.response.profiles

import common.format
import kotlinx.serialization.Serializable
import models.brands.response.brand.Brand

@Serializable
data class BrandProfiles(var profiles: List<Brand>? = listOf()) {
    fun toJsonString(): String {
        return format.encodeToString(serializer(), this)
    }

    /**
     * Ignores this instance's state and returns a new object decoded from the string.
     */
    fun fromJsonString(jsonString: String): BrandProfiles {
        return format.decodeFromString(serializer(), jsonString)
    }
}
