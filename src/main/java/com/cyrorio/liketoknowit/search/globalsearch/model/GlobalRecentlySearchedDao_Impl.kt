/*
 * Runs the SQL behind GlobalRecentlySearchedDao on a Room database, and each call blocks its
 * thread through performBlocking. Inserts use INSERT OR REPLACE, so a row that clashes on a unique
 * key is replaced rather than rejected. Reads map each row back to a GlobalRecentlySearched,
 * newest first. Deletes remove either one exact query or every row.
 */
package com.cyrorio.liketoknowit.search.globalsearch.model

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Room access to the "global_recently_searched" table (search_query, c_at).
 */
public class GlobalRecentlySearchedDao_Impl(private val __db: RoomDatabase) : GlobalRecentlySearchedDao {

    /**
     * Created once and reused for every insert; bind fills the two placeholders of createQuery in
     * column order.
     */
    private val __insertAdapter = object : EntityInsertAdapter<GlobalRecentlySearched>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `global_recently_searched` (`search_query`,`c_at`) VALUES (?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: GlobalRecentlySearched) {
            statement.bindText(1, entity.searchQuery)
            val cAt = entity.cAt
            // A null cAt becomes SQL NULL. SQLite treats NULL as smaller than any number, so those
            // rows land at the end of the DESC order.
            if (cAt == null) statement.bindNull(2) else statement.bindLong(2, cAt)
        }
    }

    /**
     * Not read-only and in a transaction, so an insert either completes fully or leaves the table
     * unchanged.
     */
    public override fun insert(searched: GlobalRecentlySearched): Unit = performBlocking(__db, false, true) { _connection ->
        __insertAdapter.insert(_connection, searched)
    }

    /**
     * Read-only and without a transaction. An empty table gives an empty list, never null.
     */
    public override fun loadRecentlySearched(): List<GlobalRecentlySearched> =
        performBlocking(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM global_recently_searched ORDER BY c_at DESC")
            try {
                // Indexes are taken by name because SELECT * does not promise a column order; an
                // unknown name throws.
                val queryIndex = getColumnIndexOrThrow(_stmt, "search_query")
                val cAtIndex = getColumnIndexOrThrow(_stmt, "c_at")
                val result = mutableListOf<GlobalRecentlySearched>()
                while (_stmt.step()) {
                    result.add(GlobalRecentlySearched(_stmt.getText(queryIndex), if (_stmt.isNull(cAtIndex)) null else _stmt.getLong(cAtIndex)))
                }
                result
            } finally {
                // Closing in finally frees the statement even if a row fails to map.
                _stmt.close()
            }
        }

    /**
     * Matches search_query exactly, with the default case-sensitive comparison of SQLite's =
     * operator, so "Shoes" does not delete "shoes". Callers that trim first keep both sides in one
     * form.
     */
    public override fun remove(searchQuery: String): Unit = performBlocking(__db, false, true) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM global_recently_searched WHERE search_query = ?")
        try {
            _stmt.bindText(1, searchQuery)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Deletes every row in one transaction; when the table is already empty it changes nothing.
     */
    public override fun clearRecentlySearched(): Unit = performBlocking(__db, false, true) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM global_recently_searched")
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public companion object {
        /**
         * Both columns are text and integer, so no type converters are needed.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
