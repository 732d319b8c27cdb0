/*
 * Serializable post payload bundling media objects, post identifiers, profile and a nested
 * payload.
 */
package models.createpost.mediapayload

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys decode without error; the JSON key "profile" fills
 * profileId.
 */
@Serializable
data class Payload(
    @SerialName("media_objects")
    var mediaObjects: List<MediaObject>? = listOf(),
    var type: String? = "",
    @SerialName("post_id")
    var postId: PostId? = null,
    @SerialName("post_type")
    var postType: String? = null,
    @SerialName("profile")
    var profileId: String? = null,
    var payload: NestedPayload? = null
)
