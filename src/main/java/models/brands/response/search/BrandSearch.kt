/*
 * Wraps the list of brands from a search and converts it to and from JSON through the shared
 * `format` serializer.
 */
package models.brands.response.search

import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import models.brands.response.brand.Brand

@Serializable
data class BrandSearch(
    // the list of brands returned from the search request
    var brands: List<Brand>? = null
) {
    fun toJsonString(): String {
        return format.encodeToString(this)
    }

    /**
     * Ignores this instance's own list and returns a new object decoded from the text; any
     * decoding failure reaches the caller uncaught.
     */
    fun fromJsonString(jsonString: String): BrandSearch {
        return format.decodeFromString<BrandSearch>(jsonString)
    }
}
