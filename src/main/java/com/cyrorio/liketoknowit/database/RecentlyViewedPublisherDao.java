/*
 * RecentlyViewedPublisherDao_Impl runs the writes as blocking calls in a transaction and the list
 * as LiveData that re-queries when either table changes.
 */
package com.cyrorio.liketoknowit.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cyrorio.liketoknowit.publishers.RecentlyViewedPublisher;
import com.cyrorio.liketoknowit.publishers.model.Publisher;

import java.util.List;

/**
 * The creators the user opened, newest first, table "recently_viewed_publishers" joined with the
 * cached profiles of table "publishers".
 */
@Dao
public interface RecentlyViewedPublisherDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(RecentlyViewedPublisher recentlyViewedPublisher);

    /**
     * id holds the creator's publisher id, the value the join matches against
     * publishers.publisher_id.
     */
    @Query("DELETE FROM recently_viewed_publishers WHERE id = :id")
    void remove(String id);

    @Query("DELETE FROM recently_viewed_publishers")
    void clearRecentlyViewedPublishers();

    /**
     * Only publishers columns are selected, so each row maps to a profile alone; the INNER JOIN
     * drops views of creators with no cached profile.
     */
    @Query("SELECT publishers.* FROM recently_viewed_publishers INNER JOIN publishers ON publishers.publisher_id = recently_viewed_publishers.id ORDER BY recently_viewed_publishers.created_at DESC")
    LiveData<List<Publisher>> loadRecentlyViewedPublishers();
}
