/*
 * Carries global search parameters and encodes them as JSON through the shared format; only query
 * and analytics must be supplied, the rest have defaults.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SearchGlobalRequest(
    val query: String,
    @SerialName(value = "facet_filters")
    val facetFilters: List<String> = emptyList(),
    val context: List<String> = listOf("country_US"),
    val page: Int = 0,
    val limit: Int = 20,
    val analytics: List<String>,
    val filters: List<String> = emptyList(),
) {

    /**
     * facetFilters is written under the JSON key facet_filters.
     */
    fun toJsonString(): String = format.encodeToString(
        SearchGlobalRequest.serializer(),
        this,
    )
}
