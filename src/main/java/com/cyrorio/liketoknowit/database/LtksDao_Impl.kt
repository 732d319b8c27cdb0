/*
 * Inserts map each Ltk field to one of fourteen columns through a single insert adapter, and every
 * call runs through performBlocking in a write transaction.
 */
package com.cyrorio.liketoknowit.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.cyrorio.liketoknowit.discover.ProductIdsConverter
import com.cyrorio.liketoknowit.discover.model.Ltk
import kotlin.reflect.KClass

/**
 * Room access to the "ltks" table. product_ids holds the ids joined by ProductIdsConverter.
 */
public class LtksDao_Impl(private val __db: RoomDatabase) : LtksDao {

  private val __insertAdapterOfLtk = object : EntityInsertAdapter<Ltk>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `ltks` (`ltk_id`,`hash`,`ltk_publisher_id`,`caption`,`title`,`hero_image`,`hero_image_height`,`hero_image_width`,`share_url`,`status`,`date_published`,`product_ids`,`video_media_id`,`cached_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: Ltk) {
      // ltk_id is bound without a null check; every other text column may be NULL.
      statement.bindText(1, entity.id)
      bindTextOrNull(statement, 2, entity.hash)
      bindTextOrNull(statement, 3, entity.publisherId)
      bindTextOrNull(statement, 4, entity.caption)
      bindTextOrNull(statement, 5, entity.title)
      bindTextOrNull(statement, 6, entity._heroImage)
      // The Int height and width widen to SQLite's 64-bit integer without loss and are never NULL.
      statement.bindLong(7, entity.heroImageHeight.toLong())
      statement.bindLong(8, entity.heroImageWidth.toLong())
      bindTextOrNull(statement, 9, entity.shareUrl)
      bindTextOrNull(statement, 10, entity.status)
      bindTextOrNull(statement, 11, entity.datePublished)
      // A null list stays NULL; a present list is turned into one string by ProductIdsConverter
      // before binding.
      bindTextOrNull(statement, 12, entity.productIds?.let { ProductIdsConverter.convertListToString(it) })
      bindTextOrNull(statement, 13, entity.videoMediaId)
      bindTextOrNull(statement, 14, entity.cachedAt)
    }
  }

  /**
   * This is the null guard for the nullable text columns, since bindText needs a non-null String.
   */
  private fun bindTextOrNull(statement: SQLiteStatement, index: Int, value: String?) {
    if (value == null) statement.bindNull(index) else statement.bindText(index, value)
  }

  /**
   * One transaction covers the list, so a failing row rolls back the whole batch.
   */
  public override fun insertAll(ltks: List<Ltk>): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfLtk.insert(_connection, ltks)
  }

  public override fun insert(ltk: Ltk): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfLtk.insert(_connection, ltk)
  }

  /**
   * Deletes every cached post; the finally block closes the statement even if step throws.
   */
  public override fun clearAllLtks(): Unit = performBlocking(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM ltks")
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
