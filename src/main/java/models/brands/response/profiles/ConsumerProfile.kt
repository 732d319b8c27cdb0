/*
 * Describes a shopper profile and ties it to the in-memory follow list of FollowingListFlow.
 * followingFlow and updateIsFollowing pick the same key: first profileId, then id, then userId,
 * skipping blank values. Because both use that order, a toggle stored by one matches the state the
 * other reads. For example, with profileId "" and id "42", both use "42". If every id is blank,
 * followingFlow still builds a flow with an empty id, while updateIsFollowing changes nothing.
 */
package models.brands.response.profiles

import models.flows.followinglistflow.FollowingFollowerType
import models.flows.followinglistflow.FollowingListFlow
import kotlinx.serialization.SerialName
import models.flows.followingflow.FollowingFlow
import kotlinx.serialization.Serializable

/**
 * A shopper's (consumer's) profile as the consumer profile and connection endpoints list it.
 */
@Serializable
data class ConsumerProfile(
    val id: String? = null,
    @SerialName("user_id") val userId: String? = null,
    @SerialName("profile_id") val profileId: String? = null,
    @SerialName("avatar_url") val avatarUrl: String? = null,
    @SerialName("avatar_image") val avatarImage: String? = null,
    @SerialName("display_name") val displayName: String? = null,
    val username: String? = null,
    @SerialName("blog_name") val blogName: String? = null,
    @SerialName("full_name") val fullName: String? = null,
) {
    /** The shopper's name: the username, else the full name or blog name. */
    val name: String?
        get() = username?.takeIf { it.isNotBlank() } ?: fullName?.takeIf { it.isNotBlank() } ?: blogName

    /** The LTK profile id of the shopper: profileId, else id; null when both are blank. */
    fun resolvedLtkProfileId(): String? =
        profileId?.takeIf { it.isNotBlank() } ?: id?.takeIf { it.isNotBlank() }

    /** A follow state of this shopper (by LTK profile id, else user id), as a row's follow button uses it. */
    val followingFlow: FollowingFlow
        get() = FollowingListFlow.createFollowingFlow(
            resolvedLtkProfileId() ?: userId?.takeIf { it.isNotBlank() } ?: "",
            FollowingFollowerType.CONSUMER
        )

    /** Records in the in-memory follow list whether the user follows this shopper. */
    fun updateIsFollowing(isFollowing: Boolean) {
        // If profileId, id and userId are all blank or null, the method returns here and the
        // follow list is left as it was.
        val followId = resolvedLtkProfileId() ?: userId?.takeIf { it.isNotBlank() } ?: return
        if (isFollowing) {
            // Stores the shopper under the CONSUMER type, which is the same type followingFlow
            // asks for.
            FollowingListFlow.addMemoryFollow(followId, FollowingFollowerType.CONSUMER)
        } else {
            // Removal goes by id alone, with no type.
            FollowingListFlow.removeMemoryFollow(followId)
        }
    }
}
