package models.postlimits

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * How many posts, media and products a post type allows.
 */
@Serializable
data class PostLimits(
    val posts: Posts? = null,
    @SerialName("post_media") val postMedia: PostMedia? = null,
    @SerialName("post_products") val postProducts: PostProducts? = null,
)
