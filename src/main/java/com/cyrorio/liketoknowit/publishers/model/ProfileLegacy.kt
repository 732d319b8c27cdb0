/*
 * Besides its stored columns, each instance carries follow and subscription state objects from
 * FollowingListFlow and SubscribedListFlow. Room ignores these objects and Java serialization
 * skips them, so they are rebuilt from the current id when needed. follow and unfollow act through
 * FollowingListFlow by id and change no field here. Only the rs_account_id column is stored;
 * accountId is a computed alias over it.
 */
package com.cyrorio.liketoknowit.publishers.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import models.Profile
import models.flows.followingflow.FollowingFlow
import models.flows.followinglistflow.FollowingFollowerType
import models.flows.followinglistflow.FollowingListFlow
import models.flows.subscribedflow.SubscribedFlow
import models.flows.subscripedlistflow.SubscribedListFlow

/**
 * A creator's profile in the older (Gson/Room) form, the row of the "publishers" table. The
 * newer Ktor form is models.Profile; fromNewProfile and toNewProfile convert between the two.
 * accountId and rsAccountId are one value under two names.
 */
@Entity(tableName = "publishers")
class ProfileLegacy(
    @PrimaryKey @ColumnInfo(name = "publisher_id") @SerializedName("id") @JvmField var id: String = "",
    @ColumnInfo(name = "avatar_url") @SerializedName("avatar_url") @JvmField var avatarUrl: String? = null,
    @ColumnInfo(name = "blog_name") @SerializedName("blog_name") @JvmField var blogName: String? = null,
    @ColumnInfo(name = "blog_url") @SerializedName("blog_url") @JvmField var blogUrl: String? = null,
    @ColumnInfo(name = "display_name") @SerializedName("display_name") @JvmField var displayName: String? = null,
    @ColumnInfo(name = "full_name") @SerializedName("full_name") @JvmField var fullName: String? = null,
    @ColumnInfo(name = "instagram_name") @SerializedName("instagram_name") @JvmField var instagramName: String? = null,
    rsAccountId: Int = 0,
    @ColumnInfo(name = "bio") @SerializedName("bio") @JvmField var bio: String? = null,
    @ColumnInfo(name = "bg_image_url") @SerializedName("bg_image_url") @JvmField var bgImageUrl: String? = null,
    @ColumnInfo(name = "has_activated_chat") @SerializedName("has_activated_chat") @JvmField var hasActivatedChat: Boolean? = null,
    @Ignore @SerializedName("has_group_chat") @JvmField var hasGroupChat: Boolean? = null,
    accountId: Int = rsAccountId,
) : Serializable {

    /**
     * Seeded from the constructor's accountId, which defaults to rsAccountId, so either argument
     * sets the value and accountId wins when both are given. For example,
     * ProfileLegacy(rsAccountId = 5) stores 5, and ProfileLegacy(rsAccountId = 5, accountId = 7)
     * stores 7.
     */
    @ColumnInfo(name = "rs_account_id")
    @SerializedName("rs_account_id")
    var rsAccountId: Int = accountId

    /**
     * Has no backing field, so Room and Gson see only rsAccountId.
     */
    var accountId: Int
        get() = rsAccountId
        set(value) {
            rsAccountId = value
        }

    /** The consumer-profile uuid of a shopper shown as a profile; null for creators. */
    @Ignore
    var consumerProfileUuid: String? = null

    /** The avatar URL when it points at the server (http or https); null for a blank or local one. */
    val serverAvatarUrl: String?
        get() = avatarUrl?.takeIf { it.startsWith("http://") || it.startsWith("https://") }

    /**
     * The id the current followerFlow was built for; the getter compares it with id to notice a
     * changed id.
     */
    @Ignore
    @Transient
    private var followerFlowId: String? = id

    /** Follow state of this profile, kept current by FollowingListFlow. */
    @Ignore
    @Transient
    var followerFlow: FollowingFlow = FollowingListFlow.createFollowingFlow(id, FollowingFollowerType.CREATOR)
        get() {
            // Deserialized instances (Java serialization skips the field) and instances whose id was set
            // after construction get a fresh flow.
            @Suppress("SENSELESS_COMPARISON")
            if (field == null || followerFlowId != id) {
                // For example, an instance built with the default id and later given id "abc" gets
                // a flow for "abc" on its next read.
                field = FollowingListFlow.createFollowingFlow(id, FollowingFollowerType.CREATOR)
                followerFlowId = id
            }
            return field
        }
        set(value) {
            field = value
            // Recording the id keeps a flow set by hand until the id changes.
            followerFlowId = id
        }

    /**
     * Null after construction and after deserialization; the getter builds the flow from the id at
     * its first read and then reuses it.
     */
    @Ignore
    @Transient
    private var _subscribedFlow: SubscribedFlow? = null

    /** Subscription state of this profile, kept current by SubscribedListFlow; built on first use. */
    val subscribedFlow: SubscribedFlow
        get() = _subscribedFlow ?: SubscribedListFlow.returnSubscribedFlow(id).also { _subscribedFlow = it }

    /**
     * Only FollowingListFlow is told; no field of this profile changes, and the new state reaches
     * it through followerFlow.
     */
    fun follow() {
        FollowingListFlow.follow(id)
    }

    fun unfollow() {
        FollowingListFlow.unfollow(id)
    }

    /**
     * Copies the stored fields to the newer form; consumerProfileUuid and the flow state are not
     * carried over.
     */
    fun toNewProfile(): Profile = Profile(
        id = id,
        displayName = displayName,
        instagramName = instagramName,
        blogName = blogName,
        blogUrl = blogUrl,
        fullName = fullName,
        rsAccountId = rsAccountId,
        avatarUrl = avatarUrl,
        bio = bio,
        bgImageUrl = bgImageUrl,
        hasActivatedChat = hasActivatedChat,
        hasGroupChat = hasGroupChat,
    )

    companion object {
        // A fixed value, so serialized profiles stay readable after compatible changes to the
        // class.
        private const val serialVersionUID = 1L

        // @JvmStatic lets Java call it on the class. A null id becomes an empty one and a null
        // rsAccountId becomes 0, since these legacy fields are non-null; accountId then follows
        // rsAccountId through the constructor default.
        @JvmStatic
        fun fromNewProfile(profile: Profile): ProfileLegacy = ProfileLegacy(
            id = profile.id ?: "",
            avatarUrl = profile.avatarUrl,
            blogName = profile.blogName,
            blogUrl = profile.blogUrl,
            displayName = profile.displayName,
            fullName = profile.fullName,
            instagramName = profile.instagramName,
            rsAccountId = profile.rsAccountId ?: 0,
            bio = profile.bio,
            bgImageUrl = profile.bgImageUrl,
            hasActivatedChat = profile.hasActivatedChat,
            hasGroupChat = profile.hasGroupChat,
        )
    }
}
