/*
 * Builds the follow request body and encodes it to JSON with the shared format.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Body of POST follows/: the profile to follow and how ("user").
 */
@Serializable
class FollowersRequestData(
    @SerialName("profile_id") val profileId: String?,
    val type: String,
) {
    /**
     * Sends the enum's string form as type, so callers can pass a FollowType instead of a raw
     * string.
     */
    constructor(profileId: String?, followType: FollowType) : this(profileId, followType.toString())

    fun toJsonString(): String = format.encodeToString(serializer(), this)
}
