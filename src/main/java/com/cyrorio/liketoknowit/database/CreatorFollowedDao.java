package com.cyrorio.liketoknowit.database;

import androidx.room.Dao;
import androidx.room.Query;

/**
 * The creators followed from matchmaking, table "creator_followed".
 */
@Dao
public interface CreatorFollowedDao {
    @Query("DELETE FROM creator_followed")
    void clearAll();
}
