/*
 * Links one post to its interest ids; an absent interest_ids field decodes as an empty list.
 */
package models.interests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostInterest(
    @SerialName("post_id") val postId: String,
    @SerialName("interest_ids") val interestIds: List<String> = emptyList(),
)
