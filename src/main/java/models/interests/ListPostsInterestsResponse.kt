/*
 * Decodes a payload that links posts to interest ids alongside the full interest list, then
 * resolves one post's ids into Interest records.
 */
package models.interests

import common.getFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ListPostsInterestsResponse(
    @SerialName("posts_interests") val postsInterests: List<PostInterest> = emptyList(),
    val interests: List<Interest> = emptyList(),
) {
    fun interestsForPost(postId: String): List<Interest> {
        // Only the first entry matching postId counts, and duplicate ids collapse in the set.
        val ids = postsInterests.find { it.postId == postId }?.interestIds?.toSet() ?: emptySet()
        if (ids.isEmpty()) return emptyList()
        return interests.filter { it.id in ids }
    }

    companion object {
        fun fromJsonString(jsonString: String): ListPostsInterestsResponse? =
            try {
                // Any decode failure yields null instead of an exception.
                getFormat().decodeFromString(serializer(), jsonString)
            } catch (_: Exception) {
                null
            }
    }
}
