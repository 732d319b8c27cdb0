/*
 * Runs the SQL behind RecentlyViewedProductsDao on a Room database. Writes block their thread
 * through performBlocking. The load call returns LiveData that Room's invalidation tracker
 * re-queries whenever recently_viewed_products changes, so observers see every insert and delete
 * without asking again. Inserts use INSERT OR REPLACE, so a row that clashes on a unique key is
 * replaced, not rejected.
 */
package com.cyrorio.liketoknowit.search.searchproducts

import androidx.lifecycle.LiveData
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Room access to the "recently_viewed_products" table (product, created_at).
 */
public class RecentlyViewedProductsDao_Impl(private val __db: RoomDatabase) : RecentlyViewedProductsDao {

    /**
     * Created once and reused for every insert, binding product and created_at into the two
     * placeholders in order.
     */
    private val __insertAdapter = object : EntityInsertAdapter<RecentlyViewedProduct>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `recently_viewed_products` (`product`,`created_at`) VALUES (?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: RecentlyViewedProduct) {
            statement.bindText(1, entity.product)
            // createdAt cannot be null, so no NULL branch is needed and every row gets a timestamp
            // for the DESC ordering.
            statement.bindLong(2, entity.createdAt)
        }
    }

    /**
     * Not read-only and in a transaction. Observers of loadRecentlyViewedProducts are told of the
     * change once it commits.
     */
    public override fun insert(product: RecentlyViewedProduct): Unit = performBlocking(__db, false, true) { _connection ->
        __insertAdapter.insert(_connection, product)
    }

    /**
     * Exact, case-sensitive match on product, so the caller must pass the stored text as it is.
     */
    public override fun remove(product: String): Unit = performBlocking(__db, false, true) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM recently_viewed_products WHERE product = ?")
        try {
            _stmt.bindText(1, product)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Empties the table; an observed LiveData then delivers an empty list.
     */
    public override fun clearRecentlyViewedProducts(): Unit = performBlocking(__db, false, true) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM recently_viewed_products")
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * The array names the tables that trigger a re-query, and false runs the query outside a
     * transaction. The query runs while the LiveData is observed and again after each change to
     * that table.
     */
    public override fun loadRecentlyViewedProducts(): LiveData<List<RecentlyViewedProduct?>?> =
        __db.invalidationTracker.createLiveData(arrayOf("recently_viewed_products"), false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM recently_viewed_products ORDER BY created_at DESC")
            try {
                val productIndex = getColumnIndexOrThrow(_stmt, "product")
                val createdIndex = getColumnIndexOrThrow(_stmt, "created_at")
                // The element type allows nulls to fit the DAO signature, but this loop never adds
                // a null.
                val result = mutableListOf<RecentlyViewedProduct?>()
                while (_stmt.step()) {
                    result.add(RecentlyViewedProduct(_stmt.getText(productIndex), _stmt.getLong(createdIndex)))
                }
                result
            } finally {
                // Closed in finally so a failed read does not leak the statement between
                // re-queries.
                _stmt.close()
            }
        }

    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
