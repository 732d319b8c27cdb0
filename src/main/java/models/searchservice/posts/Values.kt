/*
 * Pairs a value with its occurrence count and round-trips both through JSON using the shared
 * `format` serializer.
 */
package models.searchservice.posts

import common.format
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent

@Serializable
class Values(
    var value: String? = null,
    var occurrences: Int? = null
) : KoinComponent {

    fun toJsonString() = format.encodeToString(this)

    /**
     * Decoding finishes before any field is assigned, so malformed input throws and leaves this
     * object unchanged.
     */
    fun fromJsonString(jsonString: String) {
        val obj = format.decodeFromString<Values>(jsonString)
        value = obj.value
        occurrences = obj.occurrences
    }
}
