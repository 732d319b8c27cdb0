/*
 * Holds a search keyword and result limit, and encodes itself to a JSON string with the shared
 * getFormat() format.
 */
package models.interests

import common.getFormat
import kotlinx.serialization.Serializable

@Serializable
data class SearchInterestsRequest(
    val keyword: String,
    val limit: Int,
) {
    companion object
    fun toJsonString(): String {
        return getFormat().encodeToString<SearchInterestsRequest>(this)
    }
}
