/*
 * Serializable follow request holding profiles to follow, an optional refollow flag and a
 * recommendation id, round-tripped as JSON through the shared format.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
data class FollowRequest constructor(
    var follows: List<ProfileFollowed>,
    @SerialName("refollow")
    var isReFollow: Boolean? = false,
    @SerialName("recommendation_id")
    var recommendationId: String? = null
): KoinComponent {
    fun toJsonString(): String = format.encodeToString(serializer(), this)
    /**
     * Overwrites all three fields of this instance in place from the decoded copy, rather than
     * returning a new object.
     */
    fun fromJsonString(jsonString:String ){
        val temp = format.decodeFromString(serializer(), jsonString)
        follows = temp.follows
        isReFollow = temp.isReFollow
        recommendationId = temp.recommendationId
    }
}
