/*
 * Turns contact-match JSON text into meta and a list of matches through one shared Json instance,
 * and a missing field falls back to null or an empty list.
 */
package api.contacts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class ContactMatchResponse(
    val meta: MatchMeta? = null,
    val matches: List<MatchedContact> = emptyList(),
) {
    companion object {
        private val json =
            Json {
                // Unknown keys in the text are skipped instead of making the decode throw.
                ignoreUnknownKeys = true
            }

        fun fromJsonString(jsonString: String): ContactMatchResponse = json.decodeFromString(jsonString)
    }
}
