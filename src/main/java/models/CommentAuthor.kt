package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A commenter as the comments endpoints list them beside the comments.
 */
@Serializable
data class CommentAuthor(
    var id: String? = null,
    @SerialName("display_name") var displayName: String? = null,
    @SerialName("avatar_image") var avatarImage: String? = null,
) {
    /** The avatar image is the URL the rows load. */
    val avatarUrl: String?
        get() = avatarImage
}
