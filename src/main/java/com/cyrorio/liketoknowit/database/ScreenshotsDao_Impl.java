/*
 * Implements ScreenshotsDao on Room, mapping Screenshot objects to and from rows of the
 * screenshots table. Writes go through two adapters built once in the constructor: one issues
 * INSERT OR REPLACE, the other UPDATE OR ABORT matched on name. Each public write wraps its
 * adapter call in its own transaction, so a batch commits or rolls back as a whole. Each read
 * acquires a pooled query, runs it, resolves column indexes by name and copies each row into a new
 * Screenshot. It then closes the cursor and releases the query in a finally block, and every
 * member works on the single RoomDatabase given to the constructor.
 */
package com.cyrorio.liketoknowit.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyrorio.liketoknowit.screenshots.Screenshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ScreenshotsDao_Impl implements ScreenshotsDao {
  /**
   * Database that every statement, query and transaction in this class runs on; it is fixed at
   * construction.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for every insert; it compiles its SQL from createQuery and fills the
   * placeholders through bind for each entity.
   */
  private final EntityInsertionAdapter<Screenshot> __insertionAdapterOfScreenshot;

  /**
   * Built once and reused for every update; its bind fills six SET values plus the WHERE key.
   */
  private final EntityDeletionOrUpdateAdapter<Screenshot> __updateAdapterOfScreenshot;

  public ScreenshotsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScreenshot = new EntityInsertionAdapter<Screenshot>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, an incoming row that violates a uniqueness constraint of the table
        // deletes the conflicting row and takes its place instead of failing.
        return "INSERT OR REPLACE INTO `screenshots` (`name`,`path`,`fingerprint`,`watermark`,`creation_date`,`ltk_id`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Screenshot value) {
        // Placeholders are 1-based and follow the column list order above; each nullable String
        // field is checked so that null is stored as SQL NULL.
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.path == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.path);
        }
        if (value.fingerprint == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.fingerprint);
        }
        if (value.watermark == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.watermark);
        }
        // creationDate is a primitive long, so it cannot be null and is always written as a
        // number.
        stmt.bindLong(5, value.creationDate);
        if (value.ltkId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.ltkId);
        }
      }
    };
    this.__updateAdapterOfScreenshot = new EntityDeletionOrUpdateAdapter<Screenshot>(__db) {
      @Override
      public String createQuery() {
        // The row is located by name, and the same name is bound both in SET and in WHERE, so an
        // update can never rename a row; if no row has that name, nothing changes and no error is
        // raised.
        return "UPDATE OR ABORT `screenshots` SET `name` = ?,`path` = ?,`fingerprint` = ?,`watermark` = ?,`creation_date` = ?,`ltk_id` = ? WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Screenshot value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.path == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.path);
        }
        if (value.fingerprint == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.fingerprint);
        }
        if (value.watermark == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.watermark);
        }
        stmt.bindLong(5, value.creationDate);
        if (value.ltkId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.ltkId);
        }
        // Index 7 is the WHERE key, bound after the six SET values; a Screenshot named "a.png"
        // binds "a.png" at both index 1 and index 7.
        if (value.name == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.name);
        }
      }
    };
  }

  @Override
  public void insertAll(final List<Screenshot> screenshots) {
    // Throws if called while a suspending, coroutine-based transaction is active, since these
    // blocking methods run their own transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Inserts each element in list order inside one transaction. If any insert throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back every row of the batch;
      // an empty list commits an empty transaction.
      __insertionAdapterOfScreenshot.insert(screenshots);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final Screenshot screenshot) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Even a single insert runs in a transaction, so the same begin, succeed and end order holds
      // for every write.
      __insertionAdapterOfScreenshot.insert(screenshot);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final List<Screenshot> screenshots) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE once per element. The changed-row count it returns is not used here, so a
      // caller cannot tell whether any name matched. An ABORT on one element throws before
      // setTransactionSuccessful, which rolls back the updates already made.
      __updateAdapterOfScreenshot.handleMultiple(screenshots);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Screenshot screenshot) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same transaction pattern as the list form, for one entity matched by its name.
      __updateAdapterOfScreenshot.handle(screenshot);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Screenshot> loadAllScreenshots() {
    // No WHERE or ORDER BY, so every row comes back in whatever order SQLite yields.
    final String _sql = "SELECT * FROM screenshots";
    // The second argument is the number of placeholders, zero here; the acquired query must be
    // released, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by column name once, before the loop, so the code does not depend on
      // the column order of SELECT *. A missing column makes the lookup throw before any row is
      // read.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfFingerprint = CursorUtil.getColumnIndexOrThrow(_cursor, "fingerprint");
      final int _cursorIndexOfWatermark = CursorUtil.getColumnIndexOrThrow(_cursor, "watermark");
      final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
      final int _cursorIndexOfLtkId = CursorUtil.getColumnIndexOrThrow(_cursor, "ltk_id");
      // getCount sizes the list up front; an empty table gives an empty list, never null.
      final List<Screenshot> _result = new ArrayList<Screenshot>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Screenshot _item;
        // A fresh Screenshot is built per row, so returned objects share no state with each other
        // or with the cursor.
        _item = new Screenshot();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _item.path = null;
        } else {
          _item.path = _cursor.getString(_cursorIndexOfPath);
        }
        if (_cursor.isNull(_cursorIndexOfFingerprint)) {
          _item.fingerprint = null;
        } else {
          _item.fingerprint = _cursor.getString(_cursorIndexOfFingerprint);
        }
        if (_cursor.isNull(_cursorIndexOfWatermark)) {
          _item.watermark = null;
        } else {
          _item.watermark = _cursor.getString(_cursorIndexOfWatermark);
        }
        // Read with no null check, unlike the String columns, matching the primitive long field.
        _item.creationDate = _cursor.getLong(_cursorIndexOfCreationDate);
        if (_cursor.isNull(_cursorIndexOfLtkId)) {
          _item.ltkId = null;
        } else {
          _item.ltkId = _cursor.getString(_cursorIndexOfLtkId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on success and on any exception; the cursor is closed before the pooled query is
      // released.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Screenshot> loadNewScreenshotsWithoutId() {
    // Selects rows that already have a fingerprint but no ltk_id. A row with fingerprint "x" and
    // ltk_id NULL is returned, while a row with a NULL fingerprint is excluded whatever its
    // ltk_id.
    final String _sql = "SELECT * FROM screenshots WHERE fingerprint IS NOT NULL AND ltk_id IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfFingerprint = CursorUtil.getColumnIndexOrThrow(_cursor, "fingerprint");
      final int _cursorIndexOfWatermark = CursorUtil.getColumnIndexOrThrow(_cursor, "watermark");
      final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
      final int _cursorIndexOfLtkId = CursorUtil.getColumnIndexOrThrow(_cursor, "ltk_id");
      final List<Screenshot> _result = new ArrayList<Screenshot>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Screenshot _item;
        _item = new Screenshot();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _item.path = null;
        } else {
          _item.path = _cursor.getString(_cursorIndexOfPath);
        }
        if (_cursor.isNull(_cursorIndexOfFingerprint)) {
          _item.fingerprint = null;
        } else {
          _item.fingerprint = _cursor.getString(_cursorIndexOfFingerprint);
        }
        if (_cursor.isNull(_cursorIndexOfWatermark)) {
          _item.watermark = null;
        } else {
          _item.watermark = _cursor.getString(_cursorIndexOfWatermark);
        }
        _item.creationDate = _cursor.getLong(_cursorIndexOfCreationDate);
        if (_cursor.isNull(_cursorIndexOfLtkId)) {
          _item.ltkId = null;
        } else {
          _item.ltkId = _cursor.getString(_cursorIndexOfLtkId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Screenshot> loadScreenshotByLtkId(final String ltkId) {
    // Returns a list because any number of rows, including none, may share one ltk_id.
    final String _sql = "SELECT * FROM screenshots WHERE ltk_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds SQL NULL, and since "ltk_id = NULL" is never true in SQL, that call
    // returns an empty list.
    if (ltkId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ltkId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfFingerprint = CursorUtil.getColumnIndexOrThrow(_cursor, "fingerprint");
      final int _cursorIndexOfWatermark = CursorUtil.getColumnIndexOrThrow(_cursor, "watermark");
      final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
      final int _cursorIndexOfLtkId = CursorUtil.getColumnIndexOrThrow(_cursor, "ltk_id");
      final List<Screenshot> _result = new ArrayList<Screenshot>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Screenshot _item;
        _item = new Screenshot();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _item.path = null;
        } else {
          _item.path = _cursor.getString(_cursorIndexOfPath);
        }
        if (_cursor.isNull(_cursorIndexOfFingerprint)) {
          _item.fingerprint = null;
        } else {
          _item.fingerprint = _cursor.getString(_cursorIndexOfFingerprint);
        }
        if (_cursor.isNull(_cursorIndexOfWatermark)) {
          _item.watermark = null;
        } else {
          _item.watermark = _cursor.getString(_cursorIndexOfWatermark);
        }
        _item.creationDate = _cursor.getLong(_cursorIndexOfCreationDate);
        if (_cursor.isNull(_cursorIndexOfLtkId)) {
          _item.ltkId = null;
        } else {
          _item.ltkId = _cursor.getString(_cursorIndexOfLtkId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Screenshot> loadMatchedScreenshots(final String ltkId) {
    // Returns rows whose ltk_id is set and differs from the argument. With ltkId "A", a row
    // holding "B" is returned, while rows holding "A" or NULL are not.
    final String _sql = "SELECT * FROM screenshots WHERE ltk_id IS NOT NULL AND ltk_id !=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument makes "ltk_id != NULL" evaluate to NULL for every row, so the result is
    // empty.
    if (ltkId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ltkId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfFingerprint = CursorUtil.getColumnIndexOrThrow(_cursor, "fingerprint");
      final int _cursorIndexOfWatermark = CursorUtil.getColumnIndexOrThrow(_cursor, "watermark");
      final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_date");
      final int _cursorIndexOfLtkId = CursorUtil.getColumnIndexOrThrow(_cursor, "ltk_id");
      final List<Screenshot> _result = new ArrayList<Screenshot>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Screenshot _item;
        _item = new Screenshot();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _item.path = null;
        } else {
          _item.path = _cursor.getString(_cursorIndexOfPath);
        }
        if (_cursor.isNull(_cursorIndexOfFingerprint)) {
          _item.fingerprint = null;
        } else {
          _item.fingerprint = _cursor.getString(_cursorIndexOfFingerprint);
        }
        if (_cursor.isNull(_cursorIndexOfWatermark)) {
          _item.watermark = null;
        } else {
          _item.watermark = _cursor.getString(_cursorIndexOfWatermark);
        }
        _item.creationDate = _cursor.getLong(_cursorIndexOfCreationDate);
        if (_cursor.isNull(_cursorIndexOfLtkId)) {
          _item.ltkId = null;
        } else {
          _item.ltkId = _cursor.getString(_cursorIndexOfLtkId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The list is empty because every mapped field is a String or a long, which SQLite stores
   * without a type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
