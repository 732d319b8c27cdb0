/*
 * Serializable record of one post mention; every field defaults to null, and profile fields use
 * snake_case JSON keys.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostMention(
    var id: String? = null,
    var handle: String? = null,
    @SerialName(value = "profile_id") var profileId: String? = null,
    @SerialName(value = "profile_type") var profileType: String? = null)
