/*
 * Room DAO over recently_searched; each row holds a search text and a c_at value, and both reads
 * return all rows with the highest c_at first.
 */
package com.cyrorio.liketoknowit.publisher_flow.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.cyrorio.liketoknowit.publisher_flow.model.RecentlySearchedPublisherProducts

/**
 * The creator's recent product searches, newest first.
 */
@Dao
interface RecentlySearchedPublisherProductsDao {

    /**
     * A row clashing on a unique key is overwritten instead of making the insert fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(recentlySearched: RecentlySearchedPublisherProducts)

    /**
     * Removes every row whose search text is exactly query; an unknown query removes nothing.
     */
    @Query("DELETE FROM recently_searched WHERE search_query = :query")
    fun remove(query: String)

    @Query("SELECT * FROM recently_searched ORDER BY c_at DESC")
    fun getRecentlySearched(): List<RecentlySearchedPublisherProducts>

    /**
     * The LiveData variant is refreshed each time the table changes.
     */
    @Query("SELECT * FROM recently_searched ORDER BY c_at DESC")
    fun getLiveRecentlySearched(): LiveData<List<RecentlySearchedPublisherProducts>>
}
