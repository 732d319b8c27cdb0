/*
 * Reads and writes wish_collection rows, where c_at acts as the sort key. Every list query orders
 * by it ascending, and the update and touch methods rewrite it, so a caller moves a collection to
 * the end of the order by passing a newer time. The join query reads the links in
 * wishes_collections, but no method here changes them.
 */
package com.cyrorio.liketoknowit.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cyrorio.liketoknowit.wishcollection.model.WishCollection;

import java.util.List;

/**
 * The user's wish collections (named lists of wishes), table "wish_collection".
 */
@Dao
public interface WishCollectionDao {
    /**
     * With REPLACE, a row whose key clashes with an existing one overwrites it instead of failing,
     * so inserting a fetched list again refreshes the stored rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<WishCollection> wishCollectionsList);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(WishCollection wishCollection);

    @Query("SELECT * FROM wish_collection ORDER BY c_at")
    List<WishCollection> getLatestWishCollections();

    @Query("SELECT * FROM wish_collection ORDER BY c_at")
    LiveData<List<WishCollection>> getLiveWishCollections();

    /**
     * Room returns null when no row has this id.
     */
    @Query("SELECT * FROM wish_collection WHERE wish_collection_id = :wishCollectionId")
    WishCollection getWishCollection(String wishCollectionId);

    /**
     * wish_id is compared in lower case on both sides, so "AbC" finds a link stored as "abc". A
     * collection appears once for each matching link row.
     */
    @Query("SELECT * FROM wish_collection INNER JOIN wishes_collections ON wish_collection.wish_collection_id = wishes_collections.collection_id WHERE LOWER(wishes_collections.wish_id) = LOWER(:wishId) ORDER BY wish_collection.c_at")
    List<WishCollection> getWishCollectionsContainingWish(String wishId);

    @Query("DELETE FROM wish_collection WHERE wish_collection_id = :wishCollectionId")
    void deleteWishCollection(String wishCollectionId);

    @Query("DELETE FROM wish_collection WHERE wish_collection_id IN (:wishCollectionIds)")
    void deleteWishCollections(List<String> wishCollectionIds);

    @Query("DELETE FROM wish_collection")
    void clearAllWishCollections();

    @Query("UPDATE wish_collection SET display_name = :displayName, c_at = :cAt WHERE wish_collection_id = :wishCollectionId")
    void updateWishCollection(String wishCollectionId, String displayName, long cAt);

    @Query("UPDATE wish_collection SET wishes_count = :wishesCount, c_at = :cAt WHERE wish_collection_id = :wishCollectionId")
    void updateWishCollection(String wishCollectionId, int wishesCount, long cAt);

    @Query("UPDATE wish_collection SET c_at = :cAt WHERE wish_collection_id = :wishCollectionId")
    void touch(String wishCollectionId, long cAt);
}
