/*
 * FollowersDao_Impl runs the writes and the one-argument getFollowerByUserId as blocking calls,
 * the two-id lookups as LiveData or a Single, and loadFollowers as LiveData that re-queries when
 * either table changes.
 */
package com.cyrorio.liketoknowit.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cyrorio.liketoknowit.publishers.followers.model.Follower;
import com.cyrorio.liketoknowit.publishers.model.Publisher;

import java.util.List;

import io.reactivex.Single;

/**
 * The signed-in user's follows of creators, table "followers"; loadFollowers joins them with the
 * cached profiles of table "publishers".
 */
@Dao
public interface FollowersDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Follower> followers);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Follower follower);

    @Delete
    void delete(Follower follower);

    /**
     * This overload lists every follow row of one user, empty when there are none.
     */
    @Query("SELECT * FROM followers WHERE user_id = :userId")
    List<Follower> getFollowerByUserId(String userId);

    /**
     * Emits null while no follow row matches, and emits again after writes to followers.
     */
    @Query("SELECT * FROM followers WHERE follower_profile_id = :publisherId AND user_id = :userId")
    LiveData<Follower> getFollowerByUserId(String publisherId, String userId);

    /**
     * The Single fails with NoSuchElementException when the user does not follow the creator.
     */
    @Query("SELECT * FROM followers WHERE follower_profile_id = :publisherId AND user_id = :userId")
    Single<Follower> getFollowerByUserIdRx(String publisherId, String userId);

    @Query("SELECT * FROM publishers INNER JOIN followers ON followers.follower_profile_id = publishers.publisher_id ORDER BY followers.date_followed DESC")
    LiveData<List<Publisher>> loadFollowers();

    @Query("DELETE FROM followers")
    void deleteAllFollowers();

    /**
     * Deletes the follows of the given creators for every user_id.
     */
    @Query("DELETE FROM followers WHERE follower_profile_id IN (:profileIds)")
    void deleteAllFollowersForPublishers(String[] profileIds);
}
