/*
 * Wraps a facet list and round-trips it through a string using the shared format that getFormat
 * returns.
 */
package models.searchservice.posts

import common.getFormat
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
class ConsumerSearchFacetsResponse(
    var facets: List<Facets> = emptyList()): KoinComponent{
    fun toJsonString(): String {
        return getFormat().encodeToString(serializer(), this)
    }

    fun fromJsonString(jsonString: String) {
        val dto = getFormat().decodeFromString(serializer(), jsonString)
        // Copies the decoded facets into this instance, updating it in place.
        this.facets = dto.facets
    }
}
