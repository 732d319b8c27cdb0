/*
 * Describes a search item with a type, an id, an exact-match flag and child entries, and converts
 * it to and from JSON with the shared format, where isExactMatch maps to the is_exact_match key.
 */
package models.searchservice.posts

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
class Items(
    var type: String? = "",
    var id: String? = "",
    @SerialName("is_exact_match")
    var isExactMatch: Boolean? = false,
    var children: List<Children> = emptyList()
) : KoinComponent {
    fun toJsonString() : String {
        return format.encodeToString(serializer(), this)
    }

    /**
     * Keys missing from the JSON take the constructor defaults, so each field of this instance is
     * overwritten rather than kept.
     */
    fun fromJsonString(jsonString : String) {
        val obj = format.decodeFromString(serializer(), jsonString)
        this.type = obj.type
        this.id = obj.id
        this.isExactMatch = obj.isExactMatch
        this.children = obj.children
    }
}
