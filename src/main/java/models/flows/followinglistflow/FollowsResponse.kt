/*
 * A serializable response that carries follows together with their media objects, metadata and
 * profiles. It converts to and from JSON using the shared format returned by getFormat.
 */
package models.flows.followinglistflow

import common.getFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import models.Follower
import models.MediaObject
import models.Meta
import models.Profile

@Serializable
data class FollowsResponse(
    var follows: List<Follower>? = null,
    @SerialName("media_objects")
    var mediaObjects: List<MediaObject>? = null,
    var meta: Meta? = null,
    var profiles: List<Profile>? = null
) {
    fun toJsonString(): String {
        return getFormat().encodeToString(serializer(), this)
    }

    companion object {
        /**
         * A malformed string makes decoding throw, while any field missing from the JSON falls
         * back to its null default.
         */
        fun fromJsonString(jsonString: String): FollowsResponse {
            return getFormat().decodeFromString(serializer(), jsonString)
        }
    }
}
