/*
 * Both reads run the same query: one returns LiveData that refreshes on table changes, the other a
 * plain list that blocks its caller.
 */
package com.cyrorio.liketoknowit.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.cyrorio.liketoknowit.discover.model.Product;

import java.util.List;

/**
 * The products of cached posts, table "products", read joined with their product details.
 */
@Dao
public interface ProductsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Product> products);

    /**
     * LEFT JOIN keeps a product whose details row is missing, with its detail columns NULL; ids
     * that match no product are left out.
     */
    @Query("SELECT * FROM products LEFT JOIN product_details ON products.product_details_id = product_details.details_id WHERE products.product_id IN (:productIds)")
    LiveData<List<Product>> loadProductForLtk(List<String> productIds);

    @Query("SELECT * FROM products LEFT JOIN product_details ON products.product_details_id = product_details.details_id WHERE products.product_id IN (:productIds)")
    List<Product> getProductsFromIds(List<String> productIds);
}
