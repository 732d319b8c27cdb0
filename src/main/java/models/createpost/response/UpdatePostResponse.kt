/*
 * Models the update-post response as a serializable class that round-trips through JSON with the
 * shared explicitNullsFormat.
 */
package models.createpost.response

import common.explicitNullsFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field is nullable with a non-null default, so a missing key decodes to the default.
 */
@Serializable
data class UpdatePostResponse(
    var post: Post? = Post(),
    var profiles: List<Profile>? = emptyList(),

    @SerialName("media_objects")
    var mediaObjects: List<MediaObject>? = emptyList(),

    @SerialName("cover_photos")
    var coverPhotos: List<CoverPhoto>? = emptyList(),

    @SerialName("post_products")
    var postProducts: List<PostProduct>? = emptyList()
){
    fun toJsonString(): String = explicitNullsFormat.encodeToString(serializer(), this)

    /**
     * Returns a new object and leaves the receiver unchanged, e.g.
     * UpdatePostResponse().fromJsonString(json).
     */
    fun fromJsonString(jsonString: String): UpdatePostResponse =
        explicitNullsFormat.decodeFromString(serializer(), jsonString)
}
