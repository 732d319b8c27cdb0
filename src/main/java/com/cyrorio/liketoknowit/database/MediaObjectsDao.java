/*
 * The writes replace conflicting rows or delete them, and the two reads return LiveData that
 * refreshes when media_objects changes, looked up by media id.
 */
package com.cyrorio.liketoknowit.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cyrorio.liketoknowit.discover.model.MediaObject;

import java.util.List;

/**
 * The media objects (photos and videos) of cached posts, table "media_objects".
 */
@Dao
public interface MediaObjectsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<MediaObject> mediaObjects);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MediaObject mediaObject);

    /**
     * Deletes just the passed objects, each matched by its primary key, not the whole table.
     */
    @Delete
    void clearMediaObjects(List<MediaObject> mediaObjects);

    @Query("SELECT * FROM media_objects WHERE media_objects.id = :videoMediaId")
    LiveData<MediaObject> getMediaoObject(String videoMediaId);

    /**
     * Each id becomes one bound parameter; ids with no stored object are simply missing from the
     * result.
     */
    @Query("SELECT * FROM media_objects WHERE media_objects.id IN(:videoMediaIds)")
    LiveData<List<MediaObject>> getMediaoObjects(List<String> videoMediaIds);

    @Query("DELETE FROM media_objects")
    void clearAllMediaObjects();

    @Query("DELETE FROM media_objects WHERE media_objects.id IN(:videoMediaIds)")
    void clearMediaObjectIds(List<String> videoMediaIds);
}
