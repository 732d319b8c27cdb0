package com.cyrorio.liketoknowit.publisher_flow.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A query the creator searched products with; [cAt] is when it was last searched.
 */
@Entity(tableName = "recently_searched")
data class RecentlySearchedPublisherProducts(
    @PrimaryKey
    @ColumnInfo(name = "search_query")
    val searchQuery: String,
    @ColumnInfo(name = "c_at")
    var cAt: Long? = System.currentTimeMillis()
)
