/*
 * Decodes JSON into a list of Interest values read from the similar_interests field, which
 * defaults to an empty list when absent.
 */
package models.interests

import common.getFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SearchInterestsResponse(
    @SerialName("similar_interests") val similarInterests: List<Interest> = listOf(),
) {
    companion object {
        fun fromJsonString(jsonString: String): SearchInterestsResponse? {
            return try {
                getFormat().decodeFromString(serializer(), jsonString)
            } catch (e: Exception) {
                null
            }
        }
    }
}
