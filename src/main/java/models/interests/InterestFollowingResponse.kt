package models.interests

import common.getFormat
import kotlinx.serialization.Serializable

@Serializable
data class InterestFollowingResponse(
    val nodes: List<InterestFollowingNode> = emptyList()
) {
    // Uses the trimmed id, falling back to the destination node id; skips nodes marked as not connected.
    fun followedInterestIds(): List<String> {
        return nodes.mapNotNull { node ->
            val interestId = node.id?.trim()?.takeIf { it.isNotEmpty() }
                ?: node.destNodeId?.trim()?.takeIf { it.isNotEmpty() }
            // A null isConnected counts as connected; only an explicit false drops the node.
            if (interestId == null || node.isConnected == false) null else interestId
        }
    }

    companion object {
        fun fromJsonString(jsonString: String): InterestFollowingResponse? {
            return try {
                getFormat().decodeFromString(serializer(), jsonString)
            } catch (e: Exception) {
                // Any parse failure, including malformed JSON, yields null instead of throwing.
                null
            }
        }
    }
}
