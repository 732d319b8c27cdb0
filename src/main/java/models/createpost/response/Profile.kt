/*
 * Holds profile data decoded from JSON with kotlinx.serialization, mapping snake_case keys onto
 * camelCase properties through @SerialName.
 */
package models.createpost.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key missing from the JSON still decodes: id becomes an empty
 * string and the rest become null, while classification is decoded as a nested object.
 */
@Serializable
data class Profile(
    var id: String = "",
    @SerialName("avatar_url")
    var avatarUrl: String? = null,
    @SerialName("avatar_upload_url")
    var avatarUploadUrl: String? = null,
    @SerialName("display_name")
    var displayName: String? = null,
    @SerialName("full_name")
    var fullName: String? = null,
    @SerialName("instagram_name")
    var instagramName: String? = null,
    @SerialName("blog_name")
    var blogName: String? = null,
    @SerialName("blog_url")
    var blogUrl: String? = null,
    @SerialName("bg_image_url")
    var bgImageUrl: String? = null,
    @SerialName("bg_upload_url")
    var bgUploadUrl: String? = null,
    var bio: String? = null,
    @SerialName("rs_account_id")
    var rsAccountId: Int? = null,
    var searchable: Boolean? = null,
    var classification: Classification? = null
)
