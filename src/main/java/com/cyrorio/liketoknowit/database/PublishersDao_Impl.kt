/*
 * Inserts bind the eleven profile columns through one adapter inside a write transaction, and the
 * companion's readProfile turns a row back into a ProfileLegacy by column name. That lets
 * FollowersDao_Impl and RecentlyViewedPublisherDao_Impl build Publisher objects from their joins
 * without mapping code of their own.
 */
package com.cyrorio.liketoknowit.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import kotlin.reflect.KClass

/**
 * Room access to the "publishers" table (the cached creator profiles).
 */
public class PublishersDao_Impl(private val __db: RoomDatabase) : PublishersDao {

  private val __insertAdapterOfProfileLegacy = object : EntityInsertAdapter<ProfileLegacy>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `publishers` (`publisher_id`,`avatar_url`,`blog_name`,`blog_url`,`display_name`,`full_name`,`instagram_name`,`rs_account_id`,`bio`,`bg_image_url`,`has_activated_chat`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ProfileLegacy) {
      // publisher_id is bound without a null check; the text columns after it may be NULL.
      statement.bindText(1, entity.id)
      bindTextOrNull(statement, 2, entity.avatarUrl)
      bindTextOrNull(statement, 3, entity.blogName)
      bindTextOrNull(statement, 4, entity.blogUrl)
      bindTextOrNull(statement, 5, entity.displayName)
      bindTextOrNull(statement, 6, entity.fullName)
      bindTextOrNull(statement, 7, entity.instagramName)
      // The Int account id widens to SQLite's 64-bit integer; readProfile narrows it back with
      // toInt.
      statement.bindLong(8, entity.rsAccountId.toLong())
      bindTextOrNull(statement, 9, entity.bio)
      bindTextOrNull(statement, 10, entity.bgImageUrl)
      val _tmpHasActivatedChat: Boolean? = entity.hasActivatedChat
      // Three states survive the round trip: NULL for an unknown flag, 1 for true and 0 for false.
      if (_tmpHasActivatedChat == null) statement.bindNull(11) else statement.bindLong(11, if (_tmpHasActivatedChat) 1L else 0L)
    }
  }

  private fun bindTextOrNull(statement: SQLiteStatement, index: Int, value: String?) {
    if (value == null) statement.bindNull(index) else statement.bindText(index, value)
  }

  public override fun insertAll(profiles: List<ProfileLegacy>): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfProfileLegacy.insert(_connection, profiles)
  }

  public override fun insert(profile: ProfileLegacy): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfProfileLegacy.insert(_connection, profile)
  }

  /**
   * Clearing profiles also empties the joins that read them: follows and recent views whose
   * profile is gone drop out of those lists.
   */
  public override fun clearAllPublishers(): Unit = performBlocking(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM publishers")
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /** The profile of the current row of a query that selects the columns of "publishers". */
    internal fun readProfile(_stmt: SQLiteStatement): ProfileLegacy {
      // Looks each column up by name, so column order in the SELECT does not matter; a missing
      // column throws, and SQL NULL becomes null.
      fun text(column: String): String? = getColumnIndexOrThrow(_stmt, column).let { if (_stmt.isNull(it)) null else _stmt.getText(it) }
      // Looked up once because it is read twice, for the null test and for the value, and any
      // non-zero value reads as true.
      val _hasActivatedChat = getColumnIndexOrThrow(_stmt, "has_activated_chat")
      return ProfileLegacy(
        id = _stmt.getText(getColumnIndexOrThrow(_stmt, "publisher_id")),
        avatarUrl = text("avatar_url"),
        blogName = text("blog_name"),
        blogUrl = text("blog_url"),
        displayName = text("display_name"),
        fullName = text("full_name"),
        instagramName = text("instagram_name"),
        rsAccountId = _stmt.getLong(getColumnIndexOrThrow(_stmt, "rs_account_id")).toInt(),
        bio = text("bio"),
        bgImageUrl = text("bg_image_url"),
        hasActivatedChat = if (_stmt.isNull(_hasActivatedChat)) null else _stmt.getLong(_hasActivatedChat) != 0L,
      )
    }
  }
}
