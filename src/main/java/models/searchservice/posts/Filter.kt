/*
 * Describes a search filter as a field name, its values and an operator that defaults to "in", and
 * converts it to and from JSON with the shared common format.
 */
package models.searchservice.posts

import common.format
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
class Filter(
    var field: String? = null,
    var values: List<String> = emptyList(),
    var op: String = "in"
) : KoinComponent {
    fun toJsonString() : String {
        return format.encodeToString(serializer(), this)
    }

    fun fromJsonString(jsonString : String) {
        // Decodes into a temporary object and then copies its fields onto this one.
        val obj = format.decodeFromString(serializer(), jsonString)
        this.field = obj.field
        this.values = obj.values
        this.op = obj.op
    }
}
