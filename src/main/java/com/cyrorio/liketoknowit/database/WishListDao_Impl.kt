/*
 * Stores and reads `Wish` rows in the SQLite table `wishes` through one RoomDatabase. Writes go
 * through a single insert adapter, whose INSERT OR REPLACE statement binds the fourteen Wish
 * fields in column order. Reads prepare a SELECT, look up each column index by name, step through
 * the rows and rebuild one Wish per row in the constructor's field order. Blocking calls run
 * through performBlocking, as read-only or as a write transaction. The two LiveData methods
 * instead hand their query to the invalidation tracker, which reruns it whenever `wishes` changes.
 */
package com.cyrorio.liketoknowit.database

import androidx.lifecycle.LiveData
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import kotlin.reflect.KClass

/**
 * Implements WishListDao against the RoomDatabase passed to the constructor. That database
 * supplies connections, transactions and the invalidation tracker to every method, and the class
 * holds no other mutable state.
 */
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "DEPRECATION")
public class WishListDao_Impl(
  __db: RoomDatabase,
) : WishListDao {
  /**
   * Kept for the life of the object. Each blocking call and both LiveData queries go through it,
   * so all of them see the same database file and the same tracker.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and shared by insert and insertAll, so the insert SQL and its binding order
   * live in a single place.
   */
  private val __insertAdapterOfWish: EntityInsertAdapter<Wish>
  /**
   * Both fields are assigned here rather than at declaration. The constructor parameter shares the
   * field's name, so `this.` is needed to tell them apart.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfWish = object : EntityInsertAdapter<Wish>() {
      // With INSERT OR REPLACE, a new row that collides with an existing row on a unique or
      // primary-key constraint makes SQLite delete the old row and write the new one, instead of
      // failing. The fourteen `?` marks are filled by bind below in exactly this column order.
      // Adding or moving a column means changing both this list and the indexes in bind.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `wishes` (`wish_id`,`ltk_id`,`ltk_product_id`,`prod_dtls_id`,`retailer_id`,`price_percent_change`,`currency`,`current_price`,`previous_price`,`created_at`,`updated_at`,`u_at`,`c_at`,`removed`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binding indexes are 1-based and follow the column list in createQuery one for one. Each
      // nullable field is read into a local once, then bound either as SQL NULL or as its value.
      // The two non-null strings, id and productId, are bound directly.
      protected override fun bind(statement: SQLiteStatement, entity: Wish) {
        statement.bindText(1, entity.id)
        val _tmpLtkId: String? = entity.ltkId
        if (_tmpLtkId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpLtkId)
        }
        // productId is non-null in Wish, so ltk_product_id always receives text here. The lookups
        // by product id further down depend on that column.
        statement.bindText(3, entity.productId)
        val _tmpProductDetailsId: String? = entity.productDetailsId
        if (_tmpProductDetailsId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpProductDetailsId)
        }
        val _tmpRetailerId: String? = entity.retailerId
        if (_tmpRetailerId == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpRetailerId)
        }
        // Prices are stored as REAL through bindDouble. A missing percent change is stored as
        // NULL, not 0.0, and the readers below map NULL back to null, so "no value" and "zero
        // change" stay distinct.
        val _tmpPricePercentChange: Double? = entity.pricePercentChange
        if (_tmpPricePercentChange == null) {
          statement.bindNull(6)
        } else {
          statement.bindDouble(6, _tmpPricePercentChange)
        }
        val _tmpCurrency: String? = entity.currency
        if (_tmpCurrency == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpCurrency)
        }
        val _tmpCurrentPrice: Double? = entity.currentPrice
        if (_tmpCurrentPrice == null) {
          statement.bindNull(8)
        } else {
          statement.bindDouble(8, _tmpCurrentPrice)
        }
        val _tmpPreviousPrice: Double? = entity.previousPrice
        if (_tmpPreviousPrice == null) {
          statement.bindNull(9)
        } else {
          statement.bindDouble(9, _tmpPreviousPrice)
        }
        // dateWishedFor is written to created_at (index 10) and dateWishUpdated to updated_at
        // (index 11). These text columns are separate from the numeric c_at and u_at columns bound
        // after them.
        val _tmpDateWishedFor: String? = entity.dateWishedFor
        if (_tmpDateWishedFor == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpDateWishedFor)
        }
        val _tmpDateWishUpdated: String? = entity.dateWishUpdated
        if (_tmpDateWishUpdated == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpDateWishUpdated)
        }
        // u_at is bound at 12 and c_at at 13, because the column list names u_at first. Both are
        // longs, so swapping the indexes would compile and silently store each value in the other
        // column.
        statement.bindLong(12, entity.uAt)
        statement.bindLong(13, entity.cAt)
        // SQLite has no boolean type, so removed is stored as 1 for true and 0 for false. The
        // readers turn any nonzero value back into true, and getLatestWishes filters on `removed =
        // 0`.
        val _tmp: Int = if (entity.removed) 1 else 0
        statement.bindLong(14, _tmp.toLong())
      }
    }
  }

  /**
   * Each call runs the query afresh and returns a new list. Nothing is cached between calls.
   */
  public override fun getLatestWishes(): List<Wish> = _privateGetLatestWishes()

  public override fun getWishList(): List<Wish> = _privateGetWishList()

  /**
   * The same unfiltered query as getWishList, but wrapped in LiveData that re-emits after each
   * change to the `wishes` table.
   */
  public override fun getLiveWishList(): LiveData<List<Wish>> = _privateGetLiveWishList()

  /**
   * Runs as a write (not read-only) inside one transaction. Every wish in the list goes through
   * the same INSERT OR REPLACE, so for a list of three wishes, three rows are written or replaced
   * before the commit. An empty list writes nothing. If an insert throws partway, the transaction
   * does not commit, so earlier rows of that list are not kept.
   */
  public override fun insertAll(wishes: List<Wish>): Unit = performBlocking(__db, false,
      true, { _connection ->
    __insertAdapterOfWish.insert(_connection, wishes)
  })

  /**
   * Single-row form of insertAll with the same replace-on-conflict behaviour. Inserting a Wish
   * whose key matches an existing row overwrites all fourteen columns of that row.
   */
  public override fun insert(wish: Wish): Unit = performBlocking(__db, false, true, { _connection ->
    __insertAdapterOfWish.insert(_connection, wish)
  })

  /**
   * Returns only rows whose removed column equals 0, which covers every Wish saved with removed =
   * false. Rows stored with removed = 1 are left out. The true, false arguments run the query
   * read-only and outside a transaction.
   */
  private fun _privateGetLatestWishes(): List<Wish> = performBlocking(__db, true, false, { _connection ->
    val _sql: String = "SELECT * FROM wishes WHERE removed = 0"
    // The statement is prepared on the connection that performBlocking lends to this lambda. It
    // belongs to that connection and is closed in the finally block before the connection is
    // handed back.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Column positions are looked up by name once per query, not once per row, and are 0-based,
      // unlike the 1-based binding indexes. getColumnIndexOrThrow throws if a name is missing from
      // the result, so renaming a table column without updating these strings fails here before
      // any row is read.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "wish_id")
      val _columnIndexOfLtkId: Int = getColumnIndexOrThrow(_stmt, "ltk_id")
      val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "ltk_product_id")
      val _columnIndexOfProductDetailsId: Int = getColumnIndexOrThrow(_stmt, "prod_dtls_id")
      val _columnIndexOfRetailerId: Int = getColumnIndexOrThrow(_stmt, "retailer_id")
      val _columnIndexOfPricePercentChange: Int = getColumnIndexOrThrow(_stmt, "price_percent_change")
      val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
      val _columnIndexOfCurrentPrice: Int = getColumnIndexOrThrow(_stmt, "current_price")
      val _columnIndexOfPreviousPrice: Int = getColumnIndexOrThrow(_stmt, "previous_price")
      val _columnIndexOfDateWishedFor: Int = getColumnIndexOrThrow(_stmt, "created_at")
      val _columnIndexOfDateWishUpdated: Int = getColumnIndexOrThrow(_stmt, "updated_at")
      val _columnIndexOfUAt: Int = getColumnIndexOrThrow(_stmt, "u_at")
      val _columnIndexOfCAt: Int = getColumnIndexOrThrow(_stmt, "c_at")
      val _columnIndexOfRemoved: Int = getColumnIndexOrThrow(_stmt, "removed")
      // Starts empty, so a table with no matching rows yields an empty list, never null.
      val _result: MutableList<Wish> = mutableListOf()
      // step moves to the next row and returns false once the rows run out. The loop therefore
      // runs once per matching row.
      while (_stmt.step()) {
        val _tmpId: String
        // wish_id and ltk_product_id are read with getText without a null check, matching the two
        // non-null Wish fields. Every other text or real column is tested with isNull first.
        // Without that check, a NULL current_price would read back from getDouble as 0.0 instead
        // of null.
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpLtkId: String?
        if (_stmt.isNull(_columnIndexOfLtkId)) {
          _tmpLtkId = null
        } else {
          _tmpLtkId = _stmt.getText(_columnIndexOfLtkId)
        }
        val _tmpProductId: String
        _tmpProductId = _stmt.getText(_columnIndexOfProductId)
        val _tmpProductDetailsId: String?
        if (_stmt.isNull(_columnIndexOfProductDetailsId)) {
          _tmpProductDetailsId = null
        } else {
          _tmpProductDetailsId = _stmt.getText(_columnIndexOfProductDetailsId)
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
          // getDouble is reached only for a non-NULL value. A stored 0.0 comes back as 0.0, while
          // NULL stays null.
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
        val _tmpDateWishedFor: String?
        if (_stmt.isNull(_columnIndexOfDateWishedFor)) {
          _tmpDateWishedFor = null
        } else {
          // created_at supplies dateWishedFor as text. It is a different column from c_at, which
          // is read below as a long.
          _tmpDateWishedFor = _stmt.getText(_columnIndexOfDateWishedFor)
        }
        val _tmpDateWishUpdated: String?
        if (_stmt.isNull(_columnIndexOfDateWishUpdated)) {
          _tmpDateWishUpdated = null
        } else {
          _tmpDateWishUpdated = _stmt.getText(_columnIndexOfDateWishUpdated)
        }
        val _tmpUAt: Long
        // u_at and c_at are read as plain longs with no null check, since the Wish fields they
        // fill are non-null Long values.
        _tmpUAt = _stmt.getLong(_columnIndexOfUAt)
        val _tmpCAt: Long
        _tmpCAt = _stmt.getLong(_columnIndexOfCAt)
        val _tmpRemoved: Boolean
        val _tmp: Int
        // The stored flag is read as a long and narrowed to Int before comparing with 0. A stored
        // 1 gives true and 0 gives false.
        _tmp = _stmt.getLong(_columnIndexOfRemoved).toInt()
        _tmpRemoved = _tmp != 0
        // The constructor arguments are positional and must follow the Wish primary constructor:
        // id, ltkId, productId, productDetailsId, retailerId, pricePercentChange, currency,
        // currentPrice, previousPrice, dateWishedFor, dateWishUpdated, uAt, cAt, removed.
        // Reordering two fields of the same type would not be caught at build time.
        _result.add(Wish(_tmpId,_tmpLtkId,_tmpProductId,_tmpProductDetailsId,_tmpRetailerId,_tmpPricePercentChange,_tmpCurrency,_tmpCurrentPrice,_tmpPreviousPrice,_tmpDateWishedFor,_tmpDateWishUpdated,_tmpUAt,_tmpCAt,_tmpRemoved))
      }
      // The filled list is the value of the try block and so of the lambda. performBlocking
      // returns it to the caller after the finally clause has closed the statement.
      _result
    } finally {
      // Runs even when a column lookup or row read throws, so the statement is released on both
      // the normal and the failing path.
      _stmt.close()
    }
  })

  /**
   * The same mapping as _privateGetLatestWishes with no WHERE clause, so rows flagged removed are
   * included. There is no ORDER BY either, so the row order is whatever SQLite yields; callers
   * must sort the result if order matters.
   */
  private fun _privateGetWishList(): List<Wish> = performBlocking(__db, true, false, { _connection ->
    val _sql: String = "SELECT * FROM wishes"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "wish_id")
      val _columnIndexOfLtkId: Int = getColumnIndexOrThrow(_stmt, "ltk_id")
      val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "ltk_product_id")
      val _columnIndexOfProductDetailsId: Int = getColumnIndexOrThrow(_stmt, "prod_dtls_id")
      val _columnIndexOfRetailerId: Int = getColumnIndexOrThrow(_stmt, "retailer_id")
      val _columnIndexOfPricePercentChange: Int = getColumnIndexOrThrow(_stmt, "price_percent_change")
      val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
      val _columnIndexOfCurrentPrice: Int = getColumnIndexOrThrow(_stmt, "current_price")
      val _columnIndexOfPreviousPrice: Int = getColumnIndexOrThrow(_stmt, "previous_price")
      val _columnIndexOfDateWishedFor: Int = getColumnIndexOrThrow(_stmt, "created_at")
      val _columnIndexOfDateWishUpdated: Int = getColumnIndexOrThrow(_stmt, "updated_at")
      val _columnIndexOfUAt: Int = getColumnIndexOrThrow(_stmt, "u_at")
      val _columnIndexOfCAt: Int = getColumnIndexOrThrow(_stmt, "c_at")
      val _columnIndexOfRemoved: Int = getColumnIndexOrThrow(_stmt, "removed")
      // One Wish is added per row, so a table of five rows, flagged or not, yields a list of five.
      val _result: MutableList<Wish> = mutableListOf()
      while (_stmt.step()) {
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpLtkId: String?
        if (_stmt.isNull(_columnIndexOfLtkId)) {
          _tmpLtkId = null
        } else {
          _tmpLtkId = _stmt.getText(_columnIndexOfLtkId)
        }
        val _tmpProductId: String
        _tmpProductId = _stmt.getText(_columnIndexOfProductId)
        val _tmpProductDetailsId: String?
        if (_stmt.isNull(_columnIndexOfProductDetailsId)) {
          _tmpProductDetailsId = null
        } else {
          _tmpProductDetailsId = _stmt.getText(_columnIndexOfProductDetailsId)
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
        val _tmpDateWishedFor: String?
        if (_stmt.isNull(_columnIndexOfDateWishedFor)) {
          _tmpDateWishedFor = null
        } else {
          _tmpDateWishedFor = _stmt.getText(_columnIndexOfDateWishedFor)
        }
        val _tmpDateWishUpdated: String?
        if (_stmt.isNull(_columnIndexOfDateWishUpdated)) {
          _tmpDateWishUpdated = null
        } else {
          _tmpDateWishUpdated = _stmt.getText(_columnIndexOfDateWishUpdated)
        }
        val _tmpUAt: Long
        _tmpUAt = _stmt.getLong(_columnIndexOfUAt)
        val _tmpCAt: Long
        _tmpCAt = _stmt.getLong(_columnIndexOfCAt)
        val _tmpRemoved: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfRemoved).toInt()
        _tmpRemoved = _tmp != 0
        _result.add(Wish(_tmpId,_tmpLtkId,_tmpProductId,_tmpProductDetailsId,_tmpRetailerId,_tmpPricePercentChange,_tmpCurrency,_tmpCurrentPrice,_tmpPreviousPrice,_tmpDateWishedFor,_tmpDateWishUpdated,_tmpUAt,_tmpCAt,_tmpRemoved))
      }
      // Holds every row in the table; an empty table yields an empty list.
      _result
    } finally {
      _stmt.close()
    }
  })

  /**
   * The IN list is built before a connection is taken, because the number of `?` marks depends on
   * the input size. For wishIds ["a", "b", "c"], the text becomes `SELECT * from wishes where
   * wish_id in (?,?,?)` and the loop below binds a, b and c to indexes 1 to 3. An empty list
   * yields `in ()`, which SQLite accepts and which matches nothing. A very large list can exceed
   * SQLite's limit on bound parameters and make prepare throw.
   */
  public override fun getWishList(wishIds: List<String>): List<Wish> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * from wishes where wish_id in (")
    val _inputSize: Int = wishIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performBlocking(__db, true, false, { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Values are bound in list order. Duplicate ids bind duplicate placeholders, but each
        // matching row is returned once, since IN only tests membership. Ids with no row are
        // dropped, so the result can be shorter than the input.
        for (_item: String in wishIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // The column indexes are found after binding. They depend only on `SELECT *` and the
        // table's columns, not on the bound values.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "wish_id")
        val _columnIndexOfLtkId: Int = getColumnIndexOrThrow(_stmt, "ltk_id")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "ltk_product_id")
        val _columnIndexOfProductDetailsId: Int = getColumnIndexOrThrow(_stmt, "prod_dtls_id")
        val _columnIndexOfRetailerId: Int = getColumnIndexOrThrow(_stmt, "retailer_id")
        val _columnIndexOfPricePercentChange: Int = getColumnIndexOrThrow(_stmt, "price_percent_change")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfCurrentPrice: Int = getColumnIndexOrThrow(_stmt, "current_price")
        val _columnIndexOfPreviousPrice: Int = getColumnIndexOrThrow(_stmt, "previous_price")
        val _columnIndexOfDateWishedFor: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfDateWishUpdated: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfUAt: Int = getColumnIndexOrThrow(_stmt, "u_at")
        val _columnIndexOfCAt: Int = getColumnIndexOrThrow(_stmt, "c_at")
        val _columnIndexOfRemoved: Int = getColumnIndexOrThrow(_stmt, "removed")
        val _result: MutableList<Wish> = mutableListOf()
        while (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpLtkId: String?
          if (_stmt.isNull(_columnIndexOfLtkId)) {
            _tmpLtkId = null
          } else {
            _tmpLtkId = _stmt.getText(_columnIndexOfLtkId)
          }
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpProductDetailsId: String?
          if (_stmt.isNull(_columnIndexOfProductDetailsId)) {
            _tmpProductDetailsId = null
          } else {
            _tmpProductDetailsId = _stmt.getText(_columnIndexOfProductDetailsId)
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
          val _tmpDateWishedFor: String?
          if (_stmt.isNull(_columnIndexOfDateWishedFor)) {
            _tmpDateWishedFor = null
          } else {
            _tmpDateWishedFor = _stmt.getText(_columnIndexOfDateWishedFor)
          }
          val _tmpDateWishUpdated: String?
          if (_stmt.isNull(_columnIndexOfDateWishUpdated)) {
            _tmpDateWishUpdated = null
          } else {
            _tmpDateWishUpdated = _stmt.getText(_columnIndexOfDateWishUpdated)
          }
          val _tmpUAt: Long
          _tmpUAt = _stmt.getLong(_columnIndexOfUAt)
          val _tmpCAt: Long
          _tmpCAt = _stmt.getLong(_columnIndexOfCAt)
          val _tmpRemoved: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfRemoved).toInt()
          _tmpRemoved = _tmp != 0
          _result.add(Wish(_tmpId,_tmpLtkId,_tmpProductId,_tmpProductDetailsId,_tmpRetailerId,_tmpPricePercentChange,_tmpCurrency,_tmpCurrentPrice,_tmpPreviousPrice,_tmpDateWishedFor,_tmpDateWishUpdated,_tmpUAt,_tmpCAt,_tmpRemoved))
        }
        // The rows come back in SQLite's order, not in the order of wishIds.
        _result
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * Registers the query with the invalidation tracker for the tables named below. While the
   * LiveData is active, the block runs again after each committed write to `wishes`, and every run
   * emits a new list. The false argument runs the query without a wrapping transaction.
   */
  private fun _privateGetLiveWishList(): LiveData<List<Wish>> {
    // The tracker watches only the tables named here. A query that also read another table would
    // need that table listed, or changes to it would not trigger a rerun.
    val _tables: Array<String> = arrayOf("wishes")
    return __db.invalidationTracker.createLiveData(_tables, false, { _connection ->
      val _sql: String = "SELECT * FROM wishes"
      // A new statement is prepared and closed on every rerun, so nothing from one emission
      // carries over into the next.
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "wish_id")
        val _columnIndexOfLtkId: Int = getColumnIndexOrThrow(_stmt, "ltk_id")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "ltk_product_id")
        val _columnIndexOfProductDetailsId: Int = getColumnIndexOrThrow(_stmt, "prod_dtls_id")
        val _columnIndexOfRetailerId: Int = getColumnIndexOrThrow(_stmt, "retailer_id")
        val _columnIndexOfPricePercentChange: Int = getColumnIndexOrThrow(_stmt, "price_percent_change")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfCurrentPrice: Int = getColumnIndexOrThrow(_stmt, "current_price")
        val _columnIndexOfPreviousPrice: Int = getColumnIndexOrThrow(_stmt, "previous_price")
        val _columnIndexOfDateWishedFor: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfDateWishUpdated: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfUAt: Int = getColumnIndexOrThrow(_stmt, "u_at")
        val _columnIndexOfCAt: Int = getColumnIndexOrThrow(_stmt, "c_at")
        val _columnIndexOfRemoved: Int = getColumnIndexOrThrow(_stmt, "removed")
        // A new list is allocated on each rerun, so a list already delivered to an observer is
        // never changed afterwards.
        val _result: MutableList<Wish> = mutableListOf()
        while (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpLtkId: String?
          if (_stmt.isNull(_columnIndexOfLtkId)) {
            _tmpLtkId = null
          } else {
            _tmpLtkId = _stmt.getText(_columnIndexOfLtkId)
          }
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpProductDetailsId: String?
          if (_stmt.isNull(_columnIndexOfProductDetailsId)) {
            _tmpProductDetailsId = null
          } else {
            _tmpProductDetailsId = _stmt.getText(_columnIndexOfProductDetailsId)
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
          val _tmpDateWishedFor: String?
          if (_stmt.isNull(_columnIndexOfDateWishedFor)) {
            _tmpDateWishedFor = null
          } else {
            _tmpDateWishedFor = _stmt.getText(_columnIndexOfDateWishedFor)
          }
          val _tmpDateWishUpdated: String?
          if (_stmt.isNull(_columnIndexOfDateWishUpdated)) {
            _tmpDateWishUpdated = null
          } else {
            _tmpDateWishUpdated = _stmt.getText(_columnIndexOfDateWishUpdated)
          }
          val _tmpUAt: Long
          _tmpUAt = _stmt.getLong(_columnIndexOfUAt)
          val _tmpCAt: Long
          _tmpCAt = _stmt.getLong(_columnIndexOfCAt)
          val _tmpRemoved: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfRemoved).toInt()
          _tmpRemoved = _tmp != 0
          _result.add(Wish(_tmpId,_tmpLtkId,_tmpProductId,_tmpProductDetailsId,_tmpRetailerId,_tmpPricePercentChange,_tmpCurrency,_tmpCurrentPrice,_tmpPreviousPrice,_tmpDateWishedFor,_tmpDateWishUpdated,_tmpUAt,_tmpCAt,_tmpRemoved))
        }
        _result
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * Returns the first row whose ltk_product_id matches productId. Only one step is taken, so if
   * several rows share that product id, the others are ignored, and the query does not fix which
   * one comes first.
   */
  public override fun getWish(productId: String): Wish = performBlocking(__db, true, false, { _connection ->
    val _sql: String = "SELECT * FROM wishes WHERE ltk_product_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Declared as a counter like the list-binding methods, but only index 1 is used, because the
      // query has a single placeholder.
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, productId)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "wish_id")
      val _columnIndexOfLtkId: Int = getColumnIndexOrThrow(_stmt, "ltk_id")
      val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "ltk_product_id")
      val _columnIndexOfProductDetailsId: Int = getColumnIndexOrThrow(_stmt, "prod_dtls_id")
      val _columnIndexOfRetailerId: Int = getColumnIndexOrThrow(_stmt, "retailer_id")
      val _columnIndexOfPricePercentChange: Int = getColumnIndexOrThrow(_stmt, "price_percent_change")
      val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
      val _columnIndexOfCurrentPrice: Int = getColumnIndexOrThrow(_stmt, "current_price")
      val _columnIndexOfPreviousPrice: Int = getColumnIndexOrThrow(_stmt, "previous_price")
      val _columnIndexOfDateWishedFor: Int = getColumnIndexOrThrow(_stmt, "created_at")
      val _columnIndexOfDateWishUpdated: Int = getColumnIndexOrThrow(_stmt, "updated_at")
      val _columnIndexOfUAt: Int = getColumnIndexOrThrow(_stmt, "u_at")
      val _columnIndexOfCAt: Int = getColumnIndexOrThrow(_stmt, "c_at")
      val _columnIndexOfRemoved: Int = getColumnIndexOrThrow(_stmt, "removed")
      // Declared without a value. The if branch assigns it and the else branch throws, so it is
      // always set by the time it is returned.
      val _result: Wish
      // `if` instead of `while`: at most one row is turned into a Wish.
      if (_stmt.step()) {
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpLtkId: String?
        if (_stmt.isNull(_columnIndexOfLtkId)) {
          _tmpLtkId = null
        } else {
          _tmpLtkId = _stmt.getText(_columnIndexOfLtkId)
        }
        val _tmpProductId: String
        _tmpProductId = _stmt.getText(_columnIndexOfProductId)
        val _tmpProductDetailsId: String?
        if (_stmt.isNull(_columnIndexOfProductDetailsId)) {
          _tmpProductDetailsId = null
        } else {
          _tmpProductDetailsId = _stmt.getText(_columnIndexOfProductDetailsId)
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
        val _tmpDateWishedFor: String?
        if (_stmt.isNull(_columnIndexOfDateWishedFor)) {
          _tmpDateWishedFor = null
        } else {
          _tmpDateWishedFor = _stmt.getText(_columnIndexOfDateWishedFor)
        }
        val _tmpDateWishUpdated: String?
        if (_stmt.isNull(_columnIndexOfDateWishUpdated)) {
          _tmpDateWishUpdated = null
        } else {
          _tmpDateWishUpdated = _stmt.getText(_columnIndexOfDateWishUpdated)
        }
        val _tmpUAt: Long
        _tmpUAt = _stmt.getLong(_columnIndexOfUAt)
        val _tmpCAt: Long
        _tmpCAt = _stmt.getLong(_columnIndexOfCAt)
        val _tmpRemoved: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfRemoved).toInt()
        _tmpRemoved = _tmp != 0
        _result = Wish(_tmpId,_tmpLtkId,_tmpProductId,_tmpProductDetailsId,_tmpRetailerId,_tmpPricePercentChange,_tmpCurrency,_tmpCurrentPrice,_tmpPreviousPrice,_tmpDateWishedFor,_tmpDateWishUpdated,_tmpUAt,_tmpCAt,_tmpRemoved)
      } else {
        // With no matching row, error throws IllegalStateException instead of returning null. A
        // caller looking up a product that may be absent must catch it, or check first with
        // getWishesForProducts, which returns an empty list instead.
        error("The query result was empty, but expected a single row to return a NON-NULL object of type 'com.cyrorio.liketoknowit.wishcollection.model.Wish'.")
      }
      _result
    } finally {
      _stmt.close()
    }
  })

  /**
   * Same IN-list pattern as getWishList(wishIds), but on ltk_product_id and taking an Array. For
   * productIds ["p1", "p2"], the SQL ends in `in (?,?)` and binds p1 and p2. Several wishes may
   * share one product id, so the result can hold more entries than the array.
   */
  public override fun getWishesForProducts(productIds: Array<String>): List<Wish> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM wishes WHERE ltk_product_id in (")
    val _inputSize: Int = productIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performBlocking(__db, true, false, { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Each element fills the next placeholder, from index 1 up to the array size, matching the
        // count passed to appendPlaceholders.
        for (_item: String in productIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "wish_id")
        val _columnIndexOfLtkId: Int = getColumnIndexOrThrow(_stmt, "ltk_id")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "ltk_product_id")
        val _columnIndexOfProductDetailsId: Int = getColumnIndexOrThrow(_stmt, "prod_dtls_id")
        val _columnIndexOfRetailerId: Int = getColumnIndexOrThrow(_stmt, "retailer_id")
        val _columnIndexOfPricePercentChange: Int = getColumnIndexOrThrow(_stmt, "price_percent_change")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfCurrentPrice: Int = getColumnIndexOrThrow(_stmt, "current_price")
        val _columnIndexOfPreviousPrice: Int = getColumnIndexOrThrow(_stmt, "previous_price")
        val _columnIndexOfDateWishedFor: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfDateWishUpdated: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfUAt: Int = getColumnIndexOrThrow(_stmt, "u_at")
        val _columnIndexOfCAt: Int = getColumnIndexOrThrow(_stmt, "c_at")
        val _columnIndexOfRemoved: Int = getColumnIndexOrThrow(_stmt, "removed")
        val _result: MutableList<Wish> = mutableListOf()
        while (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpLtkId: String?
          if (_stmt.isNull(_columnIndexOfLtkId)) {
            _tmpLtkId = null
          } else {
            _tmpLtkId = _stmt.getText(_columnIndexOfLtkId)
          }
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpProductDetailsId: String?
          if (_stmt.isNull(_columnIndexOfProductDetailsId)) {
            _tmpProductDetailsId = null
          } else {
            _tmpProductDetailsId = _stmt.getText(_columnIndexOfProductDetailsId)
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
          val _tmpDateWishedFor: String?
          if (_stmt.isNull(_columnIndexOfDateWishedFor)) {
            _tmpDateWishedFor = null
          } else {
            _tmpDateWishedFor = _stmt.getText(_columnIndexOfDateWishedFor)
          }
          val _tmpDateWishUpdated: String?
          if (_stmt.isNull(_columnIndexOfDateWishUpdated)) {
            _tmpDateWishUpdated = null
          } else {
            _tmpDateWishUpdated = _stmt.getText(_columnIndexOfDateWishUpdated)
          }
          val _tmpUAt: Long
          _tmpUAt = _stmt.getLong(_columnIndexOfUAt)
          val _tmpCAt: Long
          _tmpCAt = _stmt.getLong(_columnIndexOfCAt)
          val _tmpRemoved: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfRemoved).toInt()
          _tmpRemoved = _tmp != 0
          _result.add(Wish(_tmpId,_tmpLtkId,_tmpProductId,_tmpProductDetailsId,_tmpRetailerId,_tmpPricePercentChange,_tmpCurrency,_tmpCurrentPrice,_tmpPreviousPrice,_tmpDateWishedFor,_tmpDateWishUpdated,_tmpUAt,_tmpCAt,_tmpRemoved))
        }
        // An empty array gives `in ()` and thus an empty list.
        _result
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * Matches on prod_dtls_id. Rows whose prod_dtls_id is NULL never match, because a NULL value is
   * not found by IN, even though that column is nullable in Wish.
   */
  public override fun getWishesForProductDetailsIds(productDetailsIds: Array<String>): List<Wish> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM wishes WHERE prod_dtls_id in (")
    val _inputSize: Int = productDetailsIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performBlocking(__db, true, false, { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binding must happen before the first step. The SQL text, with its placeholder count, was
        // fixed above from productDetailsIds.size.
        for (_item: String in productDetailsIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "wish_id")
        val _columnIndexOfLtkId: Int = getColumnIndexOrThrow(_stmt, "ltk_id")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "ltk_product_id")
        val _columnIndexOfProductDetailsId: Int = getColumnIndexOrThrow(_stmt, "prod_dtls_id")
        val _columnIndexOfRetailerId: Int = getColumnIndexOrThrow(_stmt, "retailer_id")
        val _columnIndexOfPricePercentChange: Int = getColumnIndexOrThrow(_stmt, "price_percent_change")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfCurrentPrice: Int = getColumnIndexOrThrow(_stmt, "current_price")
        val _columnIndexOfPreviousPrice: Int = getColumnIndexOrThrow(_stmt, "previous_price")
        val _columnIndexOfDateWishedFor: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfDateWishUpdated: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfUAt: Int = getColumnIndexOrThrow(_stmt, "u_at")
        val _columnIndexOfCAt: Int = getColumnIndexOrThrow(_stmt, "c_at")
        val _columnIndexOfRemoved: Int = getColumnIndexOrThrow(_stmt, "removed")
        val _result: MutableList<Wish> = mutableListOf()
        while (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpLtkId: String?
          if (_stmt.isNull(_columnIndexOfLtkId)) {
            _tmpLtkId = null
          } else {
            _tmpLtkId = _stmt.getText(_columnIndexOfLtkId)
          }
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpProductDetailsId: String?
          if (_stmt.isNull(_columnIndexOfProductDetailsId)) {
            _tmpProductDetailsId = null
          } else {
            _tmpProductDetailsId = _stmt.getText(_columnIndexOfProductDetailsId)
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
          val _tmpDateWishedFor: String?
          if (_stmt.isNull(_columnIndexOfDateWishedFor)) {
            _tmpDateWishedFor = null
          } else {
            _tmpDateWishedFor = _stmt.getText(_columnIndexOfDateWishedFor)
          }
          val _tmpDateWishUpdated: String?
          if (_stmt.isNull(_columnIndexOfDateWishUpdated)) {
            _tmpDateWishUpdated = null
          } else {
            _tmpDateWishUpdated = _stmt.getText(_columnIndexOfDateWishUpdated)
          }
          val _tmpUAt: Long
          _tmpUAt = _stmt.getLong(_columnIndexOfUAt)
          val _tmpCAt: Long
          _tmpCAt = _stmt.getLong(_columnIndexOfCAt)
          val _tmpRemoved: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfRemoved).toInt()
          _tmpRemoved = _tmp != 0
          _result.add(Wish(_tmpId,_tmpLtkId,_tmpProductId,_tmpProductDetailsId,_tmpRetailerId,_tmpPricePercentChange,_tmpCurrency,_tmpCurrentPrice,_tmpPreviousPrice,_tmpDateWishedFor,_tmpDateWishUpdated,_tmpUAt,_tmpCAt,_tmpRemoved))
        }
        // Like the other list queries, rows come back in SQLite's order rather than the order of
        // the input array.
        _result
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * The SQL is built once, when this method is called, so its placeholder count is fixed by the
   * array's size at that moment. The lambda captures the array itself, not a copy, and binds its
   * elements again on each rerun. Changing an element after this call changes what later reruns
   * look up.
   */
  public override fun getLiveWishesForProducts(productIds: Array<String>): LiveData<List<Wish>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM wishes WHERE ltk_product_id in (")
    val _inputSize: Int = productIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _tables: Array<String> = arrayOf("wishes")
    // Watches the whole `wishes` table, so a write to any row, not only rows for these product
    // ids, triggers a rerun and a new emission.
    return __db.invalidationTracker.createLiveData(_tables, false, { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Each rerun prepares a new statement, so all values must be bound again every time;
        // bindings from an earlier run do not carry over.
        for (_item: String in productIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "wish_id")
        val _columnIndexOfLtkId: Int = getColumnIndexOrThrow(_stmt, "ltk_id")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "ltk_product_id")
        val _columnIndexOfProductDetailsId: Int = getColumnIndexOrThrow(_stmt, "prod_dtls_id")
        val _columnIndexOfRetailerId: Int = getColumnIndexOrThrow(_stmt, "retailer_id")
        val _columnIndexOfPricePercentChange: Int = getColumnIndexOrThrow(_stmt, "price_percent_change")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfCurrentPrice: Int = getColumnIndexOrThrow(_stmt, "current_price")
        val _columnIndexOfPreviousPrice: Int = getColumnIndexOrThrow(_stmt, "previous_price")
        val _columnIndexOfDateWishedFor: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfDateWishUpdated: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfUAt: Int = getColumnIndexOrThrow(_stmt, "u_at")
        val _columnIndexOfCAt: Int = getColumnIndexOrThrow(_stmt, "c_at")
        val _columnIndexOfRemoved: Int = getColumnIndexOrThrow(_stmt, "removed")
        val _result: MutableList<Wish> = mutableListOf()
        while (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpLtkId: String?
          if (_stmt.isNull(_columnIndexOfLtkId)) {
            _tmpLtkId = null
          } else {
            _tmpLtkId = _stmt.getText(_columnIndexOfLtkId)
          }
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpProductDetailsId: String?
          if (_stmt.isNull(_columnIndexOfProductDetailsId)) {
            _tmpProductDetailsId = null
          } else {
            _tmpProductDetailsId = _stmt.getText(_columnIndexOfProductDetailsId)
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
          val _tmpDateWishedFor: String?
          if (_stmt.isNull(_columnIndexOfDateWishedFor)) {
            _tmpDateWishedFor = null
          } else {
            _tmpDateWishedFor = _stmt.getText(_columnIndexOfDateWishedFor)
          }
          val _tmpDateWishUpdated: String?
          if (_stmt.isNull(_columnIndexOfDateWishUpdated)) {
            _tmpDateWishUpdated = null
          } else {
            _tmpDateWishUpdated = _stmt.getText(_columnIndexOfDateWishUpdated)
          }
          val _tmpUAt: Long
          _tmpUAt = _stmt.getLong(_columnIndexOfUAt)
          val _tmpCAt: Long
          _tmpCAt = _stmt.getLong(_columnIndexOfCAt)
          val _tmpRemoved: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfRemoved).toInt()
          _tmpRemoved = _tmp != 0
          _result.add(Wish(_tmpId,_tmpLtkId,_tmpProductId,_tmpProductDetailsId,_tmpRetailerId,_tmpPricePercentChange,_tmpCurrency,_tmpCurrentPrice,_tmpPreviousPrice,_tmpDateWishedFor,_tmpDateWishUpdated,_tmpUAt,_tmpCAt,_tmpRemoved))
        }
        // Each emission holds every row currently matching the ids, with removed rows included.
        _result
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * Single-id form of getWishesForProductDetailsIds. Unlike getWish, a missing match returns an
   * empty list instead of throwing, and every matching row is returned.
   */
  public override fun getWishesForProductDetailsId(productDetailsId: String): List<Wish> = performBlocking(__db, true, false, { _connection ->
    val _sql: String = "SELECT * FROM wishes WHERE prod_dtls_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, productDetailsId)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "wish_id")
      val _columnIndexOfLtkId: Int = getColumnIndexOrThrow(_stmt, "ltk_id")
      val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "ltk_product_id")
      val _columnIndexOfProductDetailsId: Int = getColumnIndexOrThrow(_stmt, "prod_dtls_id")
      val _columnIndexOfRetailerId: Int = getColumnIndexOrThrow(_stmt, "retailer_id")
      val _columnIndexOfPricePercentChange: Int = getColumnIndexOrThrow(_stmt, "price_percent_change")
      val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
      val _columnIndexOfCurrentPrice: Int = getColumnIndexOrThrow(_stmt, "current_price")
      val _columnIndexOfPreviousPrice: Int = getColumnIndexOrThrow(_stmt, "previous_price")
      val _columnIndexOfDateWishedFor: Int = getColumnIndexOrThrow(_stmt, "created_at")
      val _columnIndexOfDateWishUpdated: Int = getColumnIndexOrThrow(_stmt, "updated_at")
      val _columnIndexOfUAt: Int = getColumnIndexOrThrow(_stmt, "u_at")
      val _columnIndexOfCAt: Int = getColumnIndexOrThrow(_stmt, "c_at")
      val _columnIndexOfRemoved: Int = getColumnIndexOrThrow(_stmt, "removed")
      // Starts empty, so when no row has this prod_dtls_id the caller gets an empty list rather
      // than an exception.
      val _result: MutableList<Wish> = mutableListOf()
      while (_stmt.step()) {
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpLtkId: String?
        if (_stmt.isNull(_columnIndexOfLtkId)) {
          _tmpLtkId = null
        } else {
          _tmpLtkId = _stmt.getText(_columnIndexOfLtkId)
        }
        val _tmpProductId: String
        _tmpProductId = _stmt.getText(_columnIndexOfProductId)
        val _tmpProductDetailsId: String?
        if (_stmt.isNull(_columnIndexOfProductDetailsId)) {
          _tmpProductDetailsId = null
        } else {
          _tmpProductDetailsId = _stmt.getText(_columnIndexOfProductDetailsId)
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
        val _tmpDateWishedFor: String?
        if (_stmt.isNull(_columnIndexOfDateWishedFor)) {
          _tmpDateWishedFor = null
        } else {
          _tmpDateWishedFor = _stmt.getText(_columnIndexOfDateWishedFor)
        }
        val _tmpDateWishUpdated: String?
        if (_stmt.isNull(_columnIndexOfDateWishUpdated)) {
          _tmpDateWishUpdated = null
        } else {
          _tmpDateWishUpdated = _stmt.getText(_columnIndexOfDateWishUpdated)
        }
        val _tmpUAt: Long
        _tmpUAt = _stmt.getLong(_columnIndexOfUAt)
        val _tmpCAt: Long
        _tmpCAt = _stmt.getLong(_columnIndexOfCAt)
        val _tmpRemoved: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfRemoved).toInt()
        _tmpRemoved = _tmp != 0
        _result.add(Wish(_tmpId,_tmpLtkId,_tmpProductId,_tmpProductDetailsId,_tmpRetailerId,_tmpPricePercentChange,_tmpCurrency,_tmpCurrentPrice,_tmpPreviousPrice,_tmpDateWishedFor,_tmpDateWishUpdated,_tmpUAt,_tmpCAt,_tmpRemoved))
      }
      _result
    } finally {
      _stmt.close()
    }
  })

  /**
   * Deletes the row whose wish_id matches, as a write transaction. This removes the row outright
   * rather than setting removed, so the wish disappears from every query here, not only from
   * getLatestWishes. An id with no row changes nothing and raises no error, and the number of
   * deleted rows is not reported.
   */
  public override fun deleteWish(id: String): Unit = performBlocking(__db, false, true, { _connection ->
    val _sql: String = "DELETE FROM wishes WHERE wish_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      // A DELETE returns no rows, so one step runs it to completion.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  })

  /**
   * Deletes every row in `wishes`, flagged or not, in one write transaction. Any active LiveData
   * from this class reruns afterwards and emits an empty list.
   */
  public override fun clearAllWishes(): Unit = performBlocking(__db, false, true, { _connection ->
    val _sql: String = "DELETE FROM wishes"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // A single step runs the whole DELETE. No values are bound, since the statement has no
      // placeholders.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  })

  public companion object {
    // Returns an empty list, since every Wish field is stored and read directly as TEXT, REAL or
    // INTEGER by the bind and get calls above, with no type converter in between.
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
