/*
 * Serializable JSON body for a profile update that maps each property to a snake_case key, with
 * every field optional and defaulting to null.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Under a default Json configuration, properties left at their null default are omitted from the
 * encoded body.
 */
@Serializable
data class UpdateProfileRequestBody(
    @SerialName("bg_image_mime_type")
    var bgMimeType: String? = null,
    @SerialName("image_mime_type")
    var avatarMimeType: String? = null,
    @SerialName("bio")
    var aboutYou : String? = null,
    @SerialName("display_name")
    var displayName: String? = null,
    @SerialName("full_name")
    var fullName : String? = null,
    @SerialName("has_activated_chat")
    var hasActivatedChat: Boolean? = null
)
