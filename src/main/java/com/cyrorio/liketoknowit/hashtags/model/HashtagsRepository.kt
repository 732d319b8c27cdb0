/*
 * Moves Hashtag objects in and out of the hashtags table through Room's raw statement API. Each
 * method gets a connection from performSuspending, whose flags make the read read-only with no
 * transaction and make both writes writable inside one. Booleans are stored as 0 or 1 and nullable
 * fields as SQL NULL, so a null reads back as null, not as false or 0. Every statement is closed
 * in a finally block, even when a step or a parse throws.
 */
package com.cyrorio.liketoknowit.hashtags.model

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Reads and writes the "hashtags" table of the app database. The included locales are stored as
 * a JSON array in their TEXT column.
 */
class HashtagsRepository(private val database: RoomDatabase) {

    private val gson = Gson()
    /**
     * The anonymous TypeToken subclass keeps the List<String> type argument at runtime, which
     * fromJson needs to build the list.
     */
    private val localesType = object : TypeToken<List<String>>() {}.type

    /**
     * The query has no ORDER BY, so rows come in whatever order SQLite yields; an empty table
     * gives an empty list.
     */
    suspend fun getHashtags(): List<Hashtag> = performSuspending(database, true, false) { connection ->
        val statement = connection.prepare("SELECT * FROM hashtags")
        try {
            // Indexes are looked up by name once, before the loop, so the column order of SELECT *
            // does not matter; a missing column throws here before any row is read.
            val name = getColumnIndexOrThrow(statement, "name")
            val title = getColumnIndexOrThrow(statement, "title")
            val subtitle = getColumnIndexOrThrow(statement, "subtitle")
            val startDate = getColumnIndexOrThrow(statement, "start_date")
            val endDate = getColumnIndexOrThrow(statement, "end_date")
            val url = getColumnIndexOrThrow(statement, "url")
            val includedLocales = getColumnIndexOrThrow(statement, "included_locales")
            val featureFlag = getColumnIndexOrThrow(statement, "feature_flag")
            val priority = getColumnIndexOrThrow(statement, "priority")
            val shouldHideOverlay = getColumnIndexOrThrow(statement, "should_hide_overlay")
            val shouldUseDarkTitle = getColumnIndexOrThrow(statement, "should_use_dark_title")
            val lastClickedDate = getColumnIndexOrThrow(statement, "last_clicked_date")
            val result = mutableListOf<Hashtag>()
            while (statement.step()) {
                // name is read with getText directly, while every other column turns SQL NULL into
                // null; any nonzero flag reads as true, and priority is narrowed from Long to Int.
                result.add(
                    Hashtag(
                        name = statement.getText(name),
                        title = statement.textOrNull(title),
                        subtitle = statement.textOrNull(subtitle),
                        startDate = statement.textOrNull(startDate),
                        endDate = statement.textOrNull(endDate),
                        url = statement.textOrNull(url),
                        includedLocales = statement.textOrNull(includedLocales)?.let { gson.fromJson<List<String>>(it, localesType) },
                        featureFlag = statement.textOrNull(featureFlag),
                        priority = if (statement.isNull(priority)) null else statement.getLong(priority).toInt(),
                        shouldHideOverlay = if (statement.isNull(shouldHideOverlay)) null else statement.getLong(shouldHideOverlay) != 0L,
                        shouldUseDarkTitle = if (statement.isNull(shouldUseDarkTitle)) null else statement.getLong(shouldUseDarkTitle) != 0L,
                        lastClickedDate = if (statement.isNull(lastClickedDate)) null else statement.getLong(lastClickedDate),
                    )
                )
            }
            result
        } finally {
            statement.close()
        }
    }

    suspend fun clearAllHashtags() {
        performSuspending(database, false, true) { connection ->
            val statement = connection.prepare("DELETE FROM hashtags")
            try {
                // A DELETE yields no rows, so a single step() runs it to completion.
                statement.step()
            } finally {
                statement.close()
            }
        }
    }

    /** Inserts the hashtags, replacing any stored under the same name. */
    suspend fun saveHashtags(hashtags: List<Hashtag>) {
        // One prepared statement is reused for every hashtag inside one transaction; an empty list
        // prepares and closes it without writing. When two hashtags in one list share a name, the
        // later one is the one stored.
        performSuspending(database, false, true) { connection ->
            val statement = connection.prepare(
                "INSERT OR REPLACE INTO `hashtags` (`name`,`title`,`subtitle`,`start_date`,`end_date`,`url`," +
                    "`included_locales`,`feature_flag`,`priority`,`should_hide_overlay`,`should_use_dark_title`," +
                    "`last_clicked_date`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"
            )
            try {
                for (hashtag in hashtags) {
                    statement.clearBindings()
                    statement.bindText(1, hashtag.name)
                    statement.bindTextOrNull(2, hashtag.title)
                    statement.bindTextOrNull(3, hashtag.subtitle)
                    statement.bindTextOrNull(4, hashtag.startDate)
                    statement.bindTextOrNull(5, hashtag.endDate)
                    statement.bindTextOrNull(6, hashtag.url)
                    // Locales go in as JSON text, so a list of "en" and "fr" is stored as the text
                    // ["en","fr"] and an empty list as []; a null list stores NULL, not the text
                    // null.
                    statement.bindTextOrNull(7, hashtag.includedLocales?.let { gson.toJson(it) })
                    statement.bindTextOrNull(8, hashtag.featureFlag)
                    statement.bindLongOrNull(9, hashtag.priority?.toLong())
                    // true becomes 1 and false becomes 0, the inverse of the != 0L test in
                    // getHashtags.
                    statement.bindLongOrNull(10, hashtag.shouldHideOverlay?.let { if (it) 1L else 0L })
                    statement.bindLongOrNull(11, hashtag.shouldUseDarkTitle?.let { if (it) 1L else 0L })
                    statement.bindLongOrNull(12, hashtag.lastClickedDate)
                    statement.step()
                    // reset rewinds the executed statement so the next hashtag can run it again
                    // with new bindings.
                    statement.reset()
                }
            } finally {
                statement.close()
            }
        }
    }

    private fun SQLiteStatement.textOrNull(index: Int): String? = if (isNull(index)) null else getText(index)

    private fun SQLiteStatement.bindTextOrNull(index: Int, value: String?) {
        if (value == null) bindNull(index) else bindText(index, value)
    }

    private fun SQLiteStatement.bindLongOrNull(index: Int, value: Long?) {
        if (value == null) bindNull(index) else bindLong(index, value)
    }
}
