/*
 * Holds one post record for kotlinx.serialization, mapping snake_case JSON keys to properties
 * through SerialName.
 */
package models.brands.response.posts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so input missing any key still decodes.
 */
@Serializable
data class Post (

    var id: String? = null,

    @SerialName("post_id") var postId: String? = null,

    @SerialName("post_type") var postType:String? = null,
    @SerialName("profile_id") var profileId:String? = null,
    @SerialName("published_date_time") var publishedDatetime:String? = null

)
