/*
 * Carries the optional side-loaded lists of a matchmaking payload and converts them to and from
 * JSON through the shared format. fromJsonString decodes a new instance and copies its four lists
 * into this object, so an existing instance is refilled in place.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent

@Serializable
data class MatchMakingSideLoad(
    @SerialName("ltk_profile_recommendations")
    var ltkProfileRecommendations: List<LtkProfileRecommendation>? = null,
    @SerialName("posts_feeds")
    var postsFeeds: List<PostsFeed>? = null,
    var ltks: List<Ltk>? = null,
    var profiles: List<Profile>? = null
) : KoinComponent {
    fun toJsonString(): String {
        return format.encodeToString(this)
    }

    fun fromJsonString(jsonString: String) {

         // If decoding throws, no field has been assigned yet, so the old values remain.
         val userSideLoad: MatchMakingSideLoad = format.decodeFromString(jsonString)

            this.ltkProfileRecommendations = userSideLoad.ltkProfileRecommendations
            this.postsFeeds = userSideLoad.postsFeeds
            this.ltks = userSideLoad.ltks
            this.profiles = userSideLoad.profiles

        }
    }
