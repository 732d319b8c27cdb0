/*
 * Implements ProductsDao on a Room database. One insertion adapter writes each Product as one row
 * of the products table, flattening its Links into eight extra columns. Two lookups read products
 * back by id through a left join with product_details: one returns the list at once, the other
 * wraps the same query in LiveData that re-runs whenever products or product_details change.
 * Writer and readers share one null rule, so a Links whose eight fields are all null is read back
 * as a null Links.
 */
package com.cyrorio.liketoknowit.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyrorio.liketoknowit.discover.model.Links;
import com.cyrorio.liketoknowit.discover.model.Product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Holds the database and one insertion adapter, both set once in the constructor and shared by
 * every call on this instance.
 */
public final class ProductsDao_Impl implements ProductsDao {
  private final RoomDatabase db;

  /**
   * Keeps the insert statement text and the mapping from Product fields to its thirteen
   * placeholders; insertAll hands it the whole list.
   */
  private final EntityInsertionAdapter<Product> __insertionAdapterOfProduct;

  public ProductsDao_Impl(final RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfProduct = new EntityInsertionAdapter<Product>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that clashes on a unique key is deleted and this one inserted, so
        // a batch does not abort on a repeated key and the last value written wins.
        return "INSERT OR REPLACE INTO `products` (`product_id`,`image_url`,`hyperlink`,`ltk_id`,`product_details_id`,`gsAnonWeb`,`gsEmail`,`gsWeb`,`ltkEmail`,`ltkWeb`,`tailoredEmail`,`androidConsumerApp`,`androidConsumerAppScreenshots`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Product value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImageUrl());
        }
        if (value.getHyperlink() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHyperlink());
        }
        if (value.getLtkId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLtkId());
        }
        if (value.getProductDetailsId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProductDetailsId());
        }
        // Links is read once; when it is null the else branch below writes NULL to all eight link
        // columns.
        final Links _tmpLinks = value.getLinks();
        if (_tmpLinks != null) {
          if (_tmpLinks.gsAnonWeb == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpLinks.gsAnonWeb);
          }
          if (_tmpLinks.gsEmail == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpLinks.gsEmail);
          }
          if (_tmpLinks.gsWeb == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpLinks.gsWeb);
          }
          if (_tmpLinks.ltkEmail == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpLinks.ltkEmail);
          }
          if (_tmpLinks.ltkWeb == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpLinks.ltkWeb);
          }
          if (_tmpLinks.tailoredEmail == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpLinks.tailoredEmail);
          }
          if (_tmpLinks.androidConsumerApp == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpLinks.androidConsumerApp);
          }
          if (_tmpLinks.androidConsumerAppScreenshots == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpLinks.androidConsumerAppScreenshots);
          }
        } else {
          // A missing Links and a Links with all eight fields null store the same row, and both
          // read back as a null Links.
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
        }
      }
    };
  }

  @Override
  public void insertAll(final List<Product> products) {
    // Room's guard that rejects this blocking call from inside a suspending transaction.
    db.assertNotSuspendingTransaction();
    // The whole list is written in one transaction: if any product fails, setTransactionSuccessful
    // is skipped and endTransaction rolls back the rows already inserted from this batch.
    db.beginTransaction();
    try {
      __insertionAdapterOfProduct.insert(products);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Product>> loadProductForLtk(final List<String> productIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The inner select left-joins product_details on products.product_details_id = details_id, so
    // products with no matching details row are still returned; the outer select keeps only the
    // thirteen columns read below.
    _stringBuilder.append("SELECT `product_id`, `image_url`, `hyperlink`, `ltk_id`, `product_details_id`, `gsAnonWeb`, `gsEmail`, `gsWeb`, `ltkEmail`, `ltkWeb`, `tailoredEmail`, `androidConsumerApp`, `androidConsumerAppScreenshots` FROM (SELECT * FROM products LEFT JOIN product_details ON products.product_details_id = product_details.details_id WHERE products.product_id IN (");
    final int _inputSize = productIds.size();
    // One placeholder per id: for three ids the text ends in IN (?,?,?)), and _argCount is 3.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append("))");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // Borrows a query object from Room's pool, sized to the number of placeholders so every index
    // from 1 to _argCount can be bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound in list order at indexes starting from 1. A null id is bound as NULL, and
    // under SQL rules a NULL in an IN list never matches a row.
    for (String _item : productIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The callable runs when the LiveData becomes active and again whenever either named table is
    // invalidated. Every run reuses the same bound statement, so the id list is fixed at call
    // time. The false flag marks the query as not run inside a transaction.
    return db.getInvalidationTracker().createLiveData(new String[]{"products","product_details"}, false, new Callable<List<Product>>() {
      @Override
      public List<Product> call() throws Exception {
        // Opens a fresh cursor on each run; the statement itself stays bound for later runs.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per run, and a missing column throws instead
          // of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "product_id");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          final int _cursorIndexOfHyperlink = CursorUtil.getColumnIndexOrThrow(_cursor, "hyperlink");
          final int _cursorIndexOfLtkId = CursorUtil.getColumnIndexOrThrow(_cursor, "ltk_id");
          final int _cursorIndexOfProductDetailsId = CursorUtil.getColumnIndexOrThrow(_cursor, "product_details_id");
          final int _cursorIndexOfGsAnonWeb = CursorUtil.getColumnIndexOrThrow(_cursor, "gsAnonWeb");
          final int _cursorIndexOfGsEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "gsEmail");
          final int _cursorIndexOfGsWeb = CursorUtil.getColumnIndexOrThrow(_cursor, "gsWeb");
          final int _cursorIndexOfLtkEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "ltkEmail");
          final int _cursorIndexOfLtkWeb = CursorUtil.getColumnIndexOrThrow(_cursor, "ltkWeb");
          final int _cursorIndexOfTailoredEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "tailoredEmail");
          final int _cursorIndexOfAndroidConsumerApp = CursorUtil.getColumnIndexOrThrow(_cursor, "androidConsumerApp");
          final int _cursorIndexOfAndroidConsumerAppScreenshots = CursorUtil.getColumnIndexOrThrow(_cursor, "androidConsumerAppScreenshots");
          // Sized to the row count so the list does not grow while rows are added.
          final List<Product> _result = new ArrayList<Product>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Links _tmpLinks;
            // Links is null only when all eight link columns are NULL. If, say, only gsWeb is set,
            // a Links is built with gsWeb filled and the other seven fields null.
            if (_cursor.isNull(_cursorIndexOfGsAnonWeb) && _cursor.isNull(_cursorIndexOfGsEmail) && _cursor.isNull(_cursorIndexOfGsWeb) && _cursor.isNull(_cursorIndexOfLtkEmail) && _cursor.isNull(_cursorIndexOfLtkWeb) && _cursor.isNull(_cursorIndexOfTailoredEmail) && _cursor.isNull(_cursorIndexOfAndroidConsumerApp) && _cursor.isNull(_cursorIndexOfAndroidConsumerAppScreenshots)) {
              _tmpLinks = null;
            } else {
              _tmpLinks = new Links();
              if (_cursor.isNull(_cursorIndexOfGsAnonWeb)) {
                _tmpLinks.gsAnonWeb = null;
              } else {
                _tmpLinks.gsAnonWeb = _cursor.getString(_cursorIndexOfGsAnonWeb);
              }
              if (_cursor.isNull(_cursorIndexOfGsEmail)) {
                _tmpLinks.gsEmail = null;
              } else {
                _tmpLinks.gsEmail = _cursor.getString(_cursorIndexOfGsEmail);
              }
              if (_cursor.isNull(_cursorIndexOfGsWeb)) {
                _tmpLinks.gsWeb = null;
              } else {
                _tmpLinks.gsWeb = _cursor.getString(_cursorIndexOfGsWeb);
              }
              if (_cursor.isNull(_cursorIndexOfLtkEmail)) {
                _tmpLinks.ltkEmail = null;
              } else {
                _tmpLinks.ltkEmail = _cursor.getString(_cursorIndexOfLtkEmail);
              }
              if (_cursor.isNull(_cursorIndexOfLtkWeb)) {
                _tmpLinks.ltkWeb = null;
              } else {
                _tmpLinks.ltkWeb = _cursor.getString(_cursorIndexOfLtkWeb);
              }
              if (_cursor.isNull(_cursorIndexOfTailoredEmail)) {
                _tmpLinks.tailoredEmail = null;
              } else {
                _tmpLinks.tailoredEmail = _cursor.getString(_cursorIndexOfTailoredEmail);
              }
              if (_cursor.isNull(_cursorIndexOfAndroidConsumerApp)) {
                _tmpLinks.androidConsumerApp = null;
              } else {
                _tmpLinks.androidConsumerApp = _cursor.getString(_cursorIndexOfAndroidConsumerApp);
              }
              if (_cursor.isNull(_cursorIndexOfAndroidConsumerAppScreenshots)) {
                _tmpLinks.androidConsumerAppScreenshots = null;
              } else {
                _tmpLinks.androidConsumerAppScreenshots = _cursor.getString(_cursorIndexOfAndroidConsumerAppScreenshots);
              }
            }
            // Product is filled through setters, so each column lands in a named field no matter
            // where it sits in the cursor.
            final Product _item_1 = new Product();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item_1.setId(null);
            } else {
              _item_1.setId(_cursor.getString(_cursorIndexOfId));
            }
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _item_1.setImageUrl(null);
            } else {
              _item_1.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfHyperlink)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfHyperlink);
            }
            _item_1.setHyperlink(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLtkId)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfLtkId);
            }
            _item_1.setLtkId(_tmp_1);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfProductDetailsId)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfProductDetailsId);
            }
            _item_1.setProductDetailsId(_tmp_2);
            _item_1.setLinks(_tmpLinks);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement must outlive this run because the
          // LiveData may query again.
          _cursor.close();
        }
      }

      // The pooled statement is released only when this callable is garbage-collected, since the
      // LiveData can re-run the query any number of times until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same query and mapping as loadProductForLtk, but run once on the calling thread, with the
   * result returned directly.
   */
  @Override
  public List<Product> getProductsFromIds(final List<String> productIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `product_id`, `image_url`, `hyperlink`, `ltk_id`, `product_details_id`, `gsAnonWeb`, `gsEmail`, `gsWeb`, `ltkEmail`, `ltkWeb`, `tailoredEmail`, `androidConsumerApp`, `androidConsumerAppScreenshots` FROM (SELECT * FROM products LEFT JOIN product_details ON products.product_details_id = product_details.details_id WHERE products.product_id IN (");
    final int _inputSize = productIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append("))");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : productIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Same guard as insertAll: this read blocks the calling thread.
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "product_id");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfHyperlink = CursorUtil.getColumnIndexOrThrow(_cursor, "hyperlink");
      final int _cursorIndexOfLtkId = CursorUtil.getColumnIndexOrThrow(_cursor, "ltk_id");
      final int _cursorIndexOfProductDetailsId = CursorUtil.getColumnIndexOrThrow(_cursor, "product_details_id");
      final int _cursorIndexOfGsAnonWeb = CursorUtil.getColumnIndexOrThrow(_cursor, "gsAnonWeb");
      final int _cursorIndexOfGsEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "gsEmail");
      final int _cursorIndexOfGsWeb = CursorUtil.getColumnIndexOrThrow(_cursor, "gsWeb");
      final int _cursorIndexOfLtkEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "ltkEmail");
      final int _cursorIndexOfLtkWeb = CursorUtil.getColumnIndexOrThrow(_cursor, "ltkWeb");
      final int _cursorIndexOfTailoredEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "tailoredEmail");
      final int _cursorIndexOfAndroidConsumerApp = CursorUtil.getColumnIndexOrThrow(_cursor, "androidConsumerApp");
      final int _cursorIndexOfAndroidConsumerAppScreenshots = CursorUtil.getColumnIndexOrThrow(_cursor, "androidConsumerAppScreenshots");
      // Sized to the row count so the list does not grow while rows are added.
      final List<Product> _result = new ArrayList<Product>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Links _tmpLinks;
        // Same rule as the LiveData query: all eight link columns NULL gives a null Links, and any
        // non-null one gives a Links with the missing fields null.
        if (_cursor.isNull(_cursorIndexOfGsAnonWeb) && _cursor.isNull(_cursorIndexOfGsEmail) && _cursor.isNull(_cursorIndexOfGsWeb) && _cursor.isNull(_cursorIndexOfLtkEmail) && _cursor.isNull(_cursorIndexOfLtkWeb) && _cursor.isNull(_cursorIndexOfTailoredEmail) && _cursor.isNull(_cursorIndexOfAndroidConsumerApp) && _cursor.isNull(_cursorIndexOfAndroidConsumerAppScreenshots)) {
          _tmpLinks = null;
        } else {
          _tmpLinks = new Links();
          if (_cursor.isNull(_cursorIndexOfGsAnonWeb)) {
            _tmpLinks.gsAnonWeb = null;
          } else {
            _tmpLinks.gsAnonWeb = _cursor.getString(_cursorIndexOfGsAnonWeb);
          }
          if (_cursor.isNull(_cursorIndexOfGsEmail)) {
            _tmpLinks.gsEmail = null;
          } else {
            _tmpLinks.gsEmail = _cursor.getString(_cursorIndexOfGsEmail);
          }
          if (_cursor.isNull(_cursorIndexOfGsWeb)) {
            _tmpLinks.gsWeb = null;
          } else {
            _tmpLinks.gsWeb = _cursor.getString(_cursorIndexOfGsWeb);
          }
          if (_cursor.isNull(_cursorIndexOfLtkEmail)) {
            _tmpLinks.ltkEmail = null;
          } else {
            _tmpLinks.ltkEmail = _cursor.getString(_cursorIndexOfLtkEmail);
          }
          if (_cursor.isNull(_cursorIndexOfLtkWeb)) {
            _tmpLinks.ltkWeb = null;
          } else {
            _tmpLinks.ltkWeb = _cursor.getString(_cursorIndexOfLtkWeb);
          }
          if (_cursor.isNull(_cursorIndexOfTailoredEmail)) {
            _tmpLinks.tailoredEmail = null;
          } else {
            _tmpLinks.tailoredEmail = _cursor.getString(_cursorIndexOfTailoredEmail);
          }
          if (_cursor.isNull(_cursorIndexOfAndroidConsumerApp)) {
            _tmpLinks.androidConsumerApp = null;
          } else {
            _tmpLinks.androidConsumerApp = _cursor.getString(_cursorIndexOfAndroidConsumerApp);
          }
          if (_cursor.isNull(_cursorIndexOfAndroidConsumerAppScreenshots)) {
            _tmpLinks.androidConsumerAppScreenshots = null;
          } else {
            _tmpLinks.androidConsumerAppScreenshots = _cursor.getString(_cursorIndexOfAndroidConsumerAppScreenshots);
          }
        }
        // Product is filled through setters, so each column lands in a named field no matter where
        // it sits in the cursor.
        final Product _item_1 = new Product();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item_1.setId(null);
        } else {
          _item_1.setId(_cursor.getString(_cursorIndexOfId));
        }
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _item_1.setImageUrl(null);
        } else {
          _item_1.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfHyperlink)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfHyperlink);
        }
        _item_1.setHyperlink(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLtkId)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfLtkId);
        }
        _item_1.setLtkId(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfProductDetailsId)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfProductDetailsId);
        }
        _item_1.setProductDetailsId(_tmp_2);
        _item_1.setLinks(_tmpLinks);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Cursor and statement are both freed after this single use, even when reading a row throws,
      // returning the query object to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because every column here is bound and read as a plain string, so no type converters are
   * needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
