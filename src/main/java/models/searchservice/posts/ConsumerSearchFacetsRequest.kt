/*
 * Serializes a facets body with the shared format; unset fields keep their defaults, such as the
 * flag false and empty indexes and facet fields.
 */
package models.searchservice.posts

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Body of the consumer search facets call: which facet fields to count for the query.
 */
@Serializable
data class ConsumerSearchFacetsRequest(
    val query: String = "",
    @SerialName("covering_nerdery_request_flag") val coveringNerderyRequestFlag: Boolean = false,
    @SerialName("user_id") val userId: String = "",
    val indexes: List<String> = emptyList(),
    @SerialName("facet_fields") val facetFields: List<String> = emptyList(),
) {
    fun toJsonString(): String = format.encodeToString(serializer(), this)
}
