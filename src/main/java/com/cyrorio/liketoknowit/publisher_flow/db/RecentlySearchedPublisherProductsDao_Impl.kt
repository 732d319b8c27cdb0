/*
 * Carries out the product-search DAO on connections from the RoomDatabase. Inserts and deletes run
 * through performBlocking as writable transactions; the list read runs read-only without one; the
 * live read is built by the invalidation tracker and reruns when recently_searched changes. Both
 * reads share SELECT_ALL and readAll, and the insert adapter binds the entity's two columns to an
 * INSERT OR REPLACE statement.
 */
package com.cyrorio.liketoknowit.publisher_flow.db

import androidx.lifecycle.LiveData
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.cyrorio.liketoknowit.publisher_flow.model.RecentlySearchedPublisherProducts
import kotlin.reflect.KClass

/**
 * Room implementation of [RecentlySearchedPublisherProductsDao] for the `recently_searched` table.
 */
@Suppress("NAME_SHADOWING")
public class RecentlySearchedPublisherProductsDao_Impl(
  __db: RoomDatabase,
) : RecentlySearchedPublisherProductsDao {
  private val __db: RoomDatabase = __db

  /**
   * Slot 1 takes search_query and slot 2 takes c_at, in the column order of the SQL below.
   */
  private val __insertAdapterOfRecentlySearchedPublisherProducts: EntityInsertAdapter<RecentlySearchedPublisherProducts> =
      object : EntityInsertAdapter<RecentlySearchedPublisherProducts>() {
    // OR REPLACE here is what gives the DAO's REPLACE strategy its effect.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `recently_searched` (`search_query`,`c_at`) VALUES (?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: RecentlySearchedPublisherProducts) {
      statement.bindText(1, entity.searchQuery)
      // A null c_at is bound as SQL NULL, which SQLite sorts lowest, so those rows come last in
      // the DESC reads.
      val _tmpCAt: Long? = entity.cAt
      if (_tmpCAt == null) {
        statement.bindNull(2)
      } else {
        statement.bindLong(2, _tmpCAt)
      }
    }
  }

  /**
   * Blocks the caller inside a writable transaction.
   */
  public override fun insert(recentlySearched: RecentlySearchedPublisherProducts): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfRecentlySearchedPublisherProducts.insert(_connection, recentlySearched)
  }

  /**
   * Closes the statement in finally, even when binding or stepping throws.
   */
  public override fun remove(query: String): Unit = performBlocking(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM recently_searched WHERE search_query = ?")
    try {
      _stmt.bindText(1, query)
      // A single step runs the delete; the affected row count is not read.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Read-only, outside a transaction, blocking until all rows are read.
   */
  public override fun getRecentlySearched(): List<RecentlySearchedPublisherProducts> = performBlocking(__db, true, false) { _connection ->
    readAll(_connection.prepare(SELECT_ALL))
  }

  /**
   * No transaction; the lambda reruns whenever recently_searched is invalidated.
   */
  public override fun getLiveRecentlySearched(): LiveData<List<RecentlySearchedPublisherProducts>> =
      __db.invalidationTracker.createLiveData(arrayOf("recently_searched"), false) { _connection ->
    readAll(_connection.prepare(SELECT_ALL))
  }

  /**
   * Owns the statement it is given and closes it on every path.
   */
  private fun readAll(_stmt: SQLiteStatement): List<RecentlySearchedPublisherProducts> {
    try {
      // A missing column throws here rather than reading a wrong index.
      val _columnIndexOfSearchQuery: Int = getColumnIndexOrThrow(_stmt, "search_query")
      val _columnIndexOfCAt: Int = getColumnIndexOrThrow(_stmt, "c_at")
      val _result: MutableList<RecentlySearchedPublisherProducts> = mutableListOf()
      while (_stmt.step()) {
        // NULL is checked first, since getLong would read it as 0.
        val _tmpCAt: Long? = if (_stmt.isNull(_columnIndexOfCAt)) null else _stmt.getLong(_columnIndexOfCAt)
        _result.add(RecentlySearchedPublisherProducts(_stmt.getText(_columnIndexOfSearchQuery), _tmpCAt))
      }
      // No rows gives an empty list.
      return _result
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    private const val SELECT_ALL: String = "SELECT * FROM recently_searched ORDER BY c_at DESC"

    /**
     * Empty, since both columns map straight to a String and a Long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
