/*
 * Carries optional post-hero matching data for a create-post request, mapped to snake_case JSON
 * keys by kotlinx.serialization.
 */
package models.createpost.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoding accepts objects with missing keys.
 */
@Serializable
data class Match(
    @SerialName("post_hero_matching")
    var postHeroMatching: String? = null,
    @SerialName("post_hero_media_id")
    var postHeroMediaId: String? = null,
    @SerialName("post_hero_media_position")
    var postHeroMediaPosition: Int? = null
)
