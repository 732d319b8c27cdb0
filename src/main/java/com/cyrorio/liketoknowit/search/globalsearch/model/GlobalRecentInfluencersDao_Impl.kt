/*
 * Runs the SQL behind GlobalRecentInfluencersDao on a Room database, and every call blocks its
 * thread through performBlocking. Writes go through one insert adapter. Its INSERT OR REPLACE
 * replaces a row that clashes on a unique key instead of failing. Reads step through the result
 * and map each row back to a GlobalRecentInfluencer, newest c_at first.
 */
package com.cyrorio.liketoknowit.search.globalsearch.model

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Room access to the "global_recent_influencers" table (profile_id, c_at).
 */
public class GlobalRecentInfluencersDao_Impl(private val __db: RoomDatabase) : GlobalRecentInfluencersDao {

    /**
     * Built once per DAO and reused by every insert; Room binds each entity into the prepared
     * statement that createQuery returns.
     */
    private val __insertAdapter = object : EntityInsertAdapter<GlobalRecentInfluencer>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `global_recent_influencers` (`profile_id`,`c_at`) VALUES (?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: GlobalRecentInfluencer) {
            statement.bindText(1, entity.profileId)
            val cAt = entity.cAt
            // A null cAt is stored as SQL NULL. SQLite sorts NULL below every number, so such rows
            // come last under ORDER BY c_at DESC.
            if (cAt == null) statement.bindNull(2) else statement.bindLong(2, cAt)
        }
    }

    /**
     * The flags mean not read-only and in a transaction, so a failed insert leaves the table
     * unchanged.
     */
    public override fun insert(influencer: GlobalRecentInfluencer): Unit = performBlocking(__db, false, true) { _connection ->
        __insertAdapter.insert(_connection, influencer)
    }

    /**
     * A read-only call with no transaction. It returns an empty list when the table has no rows.
     */
    public override fun loadRecentInfluencers(): List<GlobalRecentInfluencer> =
        performBlocking(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM global_recent_influencers ORDER BY c_at DESC")
            try {
                // Columns are looked up by name because SELECT * gives no fixed order; a missing
                // column throws instead of reading the wrong field.
                val idIndex = getColumnIndexOrThrow(_stmt, "profile_id")
                val cAtIndex = getColumnIndexOrThrow(_stmt, "c_at")
                val result = mutableListOf<GlobalRecentInfluencer>()
                while (_stmt.step()) {
                    result.add(GlobalRecentInfluencer(_stmt.getText(idIndex), if (_stmt.isNull(cAtIndex)) null else _stmt.getLong(cAtIndex)))
                }
                result
            } finally {
                _stmt.close()
            }
        }

    public override fun clearRecentInfluencers(): Unit = performBlocking(__db, false, true) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM global_recent_influencers")
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Has the same effect as clearRecentInfluencers: every row is deleted.
     */
    public override fun clear(): Unit = clearRecentInfluencers()

    public companion object {
        // Both columns are plain text and integer, so no type converters are needed.
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
