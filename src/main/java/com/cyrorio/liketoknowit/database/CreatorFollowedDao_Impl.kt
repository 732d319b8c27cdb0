package com.cyrorio.liketoknowit.database

import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Room access to the "creator_followed" table (profile_id).
 */
public class CreatorFollowedDao_Impl(private val __db: RoomDatabase) : CreatorFollowedDao {

  public override fun clearAll(): Unit = performBlocking(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM creator_followed")
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
