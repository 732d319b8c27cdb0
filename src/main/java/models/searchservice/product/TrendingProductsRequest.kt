/*
 * Holds the body of a trending-products search request and converts it to and from JSON through
 * the shared format instance. Decoding overwrites this object's fields rather than returning a new
 * object.
 */
package models.searchservice.product

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When JSON is decoded, any key it lacks takes the default shown here, for example limit 20 and
 * page 0.
 */
@Serializable
class TrendingProductsRequest(
    @SerialName("ranking") var ranking: String = "trending",
    @SerialName("profile_id") var profileId: String = "",
    @SerialName("analytics") var analytics: List<String> = emptyList(),
    @SerialName("query") var query: String = "",
    @SerialName("filters") var filters: List<String>? = emptyList(),
    @SerialName("page") var page: Int = 0,
    @SerialName("context") var context: List<String> = listOf("include:gallery_products"),
    @SerialName("limit") var limit: Int = 20
) {

    fun toJsonString(): String {
        return format.encodeToString(serializer(), this)
    }

    /**
     * Decodes into a temporary instance, then copies every field onto this one, so a JSON null for
     * filters leaves filters null.
     */
    fun fromJsonString(jsonString: String) {
        val theClass = format.decodeFromString(serializer(), jsonString)
        ranking = theClass.ranking
        profileId = theClass.profileId
        analytics = theClass.analytics
        query = theClass.query
        filters = theClass.filters
        page = theClass.page
        context = theClass.context
        limit = theClass.limit
    }
}
