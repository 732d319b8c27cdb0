/*
 * LikesDao_Impl runs all four as blocking writes in a transaction; inserts replace a conflicting
 * row, and deleteLike takes the same id the inserts store.
 */
package com.cyrorio.liketoknowit.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cyrorio.liketoknowit.likes.model.Like;

import java.util.List;

/**
 * The signed-in user's likes of LTKs, table "likes".
 */
@Dao
public interface LikesDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Like> likes);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Like like);

    @Query("DELETE FROM likes WHERE id = :id")
    void deleteLike(String id);

    @Query("DELETE FROM likes")
    void clearAllLikes();
}
