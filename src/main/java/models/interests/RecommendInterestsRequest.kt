/*
 * Builds a request from a context and an optional exclusion flag, then encodes it to JSON.
 */
package models.interests

import common.explicitNullsFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RecommendInterestsRequest(
    val context: InterestsContext,
    @SerialName("exclude_connected_interests") val excludeConnectedInterests: Boolean? = null,
) {
    fun toJsonString(): String {
        // explicitNullsFormat controls how a null flag is written.
        return explicitNullsFormat.encodeToString(serializer(), this)
    }

    companion object {
    }
}
