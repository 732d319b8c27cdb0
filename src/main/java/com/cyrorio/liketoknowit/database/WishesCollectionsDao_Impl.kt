/*
 * Implements the DAO for the wishes_collections link table on a Room database. Each public method
 * prepares one SQL statement on a connection from performBlocking, binds arguments by 1-based
 * position, steps through the results and closes the statement in a finally block. Reads turn each
 * wishes_collections row into a WishesCollections using the same five columns, and one join turns
 * rows into Wish objects. Writes go through the shared insert adapter or through DELETE/UPDATE
 * statements, each run as a write inside a transaction. The only state is the database handle and
 * the insert adapter, both set once in init; getLiveWishCollections instead hands its query to the
 * invalidation tracker, which reruns it whenever the table changes.
 */
package com.cyrorio.liketoknowit.database

import androidx.lifecycle.LiveData
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishesCollections

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class WishesCollectionsDao_Impl(
  __db: RoomDatabase,
) : WishesCollectionsDao {
  /**
   * Database handle passed to every performBlocking call and to the invalidation tracker.
   */
  private val __db: RoomDatabase

  /**
   * Reused by both insert and insertAll, so both share one SQL text and one binding order.
   */
  private val __insertAdapterOfWishesCollections: EntityInsertAdapter<WishesCollections>

  init {
    this.__db = __db
    this.__insertAdapterOfWishesCollections = object : EntityInsertAdapter<WishesCollections>() {
      // INSERT OR REPLACE means a row that conflicts with a unique or primary key constraint
      // replaces the stored row instead of making the insert fail.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `wishes_collections` (`wishes_collections_id`,`collection_id`,`wish_id`,`created_at`,`c_at`) VALUES (?,?,?,?,?)"

      // Positions 1 to 5 follow the column list in createQuery; reordering either one alone would
      // store values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: WishesCollections) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.collectionId)
        statement.bindText(3, entity.wishId)
        statement.bindText(4, entity.createdAt)
        // c_at is the only nullable field, so it is copied to a local and bound as SQL NULL when
        // absent; the other four are bound as non-null text.
        val _tmpCAt: Long? = entity.cAt
        if (_tmpCAt == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpCAt)
        }
      }
    }
  }

  /**
   * Blocking one-shot read; the live variant below is for observers.
   */
  public override fun getLatestWishesCollections(): List<WishesCollections> = this._privateGetLatestWishesCollections()

  public override fun getLiveWishCollections(): LiveData<List<WishesCollections>> = this._privateGetLiveWishCollections()

  /**
   * Passes false for read-only and true for transaction, so the whole list is written in one
   * transaction and a failure part-way rolls back every row. The returned array holds one row id
   * per element, in list order.
   */
  public override fun insertAll(wishesCollectionsList: List<WishesCollections>): Array<out Long> = performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfWishesCollections.insertAndReturnIdsArrayBox(_connection,
          wishesCollectionsList)
  }

  /**
   * Returns the SQLite row id of the written row, also when OR REPLACE overwrote an existing one.
   */
  public override fun insert(wishesCollections: WishesCollections): Long = performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfWishesCollections.insertAndReturnId(_connection, wishesCollections)
  }

  private fun _privateGetLatestWishesCollections(): List<WishesCollections> {
    // There is no ORDER BY, so SQL does not fix the row order; callers needing an order must sort.
    val _sql: String = "SELECT * FROM wishes_collections"
    // Passes true for read-only and false for transaction, the pattern every read in this class
    // uses.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SELECT * column positions depend on the table definition, so indices are looked up by
        // name once before the loop; a missing column throws instead of reading the wrong data.
        val _columnIndexOfWishesCollectionsId: Int = getColumnIndexOrThrow(_stmt, "wishes_collections_id")
        val _columnIndexOfCollectionId: Int = getColumnIndexOrThrow(_stmt, "collection_id")
        val _columnIndexOfWishId: Int = getColumnIndexOrThrow(_stmt, "wish_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfCAt: Int = getColumnIndexOrThrow(_stmt, "c_at")
        val _result: MutableList<WishesCollections> = mutableListOf()
        // step returns false once rows run out, so an empty table gives an empty list.
        while (_stmt.step()) {
          val _item: WishesCollections
          val _tmpWishesCollectionsId: String
          _tmpWishesCollectionsId = _stmt.getText(_columnIndexOfWishesCollectionsId)
          val _tmpCollectionId: String
          _tmpCollectionId = _stmt.getText(_columnIndexOfCollectionId)
          val _tmpWishId: String
          _tmpWishId = _stmt.getText(_columnIndexOfWishId)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          // isNull is checked before getLong because SQLite reads NULL as 0 there, which would
          // make an unset c_at look like timestamp 0.
          val _tmpCAt: Long?
          if (_stmt.isNull(_columnIndexOfCAt)) {
            _tmpCAt = null
          } else {
            _tmpCAt = _stmt.getLong(_columnIndexOfCAt)
          }
          // Argument order matches the adapter's bind order: id, collection id, wish id,
          // created_at, c_at.
          _item = WishesCollections(_tmpWishesCollectionsId,_tmpCollectionId,_tmpWishId,_tmpCreatedAt,_tmpCAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Runs even when a column lookup throws, so the prepared statement is never left open.
        _stmt.close()
      }
    }
  }

  private fun _privateGetLiveWishCollections(): LiveData<List<WishesCollections>> {
    val _sql: String = "SELECT * FROM wishes_collections"
    // The query runs when the LiveData is observed and again after each write to
    // wishes_collections, not at the moment this method is called.
    return __db.invalidationTracker.createLiveData(
      tableNames = arrayOf("wishes_collections"),
      inTransaction = false,
      computeFunction = { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          val _columnIndexOfWishesCollectionsId: Int = getColumnIndexOrThrow(_stmt, "wishes_collections_id")
          val _columnIndexOfCollectionId: Int = getColumnIndexOrThrow(_stmt, "collection_id")
          val _columnIndexOfWishId: Int = getColumnIndexOrThrow(_stmt, "wish_id")
          val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
          val _columnIndexOfCAt: Int = getColumnIndexOrThrow(_stmt, "c_at")
          val _result: MutableList<WishesCollections> = mutableListOf()
          while (_stmt.step()) {
            val _item: WishesCollections
            val _tmpWishesCollectionsId: String
            _tmpWishesCollectionsId = _stmt.getText(_columnIndexOfWishesCollectionsId)
            val _tmpCollectionId: String
            _tmpCollectionId = _stmt.getText(_columnIndexOfCollectionId)
            val _tmpWishId: String
            _tmpWishId = _stmt.getText(_columnIndexOfWishId)
            val _tmpCreatedAt: String
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
            val _tmpCAt: Long?
            if (_stmt.isNull(_columnIndexOfCAt)) {
              _tmpCAt = null
            } else {
              _tmpCAt = _stmt.getLong(_columnIndexOfCAt)
            }
            _item = WishesCollections(_tmpWishesCollectionsId,_tmpCollectionId,_tmpWishId,_tmpCreatedAt,_tmpCAt)
            _result.add(_item)
          }
          _result
        } finally {
          _stmt.close()
        }
      }
    )
  }

  /**
   * Returns every link row whose collection and wish both match; an empty list means the wish is
   * not in that collection.
   */
  public override fun getWishesCollections(collectionId: String, wishId: String): List<WishesCollections> {
    val _sql: String = "SELECT * from wishes_collections WHERE collection_id = ? AND wish_id = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Bind positions follow the order of the ? markers in the SQL: collection first, then
        // wish.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, collectionId)
        _argIndex = 2
        _stmt.bindText(_argIndex, wishId)
        val _columnIndexOfWishesCollectionsId: Int = getColumnIndexOrThrow(_stmt, "wishes_collections_id")
        val _columnIndexOfCollectionId: Int = getColumnIndexOrThrow(_stmt, "collection_id")
        val _columnIndexOfWishId: Int = getColumnIndexOrThrow(_stmt, "wish_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfCAt: Int = getColumnIndexOrThrow(_stmt, "c_at")
        val _result: MutableList<WishesCollections> = mutableListOf()
        while (_stmt.step()) {
          val _item: WishesCollections
          val _tmpWishesCollectionsId: String
          _tmpWishesCollectionsId = _stmt.getText(_columnIndexOfWishesCollectionsId)
          val _tmpCollectionId: String
          _tmpCollectionId = _stmt.getText(_columnIndexOfCollectionId)
          val _tmpWishId: String
          _tmpWishId = _stmt.getText(_columnIndexOfWishId)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpCAt: Long?
          if (_stmt.isNull(_columnIndexOfCAt)) {
            _tmpCAt = null
          } else {
            _tmpCAt = _stmt.getLong(_columnIndexOfCAt)
          }
          _item = WishesCollections(_tmpWishesCollectionsId,_tmpCollectionId,_tmpWishId,_tmpCreatedAt,_tmpCAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads at most one row: the first one stepped is returned, and null when no row has that id.
   */
  public override fun getWishesCollections(wishesCollectionsId: String): WishesCollections? {
    val _sql: String = "SELECT * FROM wishes_collections WHERE wishes_collections_id = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, wishesCollectionsId)
        val _columnIndexOfWishesCollectionsId: Int = getColumnIndexOrThrow(_stmt, "wishes_collections_id")
        val _columnIndexOfCollectionId: Int = getColumnIndexOrThrow(_stmt, "collection_id")
        val _columnIndexOfWishId: Int = getColumnIndexOrThrow(_stmt, "wish_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfCAt: Int = getColumnIndexOrThrow(_stmt, "c_at")
        val _result: WishesCollections?
        if (_stmt.step()) {
          val _tmpWishesCollectionsId: String
          _tmpWishesCollectionsId = _stmt.getText(_columnIndexOfWishesCollectionsId)
          val _tmpCollectionId: String
          _tmpCollectionId = _stmt.getText(_columnIndexOfCollectionId)
          val _tmpWishId: String
          _tmpWishId = _stmt.getText(_columnIndexOfWishId)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpCAt: Long?
          if (_stmt.isNull(_columnIndexOfCAt)) {
            _tmpCAt = null
          } else {
            _tmpCAt = _stmt.getLong(_columnIndexOfCAt)
          }
          _result = WishesCollections(_tmpWishesCollectionsId,_tmpCollectionId,_tmpWishId,_tmpCreatedAt,_tmpCAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the wishes linked to one collection, oldest link first by the link's c_at, capped at
   * limit rows.
   */
  public override fun getWishesInWishCollection(wishCollectionId: String, limit: Int): List<Wish> {
    // trimMargin strips everything up to each leading bar, leaving a multi-line statement whose
    // extra whitespace SQLite ignores. In SQLite an ascending ORDER BY puts NULL c_at values
    // first. With five links whose c_at values are 50, 10, 30, NULL and 20 and a limit of 3, the
    // NULL link comes first, then the ones with c_at 10 and 20.
    val _sql: String = """
        |
        |        SELECT * FROM wishes
        |            INNER JOIN wishes_collections ON wishes.wish_id = wishes_collections.wish_id
        |            WHERE wishes_collections.collection_id = ?
        |            ORDER BY wishes_collections.c_at
        |            LIMIT ?
        |        
        """.trimMargin()
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The limit is bound as the second parameter; SQLite treats a negative LIMIT as no limit.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, wishCollectionId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        // These names cover the Wish columns; the joined result also carries the
        // wishes_collections columns, which this mapping does not read separately.
        val _columnIndexOfWishId: Int = getColumnIndexOrThrow(_stmt, "wish_id")
        val _columnIndexOfLtkId: Int = getColumnIndexOrThrow(_stmt, "ltk_id")
        val _columnIndexOfLtkProductId: Int = getColumnIndexOrThrow(_stmt, "ltk_product_id")
        val _columnIndexOfProdDtlsId: Int = getColumnIndexOrThrow(_stmt, "prod_dtls_id")
        val _columnIndexOfRetailerId: Int = getColumnIndexOrThrow(_stmt, "retailer_id")
        val _columnIndexOfPricePercentChange: Int = getColumnIndexOrThrow(_stmt, "price_percent_change")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfCurrentPrice: Int = getColumnIndexOrThrow(_stmt, "current_price")
        val _columnIndexOfPreviousPrice: Int = getColumnIndexOrThrow(_stmt, "previous_price")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfUAt: Int = getColumnIndexOrThrow(_stmt, "u_at")
        val _columnIndexOfCAt: Int = getColumnIndexOrThrow(_stmt, "c_at")
        val _columnIndexOfRemoved: Int = getColumnIndexOrThrow(_stmt, "removed")
        val _result: MutableList<Wish> = mutableListOf()
        while (_stmt.step()) {
          val _item: Wish
          val _tmpWishId: String
          _tmpWishId = _stmt.getText(_columnIndexOfWishId)
          // Every nullable Wish field follows the same isNull-then-read pattern, so NULL stays
          // null instead of becoming 0 or empty text.
          val _tmpLtkId: String?
          if (_stmt.isNull(_columnIndexOfLtkId)) {
            _tmpLtkId = null
          } else {
            _tmpLtkId = _stmt.getText(_columnIndexOfLtkId)
          }
          val _tmpLtkProductId: String
          _tmpLtkProductId = _stmt.getText(_columnIndexOfLtkProductId)
          val _tmpProdDtlsId: String?
          if (_stmt.isNull(_columnIndexOfProdDtlsId)) {
            _tmpProdDtlsId = null
          } else {
            _tmpProdDtlsId = _stmt.getText(_columnIndexOfProdDtlsId)
          }
          val _tmpRetailerId: String?
          if (_stmt.isNull(_columnIndexOfRetailerId)) {
            _tmpRetailerId = null
          } else {
            _tmpRetailerId = _stmt.getText(_columnIndexOfRetailerId)
          }
          val _tmpPricePercentChange: Double?
          if (_stmt.isNull(_columnIndexOfPricePercentChange)) {
            _tmpPricePercentChange = null
          } else {
            _tmpPricePercentChange = _stmt.getDouble(_columnIndexOfPricePercentChange)
          }
          val _tmpCurrency: String?
          if (_stmt.isNull(_columnIndexOfCurrency)) {
            _tmpCurrency = null
          } else {
            _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          }
          val _tmpCurrentPrice: Double?
          if (_stmt.isNull(_columnIndexOfCurrentPrice)) {
            _tmpCurrentPrice = null
          } else {
            _tmpCurrentPrice = _stmt.getDouble(_columnIndexOfCurrentPrice)
          }
          val _tmpPreviousPrice: Double?
          if (_stmt.isNull(_columnIndexOfPreviousPrice)) {
            _tmpPreviousPrice = null
          } else {
            _tmpPreviousPrice = _stmt.getDouble(_columnIndexOfPreviousPrice)
          }
          val _tmpCreatedAt: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmpUpdatedAt: String?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
          }
          // u_at and c_at are read with no null check, so a NULL in either would come back as 0.
          val _tmpUAt: Long
          _tmpUAt = _stmt.getLong(_columnIndexOfUAt)
          val _tmpCAt: Long
          _tmpCAt = _stmt.getLong(_columnIndexOfCAt)
          val _tmpRemoved: Boolean
          val _tmp: Int
          // removed is stored as an integer, and any nonzero value maps to true; for example, 1
          // gives true and 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfRemoved).toInt()
          _tmpRemoved = _tmp != 0
          // Argument order must match the Wish constructor parameter order, since the arguments
          // are passed by position.
          _item = Wish(_tmpWishId,_tmpLtkId,_tmpLtkProductId,_tmpProdDtlsId,_tmpRetailerId,_tmpPricePercentChange,_tmpCurrency,_tmpCurrentPrice,_tmpPreviousPrice,_tmpCreatedAt,_tmpUpdatedAt,_tmpUAt,_tmpCAt,_tmpRemoved)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists every collection link for one wish, ordered by c_at ascending, with NULL c_at rows
   * first.
   */
  public override fun getWishesCollectionsWithWish(wishId: String): List<WishesCollections> {
    val _sql: String = "SELECT * from wishes_collections WHERE wish_id = ? ORDER BY c_at"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, wishId)
        val _columnIndexOfWishesCollectionsId: Int = getColumnIndexOrThrow(_stmt, "wishes_collections_id")
        val _columnIndexOfCollectionId: Int = getColumnIndexOrThrow(_stmt, "collection_id")
        val _columnIndexOfWishId: Int = getColumnIndexOrThrow(_stmt, "wish_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfCAt: Int = getColumnIndexOrThrow(_stmt, "c_at")
        val _result: MutableList<WishesCollections> = mutableListOf()
        while (_stmt.step()) {
          val _item: WishesCollections
          val _tmpWishesCollectionsId: String
          _tmpWishesCollectionsId = _stmt.getText(_columnIndexOfWishesCollectionsId)
          val _tmpCollectionId: String
          _tmpCollectionId = _stmt.getText(_columnIndexOfCollectionId)
          val _tmpWishId: String
          _tmpWishId = _stmt.getText(_columnIndexOfWishId)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpCAt: Long?
          if (_stmt.isNull(_columnIndexOfCAt)) {
            _tmpCAt = null
          } else {
            _tmpCAt = _stmt.getLong(_columnIndexOfCAt)
          }
          _item = WishesCollections(_tmpWishesCollectionsId,_tmpCollectionId,_tmpWishId,_tmpCreatedAt,_tmpCAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * An id that matches no row deletes nothing and does not raise an error.
   */
  public override fun deleteWishesCollections(wishesCollectionsId: String) {
    val _sql: String = "DELETE FROM wishes_collections WHERE wishes_collections_id = ?"
    // Each delete passes false for read-only and true for transaction, so the change commits as
    // one unit.
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, wishesCollectionsId)
        // For a statement that returns no rows, a single step runs the whole statement.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same SQL as clearAllWishesInWishCollection; both remove every link of the collection
   * and leave the wishes table alone.
   */
  public override fun deleteWishesCollectionsWithCollectionId(collectionId: String) {
    val _sql: String = "DELETE FROM wishes_collections WHERE collection_id = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, collectionId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes only when the link id and the wish id both match the same row; if either does not
   * match, nothing is removed.
   */
  public override fun deleteWishFromCollection(wishesCollectionsId: String, wishId: String) {
    val _sql: String = "DELETE FROM wishes_collections WHERE (wishes_collections_id = ? AND wish_id = ?)"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, wishesCollectionsId)
        _argIndex = 2
        _stmt.bindText(_argIndex, wishId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every link row; the wishes table is not touched.
   */
  public override fun clearAllWishesCollections() {
    val _sql: String = "DELETE FROM wishes_collections"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every link to this wish across all collections.
   */
  public override fun clearAllWishesCollectionsForWish(wishId: String) {
    val _sql: String = "DELETE FROM wishes_collections WHERE wish_id = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, wishId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun clearAllWishesInWishCollection(collectionId: String) {
    val _sql: String = "DELETE FROM wishes_collections WHERE collection_id = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, collectionId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets c_at to the caller's value, and c_at is the sort key for getWishesInWishCollection and
   * getWishesCollectionsWithWish. With links at 100 and 200, touching the first with 300 moves it
   * after the second. An unknown id changes nothing.
   */
  public override fun touch(wishes_collections_id: String, now: Long) {
    val _sql: String = "UPDATE wishes_collections SET c_at = ? WHERE wishes_collections_id = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Positions follow the SQL: the new c_at comes first, the id in the WHERE clause second.
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindText(_argIndex, wishes_collections_id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The empty list means that none of the columns read or written here needs a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
