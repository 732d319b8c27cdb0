package models.searchservice.posts

import common.format
import kotlinx.serialization.Serializable

/**
 * Body of the consumer search (posts and products): the query, what to search and the page. The
 * property names are the wire names.
 */
@Serializable
data class ConsumerSearchPostsRequest(
    val search_query: String = "",
    val covering_nerdery_request_flag: Boolean = false,
    val user_id: String = "",
    val types: List<String> = emptyList(),
    val geo_country_code: String? = null,
    val language: String? = null,
    val current_page: Int = 0,
    val page_size: Int = 20,
    val filter: List<List<Filter>>? = null,
) {
    fun toJsonString(): String = format.encodeToString(serializer(), this)
}
