/*
 * Declares the store of product searches. Unlike the other history DAOs, loading returns
 * observable LiveData.
 */
package com.cyrorio.liketoknowit.search.searchproducts

import androidx.lifecycle.LiveData

/**
 * The product searches the user ran, newest first.
 */
interface RecentlyViewedProductsDao {
    fun insert(product: RecentlyViewedProduct)

    fun remove(product: String)

    fun clearRecentlyViewedProducts()

    fun loadRecentlyViewedProducts(): LiveData<List<RecentlyViewedProduct?>?>
}
