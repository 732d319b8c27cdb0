/*
 * Holds a post search request and converts it to and from JSON with creatorShopLegacyJson.
 * toJsonString encodes the current fields, while fromJsonString decodes a payload and copies every
 * field into this existing instance instead of returning a new one.
 */
package models.searchservice.posts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent

@Serializable
class CreatorShopLegacySearchRequest(
    var query: String = "",
    var page: Int = 0,
    var limit: Int = 20,
    @SerialName("profile_id")
    var profileId: String = "",
    var ranking: String = RANKING_RECENT,
    var analytics: List<String> = emptyList(),
    var context: List<String> = emptyList(),
    var filters: List<String> = emptyList()
) : KoinComponent {

    fun toJsonString(): String {
        return creatorShopLegacyJson.encodeToString(this)
    }

    fun fromJsonString(jsonString: String) {
        // Decoding finishes before any field is assigned, so a parse failure throws and leaves
        // this instance unchanged.
        val decoded = creatorShopLegacyJson.decodeFromString<CreatorShopLegacySearchRequest>(jsonString)
        query = decoded.query
        page = decoded.page
        limit = decoded.limit
        profileId = decoded.profileId
        ranking = decoded.ranking
        analytics = decoded.analytics
        context = decoded.context
        filters = decoded.filters
    }

    companion object {
        const val RANKING_RELEVANT = "relevant"
        const val RANKING_TRENDING = "trending"
        const val RANKING_RECENT = "recent"
    }
}
