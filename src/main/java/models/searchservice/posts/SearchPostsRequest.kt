/*
 * Holds a post search request (query, paging, analytics, filters) and round-trips it through JSON
 * with the shared format from getFormat.
 */
package models.searchservice.posts

import common.getFormat
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
class SearchPostsRequest(
    var query: String = "",
    var page: Int = 0,
    var limit: Int = 20,
    var analytics: List<String> = emptyList(),
    var filters: List<String>? = emptyList(),
) : KoinComponent {

    fun toJsonString(): String {
        return getFormat().encodeToString(serializer(), this)
    }

    fun fromJsonString(jsonString: String) {
        // Decodes into a new instance, then copies each field onto this one, so callers holding
        // this object see the parsed values.
        val request = getFormat().decodeFromString(serializer(), jsonString)
        this.query = request.query
        this.page = request.page
        this.limit = request.limit
        this.analytics = request.analytics
        this.filters = request.filters
    }
}
