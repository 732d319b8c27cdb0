package com.cyrorio.liketoknowit.database;

import androidx.room.Dao;

/**
 * Access to table "recent_product" (products the user went to a retailer for). The carousel reads
 * them from the server; nothing queries the table yet.
 */
@Dao
public interface RecentlyShoppedCarouselItemsDao {
}
