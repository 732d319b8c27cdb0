/*
 * Holds a brand profile decoded from snake_case JSON and links it to the shared follow state in
 * FollowingListFlow. Each instance builds a FollowingFlow from its id at construction and exposes
 * that flow's isFollowing state. follow and unfollow go through FollowingListFlow with the flow's
 * followingType, and update passes the id into the flow. JSON round-trips use the shared format
 * instance.
 */
package models.brands.response.brand

import common.CoroutineScope
import common.extensions.KotlinExtensions.nullIfBlank
import common.format
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import models.flows.followingflow.FollowingFlow
import models.flows.followinglistflow.FollowingFollowerType
import models.flows.followinglistflow.FollowingListFlow

/**
 * Every constructor field defaults to null, so JSON that lacks a key still decodes.
 */
@Serializable
data class Brand(
    @SerialName("account_id")
    var accountId: String? = null,
    var bio: String? = null,
    @SerialName("brand_name")
    var brandName: String? = null,
    var categories: List<String>? = null,
    @SerialName("consumer_creator_count")
    var consumerCreatorCount: Int? = null,
    @SerialName("consumer_published")
    var consumerPublished: Boolean? = null,
    @SerialName("consumer_published_at")
    var consumerPublishedAt: ConsumerPublishedAt? = null,
    @SerialName("consumer_slug")
    var consumerSlug: String? = null,
    @SerialName("headquarters_location")
    var headquartersLocation: HeadquartersLocation? = null,
    @SerialName("hero_image_url")
    var heroImageUrl: String? = null,
    var id: String? = null,
    @SerialName("logo_image_url")
    var logoImageUrl: String? = null,
    @SerialName("optimized_hero_image")
    var optimizedHeroImage: String? = null,
    @SerialName("optimized_logo_image")
    var optimizedLogoImage: String? = null,
    var phone: String? = null,
    var platforms: List<Platform>? = null,
    @SerialName("primary_secondary_vertical")
    var primarySecondaryVertical: String? = null,
    var type: String? = null,
    @SerialName("website_url")
    var websiteUrl: String? = null
) {
    /**
     * These are body properties, so data-class equals, hashCode and copy ignore them, and copy
     * resets them to false and 0.
     */
    var impressionEventHasBeenSent: Boolean = false
    var positionInList: Int = 0

    @Transient
    val followerFlow: FollowingFlow = FollowingListFlow.createFollowingFlow(id ?: "", FollowingFollowerType.BRAND, false)

    /**
     * Each Brand starts its own waiter in ioScope; it ends once it has re-synced.
     */
    init {
        // Re-sync the follow state once the following list has finished refreshing; refreshDone
        // is never set back to false, and later changes reach followerFlow through the fan-out.
        CoroutineScope.ioScope.launch {
            // Only a true value triggers the re-sync; false is ignored.
            FollowingListFlow.refreshDone.first { it }
            this@Brand.update()
        }
    }


    fun isFollowing(): StateFlow<Boolean> = followerFlow.isFollowing




    fun update() {
        // When nullIfBlank yields null, nothing is sent and the flow keeps its earlier profile id.
        id.nullIfBlank()?.let { followerFlow.updateProfileId(it) }
    }

    fun follow() {
        // A null id makes this a no-op, but unlike update it does not filter blank ids.
        this.id?.let {
            FollowingListFlow.follow(profileId = it, followingFollowerType = followerFlow.followingType)
        }
    }

    fun unfollow() {
        this.id?.let {
            FollowingListFlow.unfollow(profileId = it, followingFollowerType = followerFlow.followingType)
        }
    }

    fun toJsonString(): String = format.encodeToString(this)

    /**
     * Ignores the receiver and returns a new Brand. Like any Brand, the new one starts its own
     * refresh waiter.
     */
    fun fromJsonString(jsonString: String): Brand = format.decodeFromString(jsonString)
}
