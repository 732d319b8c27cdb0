/*
 * Follow record used both as a Gson answer model and as a Room row keyed by the follow id;
 * fromNewFollow fills an instance from models.Follower, so a follow from either source becomes the
 * same kind of row.
 */
package com.cyrorio.liketoknowit.publishers.followers.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One follow of a profile by a user, the row of the "followers" table.
 */
@Entity(tableName = "followers")
class Follower(
    @PrimaryKey @ColumnInfo(name = "follower_id") @SerializedName("id") @JvmField var id: String = "",
    @ColumnInfo(name = "date_followed") @SerializedName("date_followed") @JvmField var dateFollowed: String? = null,
    @ColumnInfo(name = "follower_profile_id") @SerializedName("profile_id") @JvmField var profileId: String? = null,
    @ColumnInfo(name = "user_id") @SerializedName("user_id") @JvmField var userId: String? = null,
) : Serializable {

    /** Copies the fields of the Ktor form of a follow into this one and returns it. */
    fun fromNewFollow(follow: models.Follower): Follower {
        // Every field is overwritten, the primary key included, so a reused instance becomes a
        // different row when saved.
        id = follow.id
        dateFollowed = follow.dateFollowed
        profileId = follow.profileId
        userId = follow.userId
        return this
    }

    companion object {
        /**
         * A fixed value, so serialized follows stay readable after compatible changes to the
         * class.
         */
        private const val serialVersionUID = 1L
    }
}
