package com.cyrorio.liketoknowit.matchmaking

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A creator followed from matchmaking, the row of the "creator_followed" table.
 */
@Entity(tableName = "creator_followed")
class CreatorFollowed(
    @PrimaryKey @ColumnInfo(name = "profile_id") var profileId: String = "",
)
