/*
 * Holds one facet field and its values, converted to and from JSON with the format from getFormat;
 * fromJsonString overwrites both fields of this instance in place.
 */
package models.searchservice.posts

import common.getFormat
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent

@Serializable
class Facets(
    var field: String? = null,
    var values: List<Values> = emptyList()
) :  KoinComponent{

    fun toJsonString(): String {
        return getFormat().encodeToString(this)
    }

    fun fromJsonString(jsonString: String) {
        // Both fields are set only after decoding succeeds.
        val decoded = getFormat().decodeFromString<Facets>(jsonString)
        field = decoded.field
        values = decoded.values
    }
}
