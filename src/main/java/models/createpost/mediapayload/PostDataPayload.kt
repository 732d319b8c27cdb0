/*
 * Holds a post reference serialized under the keys post_id, post_type and profile; every field is
 * nullable and defaults to null.
 */
package models.createpost.mediapayload

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostDataPayload(

    @SerialName("post_id")
    var postId: PostId? = null,

    @SerialName("post_type")
    var postType: String? = null,

    @SerialName("profile")
    var profileId: String? = null
)
