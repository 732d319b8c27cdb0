/*
 * Each method borrows a connection through performBlocking and blocks the caller until the write
 * finishes inside a transaction; the insert adapter is built once per instance and reused for
 * every insert.
 */
package com.cyrorio.liketoknowit.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.cyrorio.liketoknowit.matchmaking.CreatorFollowed
import kotlin.reflect.KClass

/**
 * Room access to the "creator_followed" table (profile_id).
 */
public class CreatorFollowedDao_Impl(private val __db: RoomDatabase) : CreatorFollowedDao {

  private val __insertAdapterOfCreatorFollowed = object : EntityInsertAdapter<CreatorFollowed>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `creator_followed` (`profile_id`) VALUES (?)"

    protected override fun bind(statement: SQLiteStatement, entity: CreatorFollowed) {
      // profile_id is the only column written, bound as non-null text.
      statement.bindText(1, entity.profileId)
    }
  }

  /**
   * The arguments false and true ask for a write connection and a transaction; a conflicting row
   * is replaced, so inserting the same profile twice leaves one row.
   */
  public override fun insert(creatorFollowed: CreatorFollowed): Unit =
      performBlocking(__db, false, true) { _connection ->
        __insertAdapterOfCreatorFollowed.insert(_connection, creatorFollowed)
      }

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
