/*
 * Holds an autocomplete query with its suggestions, count and elapsed time, and converts it to and
 * from JSON through the shared format instance.
 */
package models.searchassistservice

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
data class AutoCompleteRequest(
    var query: String? = "",
    var suggestions: List<AutoCompleteSuggestion> = emptyList(),
    var count: Int? = 0,
    @SerialName("elapsed_µs")
    var elapsedUs: Int? = 0
) : KoinComponent {

    fun toJsonString(): String {
        return format.encodeToString(serializer(), this)
    }

    companion object {
        fun fromJsonString(jsonString: String): AutoCompleteRequest? {
            return try {
                format.decodeFromString(serializer(), jsonString)
            } catch (e: Exception) {
                // Any exception while decoding, such as malformed JSON or a mismatched field type,
                // gives null rather than propagating.
                null
            }
        }
    }
}
