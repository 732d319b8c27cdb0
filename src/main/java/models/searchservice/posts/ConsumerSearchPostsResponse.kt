/*
 * Carries a page of post search results and turns it into JSON, or fills it from JSON, using the
 * shared format.
 */
package models.searchservice.posts

import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent

@Serializable
class ConsumerSearchPostsResponse(
    var items: List<Items> = listOf(),
    var total: Int? = 0,
    var complete: Boolean? = false
) : KoinComponent {

    fun toJsonString(): String {
        return format.encodeToString(this)
    }

    /**
     * Decodes into a new object, then copies all three fields onto this one, so keys absent from
     * the JSON reset those fields to their declared defaults.
     */
    fun fromJsonString(jsonString: String) {
        val response = format.decodeFromString<ConsumerSearchPostsResponse>(jsonString)
        this.items = response.items
        this.total = response.total
        this.complete = response.complete
    }

}
