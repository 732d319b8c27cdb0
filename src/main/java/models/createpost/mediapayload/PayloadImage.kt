/*
 * Models a serializable payload whose properties are all nullable with defaults, so keys missing
 * from the input decode to those defaults.
 */
package models.createpost.mediapayload

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The property profileId is read and written under the key "profile", not "profile_id".
 */
@Serializable
data class PayloadImage(

    @SerialName("media_objects")
    var mediaObjects: List<MediaObject>? = emptyList(),

    var type: String? = "",

    @SerialName("post_id")
    var postId: PostId? = null,

    @SerialName("post_type")
    var postType: String? = null,

    @SerialName("profile")
    var profileId: String? = null,

    var payload: String? = null
)
