/*
 * Stores WishCollection objects as rows of the wish_collection table and reads them back, using a
 * RoomDatabase passed in at construction. Writes run through performBlocking in a read-write
 * transaction. Inserts share one EntityInsertAdapter, whose bind step fills the eleven
 * placeholders of an INSERT OR REPLACE. Deletes and updates each prepare, bind, step and close
 * their own statement. Reads prepare a SELECT, look up each column index by name once, and build a
 * WishCollection from every row, mapping SQL NULL to Kotlin null. getLiveWishCollections wraps the
 * same row mapping in a LiveData that the invalidation tracker reruns after writes to
 * wish_collection.
 */
package com.cyrorio.liketoknowit.database

import androidx.lifecycle.LiveData
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection
import kotlin.reflect.KClass

/**
 * Each method borrows a connection from the RoomDatabase given here. Write methods pass
 * performBlocking the flags for a read-write call inside a transaction (false, true). Read methods
 * pass the flags for a read-only call outside a transaction (true, false).
 */
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
public class WishCollectionDao_Impl(
  __db: RoomDatabase,
) : WishCollectionDao {
  /**
   * Set once in init and never reassigned; every method uses it to obtain a connection.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by insert and insertAll, so the INSERT text and the bind order
   * are kept in one place.
   */
  private val __insertAdapterOfWishCollection: EntityInsertAdapter<WishCollection>
  init {
    this.__db = __db
    this.__insertAdapterOfWishCollection = object : EntityInsertAdapter<WishCollection>() {
      // With OR REPLACE, a row that breaks a uniqueness constraint is deleted and replaced by the
      // new one instead of making the insert fail. The order of the eleven column names fixes the
      // order that bind must follow.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `wish_collection` (`wish_collection_id`,`name`,`display_name`,`wishes_count`,`share_hash`,`shared_collection_id`,`shared_user_id`,`created_at`,`updated_at`,`c_at`,`u_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      // Fills placeholders 1 to 11 (SQLite indices start at 1) in the same order as the column
      // list in createQuery. Changing one without the other would store values in the wrong
      // columns.
      protected override fun bind(statement: SQLiteStatement, entity: WishCollection) {
        // id, dateCreated and dateUpdated are non-null and always bound as text. The other eight
        // fields bind SQL NULL when their Kotlin value is null.
        statement.bindText(1, entity.id)
        val _tmpName: String? = entity.name
        if (_tmpName == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpName)
        }
        val _tmpServerDisplayName: String? = entity.serverDisplayName
        if (_tmpServerDisplayName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpServerDisplayName)
        }
        val _tmpServerWishesCount: Int? = entity.serverWishesCount
        if (_tmpServerWishesCount == null) {
          statement.bindNull(4)
        } else {
          // SQLite binds integers as 64-bit, so the Int is widened here. The readers narrow it
          // back with toInt, which is exact for any value written through this path.
          statement.bindLong(4, _tmpServerWishesCount.toLong())
        }
        val _tmpShareHash: String? = entity.shareHash
        if (_tmpShareHash == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpShareHash)
        }
        val _tmpSharedCollectionId: String? = entity.sharedCollectionId
        if (_tmpSharedCollectionId == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpSharedCollectionId)
        }
        val _tmpSharedUserId: String? = entity.sharedUserId
        if (_tmpSharedUserId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpSharedUserId)
        }
        statement.bindText(8, entity.dateCreated)
        statement.bindText(9, entity.dateUpdated)
        // cAt and uAt are bound as integers, so ORDER BY c_at in the readers compares them as
        // numbers.
        val _tmpCAt: Long? = entity.cAt
        if (_tmpCAt == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpCAt)
        }
        val _tmpUAt: Long? = entity.uAt
        if (_tmpUAt == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpUAt)
        }
      }
    }
  }

  /**
   * All rows are written inside one transaction, so an exception part-way rolls back the rows
   * already inserted from the list. Entries go in list order, so when two entries conflict the
   * later one is kept. An empty list writes nothing.
   */
  public override fun insertAll(wishCollectionsList: List<WishCollection>): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfWishCollection.insert(_connection, wishCollectionsList)
  }

  /**
   * Single-row form of insertAll, with the same replace-on-conflict rule and its own transaction.
   */
  public override fun insert(wishCollection: WishCollection): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfWishCollection.insert(_connection, wishCollection)
  }

  /**
   * Returns every row sorted by c_at ascending. SQLite sorts NULL before any number, so rows whose
   * c_at is NULL come first. An empty table gives an empty list.
   */
  public override fun getLatestWishCollections(): List<WishCollection> {
    val _sql: String = "SELECT * FROM wish_collection ORDER BY c_at"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are looked up by name once per query, not once per row. getColumnIndexOrThrow
        // throws if the result set lacks the column, so renaming a table column without updating
        // these names fails here.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "wish_collection_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfServerDisplayName: Int = getColumnIndexOrThrow(_stmt, "display_name")
        val _columnIndexOfServerWishesCount: Int = getColumnIndexOrThrow(_stmt, "wishes_count")
        val _columnIndexOfShareHash: Int = getColumnIndexOrThrow(_stmt, "share_hash")
        val _columnIndexOfSharedCollectionId: Int = getColumnIndexOrThrow(_stmt, "shared_collection_id")
        val _columnIndexOfSharedUserId: Int = getColumnIndexOrThrow(_stmt, "shared_user_id")
        val _columnIndexOfDateCreated: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfDateUpdated: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfCAt: Int = getColumnIndexOrThrow(_stmt, "c_at")
        val _columnIndexOfUAt: Int = getColumnIndexOrThrow(_stmt, "u_at")
        val _result: MutableList<WishCollection> = mutableListOf()
        // step moves to the next row on each call and returns false after the last row, which ends
        // the loop.
        while (_stmt.step()) {
          val _item: WishCollection
          val _tmpId: String
          // Read without an isNull check, matching the non-null id that insert always binds.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpServerDisplayName: String?
          if (_stmt.isNull(_columnIndexOfServerDisplayName)) {
            _tmpServerDisplayName = null
          } else {
            _tmpServerDisplayName = _stmt.getText(_columnIndexOfServerDisplayName)
          }
          val _tmpServerWishesCount: Int?
          if (_stmt.isNull(_columnIndexOfServerWishesCount)) {
            _tmpServerWishesCount = null
          } else {
            _tmpServerWishesCount = _stmt.getLong(_columnIndexOfServerWishesCount).toInt()
          }
          val _tmpShareHash: String?
          if (_stmt.isNull(_columnIndexOfShareHash)) {
            _tmpShareHash = null
          } else {
            _tmpShareHash = _stmt.getText(_columnIndexOfShareHash)
          }
          val _tmpSharedCollectionId: String?
          if (_stmt.isNull(_columnIndexOfSharedCollectionId)) {
            _tmpSharedCollectionId = null
          } else {
            _tmpSharedCollectionId = _stmt.getText(_columnIndexOfSharedCollectionId)
          }
          val _tmpSharedUserId: String?
          if (_stmt.isNull(_columnIndexOfSharedUserId)) {
            _tmpSharedUserId = null
          } else {
            _tmpSharedUserId = _stmt.getText(_columnIndexOfSharedUserId)
          }
          val _tmpDateCreated: String
          // created_at and updated_at are read as text without null checks, like id, because
          // insert always binds them.
          _tmpDateCreated = _stmt.getText(_columnIndexOfDateCreated)
          val _tmpDateUpdated: String
          _tmpDateUpdated = _stmt.getText(_columnIndexOfDateUpdated)
          val _tmpCAt: Long?
          if (_stmt.isNull(_columnIndexOfCAt)) {
            _tmpCAt = null
          } else {
            _tmpCAt = _stmt.getLong(_columnIndexOfCAt)
          }
          val _tmpUAt: Long?
          if (_stmt.isNull(_columnIndexOfUAt)) {
            _tmpUAt = null
          } else {
            _tmpUAt = _stmt.getLong(_columnIndexOfUAt)
          }
          // Arguments are positional and follow the INSERT column order. Reordering
          // WishCollection's constructor parameters means changing every such call in this class.
          _item = WishCollection(_tmpId,_tmpName,_tmpServerDisplayName,_tmpServerWishesCount,_tmpShareHash,_tmpSharedCollectionId,_tmpSharedUserId,_tmpDateCreated,_tmpDateUpdated,_tmpCAt,_tmpUAt)
          _result.add(_item)
        }
        _result
      } finally {
        // The finally block closes the prepared statement even when a column lookup or a row read
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Builds the same list as getLatestWishCollections, but lazily. The query runs when the LiveData
   * is observed and runs again whenever the invalidation tracker reports a write to
   * wish_collection. Writes to other tables, including wishes_collections, do not trigger a rerun.
   */
  public override fun getLiveWishCollections(): LiveData<List<WishCollection>> {
    val _sql: String = "SELECT * FROM wish_collection ORDER BY c_at"
    // The lambda prepares and closes its own statement on every evaluation, so nothing is held
    // open between reruns.
    return __db.invalidationTracker.createLiveData(
      tableNames = arrayOf("wish_collection"),
      inTransaction = false,
    ) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The row mapping here matches getLatestWishCollections exactly. A change to the columns
        // or to WishCollection has to be made here, there, and in the other readers.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "wish_collection_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfServerDisplayName: Int = getColumnIndexOrThrow(_stmt, "display_name")
        val _columnIndexOfServerWishesCount: Int = getColumnIndexOrThrow(_stmt, "wishes_count")
        val _columnIndexOfShareHash: Int = getColumnIndexOrThrow(_stmt, "share_hash")
        val _columnIndexOfSharedCollectionId: Int = getColumnIndexOrThrow(_stmt, "shared_collection_id")
        val _columnIndexOfSharedUserId: Int = getColumnIndexOrThrow(_stmt, "shared_user_id")
        val _columnIndexOfDateCreated: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfDateUpdated: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfCAt: Int = getColumnIndexOrThrow(_stmt, "c_at")
        val _columnIndexOfUAt: Int = getColumnIndexOrThrow(_stmt, "u_at")
        val _result: MutableList<WishCollection> = mutableListOf()
        while (_stmt.step()) {
          val _item: WishCollection
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpServerDisplayName: String?
          if (_stmt.isNull(_columnIndexOfServerDisplayName)) {
            _tmpServerDisplayName = null
          } else {
            _tmpServerDisplayName = _stmt.getText(_columnIndexOfServerDisplayName)
          }
          val _tmpServerWishesCount: Int?
          if (_stmt.isNull(_columnIndexOfServerWishesCount)) {
            _tmpServerWishesCount = null
          } else {
            _tmpServerWishesCount = _stmt.getLong(_columnIndexOfServerWishesCount).toInt()
          }
          val _tmpShareHash: String?
          if (_stmt.isNull(_columnIndexOfShareHash)) {
            _tmpShareHash = null
          } else {
            _tmpShareHash = _stmt.getText(_columnIndexOfShareHash)
          }
          val _tmpSharedCollectionId: String?
          if (_stmt.isNull(_columnIndexOfSharedCollectionId)) {
            _tmpSharedCollectionId = null
          } else {
            _tmpSharedCollectionId = _stmt.getText(_columnIndexOfSharedCollectionId)
          }
          val _tmpSharedUserId: String?
          if (_stmt.isNull(_columnIndexOfSharedUserId)) {
            _tmpSharedUserId = null
          } else {
            _tmpSharedUserId = _stmt.getText(_columnIndexOfSharedUserId)
          }
          val _tmpDateCreated: String
          _tmpDateCreated = _stmt.getText(_columnIndexOfDateCreated)
          val _tmpDateUpdated: String
          _tmpDateUpdated = _stmt.getText(_columnIndexOfDateUpdated)
          val _tmpCAt: Long?
          if (_stmt.isNull(_columnIndexOfCAt)) {
            _tmpCAt = null
          } else {
            _tmpCAt = _stmt.getLong(_columnIndexOfCAt)
          }
          val _tmpUAt: Long?
          if (_stmt.isNull(_columnIndexOfUAt)) {
            _tmpUAt = null
          } else {
            _tmpUAt = _stmt.getLong(_columnIndexOfUAt)
          }
          _item = WishCollection(_tmpId,_tmpName,_tmpServerDisplayName,_tmpServerWishesCount,_tmpShareHash,_tmpSharedCollectionId,_tmpSharedUserId,_tmpDateCreated,_tmpDateUpdated,_tmpCAt,_tmpUAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the row whose wish_collection_id equals the argument, or null when no row matches.
   */
  public override fun getWishCollection(wishCollectionId: String): WishCollection? {
    val _sql: String = "SELECT * FROM wish_collection WHERE wish_collection_id = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Fills the query's single placeholder before step runs the statement.
        _stmt.bindText(_argIndex, wishCollectionId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "wish_collection_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfServerDisplayName: Int = getColumnIndexOrThrow(_stmt, "display_name")
        val _columnIndexOfServerWishesCount: Int = getColumnIndexOrThrow(_stmt, "wishes_count")
        val _columnIndexOfShareHash: Int = getColumnIndexOrThrow(_stmt, "share_hash")
        val _columnIndexOfSharedCollectionId: Int = getColumnIndexOrThrow(_stmt, "shared_collection_id")
        val _columnIndexOfSharedUserId: Int = getColumnIndexOrThrow(_stmt, "shared_user_id")
        val _columnIndexOfDateCreated: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfDateUpdated: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfCAt: Int = getColumnIndexOrThrow(_stmt, "c_at")
        val _columnIndexOfUAt: Int = getColumnIndexOrThrow(_stmt, "u_at")
        val _result: WishCollection?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpServerDisplayName: String?
          if (_stmt.isNull(_columnIndexOfServerDisplayName)) {
            _tmpServerDisplayName = null
          } else {
            _tmpServerDisplayName = _stmt.getText(_columnIndexOfServerDisplayName)
          }
          val _tmpServerWishesCount: Int?
          if (_stmt.isNull(_columnIndexOfServerWishesCount)) {
            _tmpServerWishesCount = null
          } else {
            _tmpServerWishesCount = _stmt.getLong(_columnIndexOfServerWishesCount).toInt()
          }
          val _tmpShareHash: String?
          if (_stmt.isNull(_columnIndexOfShareHash)) {
            _tmpShareHash = null
          } else {
            _tmpShareHash = _stmt.getText(_columnIndexOfShareHash)
          }
          val _tmpSharedCollectionId: String?
          if (_stmt.isNull(_columnIndexOfSharedCollectionId)) {
            _tmpSharedCollectionId = null
          } else {
            _tmpSharedCollectionId = _stmt.getText(_columnIndexOfSharedCollectionId)
          }
          val _tmpSharedUserId: String?
          if (_stmt.isNull(_columnIndexOfSharedUserId)) {
            _tmpSharedUserId = null
          } else {
            _tmpSharedUserId = _stmt.getText(_columnIndexOfSharedUserId)
          }
          val _tmpDateCreated: String
          _tmpDateCreated = _stmt.getText(_columnIndexOfDateCreated)
          val _tmpDateUpdated: String
          _tmpDateUpdated = _stmt.getText(_columnIndexOfDateUpdated)
          val _tmpCAt: Long?
          if (_stmt.isNull(_columnIndexOfCAt)) {
            _tmpCAt = null
          } else {
            _tmpCAt = _stmt.getLong(_columnIndexOfCAt)
          }
          val _tmpUAt: Long?
          if (_stmt.isNull(_columnIndexOfUAt)) {
            _tmpUAt = null
          } else {
            _tmpUAt = _stmt.getLong(_columnIndexOfUAt)
          }
          _result = WishCollection(_tmpId,_tmpName,_tmpServerDisplayName,_tmpServerWishesCount,_tmpShareHash,_tmpSharedCollectionId,_tmpSharedUserId,_tmpDateCreated,_tmpDateUpdated,_tmpCAt,_tmpUAt)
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
   * Returns every collection linked to wishId through the wishes_collections table, ordered by the
   * collection's c_at. When no link exists the list is empty.
   */
  public override fun getWishCollectionsContainingWish(wishId: String): List<WishCollection> {
    // trimMargin strips the leading bars. The blank lines and indentation left around the query
    // are whitespace, which SQLite ignores.
    val _sql: String =
        """
        |
        |        SELECT *
        |            FROM wish_collection
        |            INNER JOIN wishes_collections ON wish_collection.wish_collection_id = wishes_collections.collection_id
        |            WHERE LOWER(wishes_collections.wish_id) = LOWER(?)
        |            ORDER BY wish_collection.c_at
        |        
        """.trimMargin()
    // LOWER on both sides makes the match ignore case for ASCII letters, for example a stored
    // "AbC" matches an argument "abc". SQLite's built-in LOWER leaves non-ASCII letters unchanged.
    // A collection linked to the same wish by two join rows appears twice in the result.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, wishId)
        // SELECT * also returns the columns of wishes_collections. Only the eleven wish_collection
        // names below are looked up, and the other columns are ignored.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "wish_collection_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfServerDisplayName: Int = getColumnIndexOrThrow(_stmt, "display_name")
        val _columnIndexOfServerWishesCount: Int = getColumnIndexOrThrow(_stmt, "wishes_count")
        val _columnIndexOfShareHash: Int = getColumnIndexOrThrow(_stmt, "share_hash")
        val _columnIndexOfSharedCollectionId: Int = getColumnIndexOrThrow(_stmt, "shared_collection_id")
        val _columnIndexOfSharedUserId: Int = getColumnIndexOrThrow(_stmt, "shared_user_id")
        val _columnIndexOfDateCreated: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfDateUpdated: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfCAt: Int = getColumnIndexOrThrow(_stmt, "c_at")
        val _columnIndexOfUAt: Int = getColumnIndexOrThrow(_stmt, "u_at")
        val _result: MutableList<WishCollection> = mutableListOf()
        while (_stmt.step()) {
          val _item: WishCollection
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpServerDisplayName: String?
          if (_stmt.isNull(_columnIndexOfServerDisplayName)) {
            _tmpServerDisplayName = null
          } else {
            _tmpServerDisplayName = _stmt.getText(_columnIndexOfServerDisplayName)
          }
          val _tmpServerWishesCount: Int?
          if (_stmt.isNull(_columnIndexOfServerWishesCount)) {
            _tmpServerWishesCount = null
          } else {
            _tmpServerWishesCount = _stmt.getLong(_columnIndexOfServerWishesCount).toInt()
          }
          val _tmpShareHash: String?
          if (_stmt.isNull(_columnIndexOfShareHash)) {
            _tmpShareHash = null
          } else {
            _tmpShareHash = _stmt.getText(_columnIndexOfShareHash)
          }
          val _tmpSharedCollectionId: String?
          if (_stmt.isNull(_columnIndexOfSharedCollectionId)) {
            _tmpSharedCollectionId = null
          } else {
            _tmpSharedCollectionId = _stmt.getText(_columnIndexOfSharedCollectionId)
          }
          val _tmpSharedUserId: String?
          if (_stmt.isNull(_columnIndexOfSharedUserId)) {
            _tmpSharedUserId = null
          } else {
            _tmpSharedUserId = _stmt.getText(_columnIndexOfSharedUserId)
          }
          val _tmpDateCreated: String
          _tmpDateCreated = _stmt.getText(_columnIndexOfDateCreated)
          val _tmpDateUpdated: String
          _tmpDateUpdated = _stmt.getText(_columnIndexOfDateUpdated)
          val _tmpCAt: Long?
          if (_stmt.isNull(_columnIndexOfCAt)) {
            _tmpCAt = null
          } else {
            _tmpCAt = _stmt.getLong(_columnIndexOfCAt)
          }
          val _tmpUAt: Long?
          if (_stmt.isNull(_columnIndexOfUAt)) {
            _tmpUAt = null
          } else {
            _tmpUAt = _stmt.getLong(_columnIndexOfUAt)
          }
          _item = WishCollection(_tmpId,_tmpName,_tmpServerDisplayName,_tmpServerWishesCount,_tmpShareHash,_tmpSharedCollectionId,_tmpSharedUserId,_tmpDateCreated,_tmpDateUpdated,_tmpCAt,_tmpUAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the row with this id. An id with no row changes nothing and raises no error.
   */
  public override fun deleteWishCollection(wishCollectionId: String): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM wish_collection WHERE wish_collection_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, wishCollectionId)
      // One step executes the DELETE, which returns no rows.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes every row whose id is in the list, using one statement inside one transaction.
   */
  public override fun deleteWishCollections(wishCollectionIds: List<String>): Unit = performBlocking(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM wish_collection WHERE wish_collection_id IN (")
    val _inputSize: Int = wishCollectionIds.size
    // Adds one comma-separated ? per id, so three ids give "IN (?,?,?)". This count must match the
    // number of values bound in the loop below.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Binds the ids in list order to indices 1 to n. A repeated id just matches the same row
      // again.
      for (_item: String in wishCollectionIds) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every row of wish_collection inside one transaction. Any getLiveWishCollections
   * observers are then rerun and receive an empty list.
   */
  public override fun clearAllWishCollections(): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM wish_collection"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets display_name and c_at for one id and leaves every other column as it is, including
   * updated_at. If the id has no row, nothing changes.
   */
  public override fun updateWishCollection(
    wishCollectionId: String,
    displayName: String,
    cAt: Long,
  ): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "UPDATE wish_collection SET display_name = ?, c_at = ? WHERE wish_collection_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Bind indices 1, 2 and 3 follow the order of the ? marks: display_name, then c_at, then the
      // id in WHERE.
      _stmt.bindText(_argIndex, displayName)
      _argIndex = 2
      _stmt.bindLong(_argIndex, cAt)
      _argIndex = 3
      _stmt.bindText(_argIndex, wishCollectionId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Overload of the previous update, chosen by the Int type of the second argument. It sets
   * wishes_count and c_at for one id.
   */
  public override fun updateWishCollection(
    wishCollectionId: String,
    wishesCount: Int,
    cAt: Long,
  ): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "UPDATE wish_collection SET wishes_count = ?, c_at = ? WHERE wish_collection_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Widened to Long because SQLite binds integers as 64-bit values.
      _stmt.bindLong(_argIndex, wishesCount.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, cAt)
      _argIndex = 3
      _stmt.bindText(_argIndex, wishCollectionId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Rewrites only c_at. When a row matches, this moves it within the c_at-ordered lists the
   * readers return and reruns any getLiveWishCollections observers.
   */
  public override fun touch(wishCollectionId: String, cAt: Long): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "UPDATE wish_collection SET c_at = ? WHERE wish_collection_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, cAt)
      _argIndex = 2
      _stmt.bindText(_argIndex, wishCollectionId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list because every WishCollection field is bound and read directly as TEXT
     * or INTEGER, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
