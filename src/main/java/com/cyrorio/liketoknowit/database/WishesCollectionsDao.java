/*
 * Manages link rows in wishes_collections, each tying a wish_id to a collection_id with its own
 * c_at, and reads wishes through those links. The pair lookup returns a list, so nothing here
 * stops the same wish being linked to one collection twice. touch moves a link later in the c_at
 * order that the wish and link queries sort by.
 */
package com.cyrorio.liketoknowit.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cyrorio.liketoknowit.wishcollection.model.Wish;
import com.cyrorio.liketoknowit.wishcollection.model.WishesCollections;

import java.util.List;

/**
 * The links between wish collections and wishes, table "wishes_collections".
 */
@Dao
public interface WishesCollectionsDao {
    @Query("SELECT * FROM wishes_collections")
    List<WishesCollections> getLatestWishesCollections();

    @Query("SELECT * FROM wishes_collections")
    LiveData<List<WishesCollections>> getLiveWishCollections();

    /**
     * Returns the SQLite row id of each inserted row, in list order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long[] insertAll(List<WishesCollections> wishesCollectionsList);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(WishesCollections wishesCollections);

    @Query("SELECT * from wishes_collections WHERE collection_id = :collectionId AND wish_id = :wishId")
    List<WishesCollections> getWishesCollections(String collectionId, String wishId);

    @Query("SELECT * FROM wishes_collections WHERE wishes_collections_id = :wishesCollectionsId")
    WishesCollections getWishesCollections(String wishesCollectionsId);

    /**
     * Wishes come oldest link first: a limit of 3 gives the three earliest-added wishes, and a
     * negative limit lifts the bound in SQLite.
     */
    @Query("SELECT * FROM wishes INNER JOIN wishes_collections ON wishes.wish_id = wishes_collections.wish_id WHERE wishes_collections.collection_id = :wishCollectionId ORDER BY wishes_collections.c_at LIMIT :limit")
    List<Wish> getWishesInWishCollection(String wishCollectionId, int limit);

    @Query("SELECT * from wishes_collections WHERE wish_id = :wishId ORDER BY c_at")
    List<WishesCollections> getWishesCollectionsWithWish(String wishId);

    @Query("DELETE FROM wishes_collections WHERE wishes_collections_id = :wishesCollectionsId")
    void deleteWishesCollections(String wishesCollectionsId);

    @Query("DELETE FROM wishes_collections WHERE collection_id = :collectionId")
    void deleteWishesCollectionsWithCollectionId(String collectionId);

    /**
     * Both the link id and the wish id must match, so a mismatched pair deletes nothing.
     */
    @Query("DELETE FROM wishes_collections WHERE (wishes_collections_id = :wishesCollectionsId AND wish_id = :wishId)")
    void deleteWishFromCollection(String wishesCollectionsId, String wishId);

    @Query("DELETE FROM wishes_collections")
    void clearAllWishesCollections();

    /**
     * Drops every link of the wish, taking it out of all collections while leaving its row in the
     * wishes table.
     */
    @Query("DELETE FROM wishes_collections WHERE wish_id = :wishId")
    void clearAllWishesCollectionsForWish(String wishId);

    @Query("DELETE FROM wishes_collections WHERE collection_id = :collectionId")
    void clearAllWishesInWishCollection(String collectionId);

    @Query("UPDATE wishes_collections SET c_at = :now WHERE wishes_collections_id = :wishes_collections_id")
    void touch(String wishes_collections_id, long now);
}
