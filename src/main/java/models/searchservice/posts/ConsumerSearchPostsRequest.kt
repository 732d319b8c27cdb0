/*
 * Builds the consumer search body under its wire names, either directly or through the
 * global-search and creator-shop constructors, which both map onto the primary one. Neither
 * secondary constructor sets page_size or the flag, so those stay 20 and false, and only the
 * creator-shop form sets filter.
 */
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
    /**
     * The global search form: [personalizationId] is the user id; the body pages by [page] alone,
     * so the hit offset [from] has no field of its own.
     */
    constructor(
        query: String,
        page: Int,
        from: Int,
        personalizationId: String,
        types: List<String>,
        country: String?,
        countryLanguage: String?,
    ) : this(
        search_query = query,
        user_id = personalizationId,
        types = types,
        geo_country_code = country,
        language = countryLanguage,
        current_page = page,
    )

    /**
     * The creator shop form: [indexType] lists the types searched and [filters] the selected
     * refinements; a searchable title is the same as a non-empty query, which the body carries.
     */
    constructor(
        query: String,
        page: Int,
        userId: String,
        isTitleSearchable: Boolean,
        indexType: List<String>,
        filters: List<List<Filter>>?,
        countryCode: String?,
        language: String?,
    ) : this(
        search_query = query,
        user_id = userId,
        types = indexType,
        geo_country_code = countryCode,
        language = language,
        current_page = page,
        filter = filters,
    )

    /**
     * Encodes with the shared format, so whether defaults and nulls are written depends on that
     * format's settings.
     */
    fun toJsonString(): String = format.encodeToString(serializer(), this)
}
