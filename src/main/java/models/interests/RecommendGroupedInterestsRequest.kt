/*
 * Wraps an InterestsContext in a serializable request and encodes it to JSON with
 * explicitNullsFormat.
 */
package models.interests

import common.explicitNullsFormat
import kotlinx.serialization.Serializable

@Serializable
data class RecommendGroupedInterestsRequest(
    val context: InterestsContext,
) {
    fun toJsonString(): String {
        return explicitNullsFormat.encodeToString(serializer(), this)
    }

    companion object {
    }
}
