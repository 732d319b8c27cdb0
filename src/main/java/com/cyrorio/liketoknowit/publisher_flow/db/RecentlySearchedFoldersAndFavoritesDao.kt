/*
 * Room DAO over recently_searched_ff; rows hold a search text and a c_at value, and both reads
 * sort on c_at with the highest first.
 */
package com.cyrorio.liketoknowit.publisher_flow.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.cyrorio.liketoknowit.publisher_flow.model.RecentlySearchedFoldersAndFavorites

/**
 * The creator's recent folder and favorite searches, newest first.
 */
@Dao
interface RecentlySearchedFoldersAndFavoritesDao {

    /**
     * REPLACE overwrites a row that clashes on a unique key instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(recentlySearched: RecentlySearchedFoldersAndFavorites)

    /**
     * Deletes every row whose search text matches exactly; no match deletes nothing.
     */
    @Query("DELETE FROM recently_searched_ff WHERE search_query = :query")
    fun remove(query: String)

    @Query("SELECT * FROM recently_searched_ff ORDER BY c_at DESC")
    fun getRecentlySearched(): List<RecentlySearchedFoldersAndFavorites>

    /**
     * Same rows as getRecentlySearched, but the LiveData is refreshed whenever the table changes.
     */
    @Query("SELECT * FROM recently_searched_ff ORDER BY c_at DESC")
    fun getLiveRecentlySearched(): LiveData<List<RecentlySearchedFoldersAndFavorites>>
}
