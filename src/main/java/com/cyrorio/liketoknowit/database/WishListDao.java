/*
 * Reads and writes rows of the wishes table, looked up by wish_id, ltk_product_id or prod_dtls_id.
 * Only getLatestWishes leaves out rows whose removed column is nonzero; getWishList and the live
 * list return every row.
 */
package com.cyrorio.liketoknowit.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cyrorio.liketoknowit.wishcollection.model.Wish;

import java.util.List;

/**
 * The signed-in user's wishes (favourited products), table "wishes".
 */
@Dao
public interface WishListDao {
    @Query("SELECT * FROM wishes WHERE removed = 0")
    List<Wish> getLatestWishes();

    @Query("SELECT * FROM wishes")
    List<Wish> getWishList();

    /**
     * The LiveData emits again whenever Room sees the wishes table change, so observers follow
     * inserts and deletes without polling.
     */
    @Query("SELECT * FROM wishes")
    LiveData<List<Wish>> getLiveWishList();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Wish> wishes);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Wish wish);

    @Query("SELECT * from wishes where wish_id in (:wishIds)")
    List<Wish> getWishList(List<String> wishIds);

    /**
     * If several rows share the product id, Room maps only the first one returned; with none it
     * returns null.
     */
    @Query("SELECT * FROM wishes WHERE ltk_product_id = :productId")
    Wish getWish(String productId);

    @Query("SELECT * FROM wishes WHERE ltk_product_id in (:productIds)")
    List<Wish> getWishesForProducts(String[] productIds);

    @Query("SELECT * FROM wishes WHERE prod_dtls_id in (:productDetailsIds)")
    List<Wish> getWishesForProductDetailsIds(String[] productDetailsIds);

    @Query("SELECT * FROM wishes WHERE ltk_product_id in (:productIds)")
    LiveData<List<Wish>> getLiveWishesForProducts(String[] productIds);

    @Query("SELECT * FROM wishes WHERE prod_dtls_id = :productDetailsId")
    List<Wish> getWishesForProductDetailsId(String productDetailsId);

    @Query("DELETE FROM wishes WHERE wish_id = :id")
    void deleteWish(String id);

    @Query("DELETE FROM wishes")
    void clearAllWishes();
}
