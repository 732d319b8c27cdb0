/*
 * Declares the Room operations for the screenshots table: insert and update for one or many
 * Screenshot rows, and lookups by ltk_id, where an empty ltk_id selects rows that have none.
 */
package com.cyrorio.liketoknowit.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.cyrorio.liketoknowit.screenshots.Screenshot;

import java.util.List;

@Dao
public interface ScreenshotsDao {
    // Insert method for saving images to database
    @Insert
    void insert(Screenshot screenshot);

    @Update
    void update(Screenshot screenshot);

    @Insert
    void insertAll(List<Screenshot> screenshots);

    @Update
    void update(List<Screenshot> screenshots);

    @Query("SELECT * FROM screenshots WHERE ltk_id = :ltkId")
    List<Screenshot> loadScreenshotByLtkId(String ltkId);

    /**
     * ltkIds binds as one value, so IN matches rows whose ltk_id equals that whole string; only
     * rows with is_deleted = 0 are returned.
     */
    @Query("SELECT * FROM screenshots WHERE ltk_id != '' AND ltk_id IN (:ltkIds) AND is_deleted = 0")
    List<Screenshot> loadMatchedScreenshots(String ltkIds);

    @Query("SELECT * FROM screenshots WHERE ltk_id = ''")
    List<Screenshot> loadNewScreenshotsWithoutId();

    @Query("SELECT * FROM screenshots")
    List<Screenshot> loadAllScreenshots();
}
