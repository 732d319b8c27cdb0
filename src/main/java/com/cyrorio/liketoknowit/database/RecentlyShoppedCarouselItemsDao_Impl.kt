/*
 * The class only satisfies the empty DAO interface: it holds the database but runs no statement,
 * and its companion reports no converters.
 */
package com.cyrorio.liketoknowit.database

import androidx.room.RoomDatabase
import kotlin.reflect.KClass

/**
 * Room access to the "recent_product" table; the DAO declares no query yet.
 */
public class RecentlyShoppedCarouselItemsDao_Impl(@Suppress("unused") private val __db: RoomDatabase) :
    RecentlyShoppedCarouselItemsDao {

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
