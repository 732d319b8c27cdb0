/*
 * PublishersDao_Impl runs these as blocking writes in a transaction and also supplies readProfile,
 * which the followers and recently viewed joins use to read profile columns.
 */
package com.cyrorio.liketoknowit.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy;

import java.util.List;

/**
 * The cached creator profiles, table "publishers".
 */
@Dao
public interface PublishersDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<ProfileLegacy> profiles);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ProfileLegacy profile);

    @Query("DELETE FROM publishers")
    void clearAllPublishers();
}
