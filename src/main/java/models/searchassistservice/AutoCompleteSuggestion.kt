/*
 * Represents one autocomplete suggestion and round-trips it through JSON with the shared format
 * instance, mapping image_url and website_url to camel-case properties.
 */
package models.searchassistservice

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

/**
 * Each field defaults to an empty string, so JSON lacking any key still decodes.
 */
@Serializable
data class AutoCompleteSuggestion(
    var type: String? = "",
    var name: String? = "",
    var id: String? = "",
    @SerialName("image_url") var imageUrl: String? = "",
    @SerialName("website_url") var websiteUrl: String? = "",
) : KoinComponent {

    fun toJsonString(): String {
        return format.encodeToString(serializer(), this)
    }

    companion object {
        fun fromJsonString(jsonString: String): AutoCompleteSuggestion? {
            // Any decoding exception, such as malformed JSON, becomes null for the caller.
            return try {
                format.decodeFromString(serializer(), jsonString)
            } catch (e: Exception) {
                null
            }
        }
    }
}
