package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response of the posts statistics endpoint.
 */
@Serializable
data class PostsStatistics(
    @SerialName("posts_statistics") var postsStatistics: PostsStatistic? = null,
)
