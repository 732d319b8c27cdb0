/*
 * CreatorFollowedDao_Impl carries these out as blocking writes in a transaction; insert replaces a
 * row that conflicts on a key, and clearAll empties the table.
 */
package com.cyrorio.liketoknowit.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cyrorio.liketoknowit.matchmaking.CreatorFollowed;

/**
 * The creators followed from matchmaking, table "creator_followed".
 */
@Dao
public interface CreatorFollowedDao {
    @Query("DELETE FROM creator_followed")
    void clearAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CreatorFollowed creatorFollowed);
}
