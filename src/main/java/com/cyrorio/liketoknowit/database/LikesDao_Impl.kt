/*
 * Every method is a write run through performBlocking in a transaction, and none of them reads.
 */
package com.cyrorio.liketoknowit.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.cyrorio.liketoknowit.likes.model.Like
import kotlin.reflect.KClass

/**
 * Room access to the "likes" table (id, like_type, date_liked, network); id is the liked LTK's id.
 */
public class LikesDao_Impl(private val __db: RoomDatabase) : LikesDao {

  private val __insertAdapterOfLike = object : EntityInsertAdapter<Like>() {
    // A row that conflicts on a key is replaced, not duplicated, so liking again overwrites
    // like_type, date_liked and network.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `likes` (`id`,`like_type`,`date_liked`,`network`) VALUES (?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: Like) {
      // The id column is filled from ltkId without a null check.
      statement.bindText(1, entity.ltkId)
      val _tmpLikeType: String? = entity.likeType
      // bindText takes no null, so each nullable field is tested and written as NULL when absent.
      if (_tmpLikeType == null) statement.bindNull(2) else statement.bindText(2, _tmpLikeType)
      val _tmpDateLiked: String? = entity.dateLiked
      if (_tmpDateLiked == null) statement.bindNull(3) else statement.bindText(3, _tmpDateLiked)
      val _tmpNetwork: String? = entity.network
      if (_tmpNetwork == null) statement.bindNull(4) else statement.bindText(4, _tmpNetwork)
    }
  }

  /**
   * The whole list is written in one transaction, so an error rolls back every row of it.
   */
  public override fun insertAll(likes: List<Like>): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfLike.insert(_connection, likes)
  }

  public override fun insert(like: Like): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfLike.insert(_connection, like)
  }

  /**
   * Deleting an id that is not stored changes nothing and does not throw.
   */
  public override fun deleteLike(id: String): Unit = performBlocking(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM likes WHERE id = ?")
    try {
      _stmt.bindText(1, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The finally block closes the statement even when step throws.
   */
  public override fun clearAllLikes(): Unit = performBlocking(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM likes")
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
