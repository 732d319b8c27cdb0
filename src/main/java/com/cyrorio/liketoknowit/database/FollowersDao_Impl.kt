/*
 * Writes go through performBlocking in a write transaction. The one-row lookup is shared by the
 * LiveData and Single variants through queryFollower, and rows become Follower objects through
 * readFollower, which loadFollowers also applies to joined rows next to
 * PublishersDao_Impl.readProfile. LiveData queries are registered with the invalidation tracker,
 * so they run again whenever a listed table changes.
 */
package com.cyrorio.liketoknowit.database

import androidx.lifecycle.LiveData
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.cyrorio.liketoknowit.publishers.followers.model.Follower
import com.cyrorio.liketoknowit.publishers.model.Publisher
import io.reactivex.Single
import kotlin.reflect.KClass

/**
 * Room access to the "followers" table (follower_id, date_followed, follower_profile_id, user_id);
 * loadFollowers joins the cached profiles of "publishers", latest follow first.
 */
public class FollowersDao_Impl(private val __db: RoomDatabase) : FollowersDao {

  private val __insertAdapterOfFollower = object : EntityInsertAdapter<Follower>() {
    // On a key conflict SQLite deletes the old row and inserts the new one, so inserting an
    // existing follow overwrites its date and ids.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `followers` (`follower_id`,`date_followed`,`follower_profile_id`,`user_id`) VALUES (?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: Follower) {
      // follower_id is bound without a null check; the other three columns go through
      // bindTextOrNull.
      statement.bindText(1, entity.id)
      bindTextOrNull(statement, 2, entity.dateFollowed)
      bindTextOrNull(statement, 3, entity.profileId)
      bindTextOrNull(statement, 4, entity.userId)
    }
  }

  private val __deleteAdapterOfFollower = object : EntityDeleteOrUpdateAdapter<Follower>() {
    // Matches on follower_id alone; the other fields of the passed Follower are not compared.
    protected override fun createQuery(): String = "DELETE FROM `followers` WHERE `follower_id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: Follower) {
      statement.bindText(1, entity.id)
    }
  }

  /**
   * bindText takes a non-null String, so nullable columns need an explicit bindNull.
   */
  private fun bindTextOrNull(statement: SQLiteStatement, index: Int, value: String?) {
    if (value == null) statement.bindNull(index) else statement.bindText(index, value)
  }

  private fun readFollower(_stmt: SQLiteStatement): Follower {
    // Looks each column up by name, so it also reads the publishers join, whose column names
    // differ from these; a missing column throws, and SQL NULL becomes null.
    fun text(column: String): String? = getColumnIndexOrThrow(_stmt, column).let { if (_stmt.isNull(it)) null else _stmt.getText(it) }
    return Follower(
      id = _stmt.getText(getColumnIndexOrThrow(_stmt, "follower_id")),
      dateFollowed = text("date_followed"),
      profileId = text("follower_profile_id"),
      userId = text("user_id"),
    )
  }

  /**
   * Reads only the first matching row and returns null when there is none.
   */
  private fun queryFollower(_connection: SQLiteConnection, publisherId: String, userId: String): Follower? {
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM followers WHERE follower_profile_id = ? AND user_id = ?")
    try {
      _stmt.bindText(1, publisherId)
      _stmt.bindText(2, userId)
      return if (_stmt.step()) readFollower(_stmt) else null
    } finally {
      _stmt.close()
    }
  }

  /**
   * The whole list is written in one transaction, so a failing row rolls back the rows before it.
   */
  public override fun insertAll(followers: List<Follower>): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfFollower.insert(_connection, followers)
  }

  public override fun insert(follower: Follower): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfFollower.insert(_connection, follower)
  }

  /**
   * handle binds follower_id and runs the DELETE; removing a row that is not stored changes
   * nothing.
   */
  public override fun delete(follower: Follower): Unit = performBlocking(__db, false, true) { _connection ->
    __deleteAdapterOfFollower.handle(_connection, follower)
  }

  /**
   * true, false asks for a read connection and no transaction; no match gives an empty list.
   */
  public override fun getFollowerByUserId(userId: String): List<Follower> = performBlocking(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM followers WHERE user_id = ?")
    try {
      _stmt.bindText(1, userId)
      val _result: MutableList<Follower> = mutableListOf()
      while (_stmt.step()) {
        _result.add(readFollower(_stmt))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * The tracker runs queryFollower again after each change to followers.
   */
  public override fun getFollowerByUserId(publisherId: String, userId: String): LiveData<Follower?> =
      __db.invalidationTracker.createLiveData(arrayOf("followers"), false) { _connection ->
        queryFollower(_connection, publisherId, userId)
      }

  /** Like Room's RxJava Single: fails when no row matches. */
  public override fun getFollowerByUserIdRx(publisherId: String, userId: String): Single<Follower> =
      Single.create { emitter ->
        val follower = performBlocking(__db, true, false) { _connection -> queryFollower(_connection, publisherId, userId) }
        // The query has already run, blocking the subscribing thread. RxJava 2 allows no null
        // value, so a missing row becomes an error, and Single.create also routes a database
        // exception to onError.
        if (follower != null) {
          emitter.onSuccess(follower)
        } else {
          emitter.onError(NoSuchElementException("Query returned empty result set: follower $publisherId of $userId"))
        }
      }

  public override fun loadFollowers(): LiveData<List<Publisher>> =
      __db.invalidationTracker.createLiveData(arrayOf("publishers", "followers"), false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(
            "SELECT * FROM publishers INNER JOIN followers ON followers.follower_profile_id = publishers.publisher_id ORDER BY followers.date_followed DESC")
        try {
          val _result: MutableList<Publisher> = mutableListOf()
          while (_stmt.step()) {
            // Both readers find their columns by name in the same joined row, which works because
            // the two tables share no column name; a follow whose profile is not cached yields no
            // row.
            _result.add(Publisher(PublishersDao_Impl.readProfile(_stmt)).apply { follower = readFollower(_stmt) })
          }
          _result
        } finally {
          _stmt.close()
        }
      }

  public override fun deleteAllFollowers(): Unit = performBlocking(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM followers")
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The IN list is sized to the array: three ids give IN (?,?,?), bound to parameters 1 to 3.
   * SQLite limits how many parameters one statement may bind, so a very long array fails at
   * prepare.
   */
  public override fun deleteAllFollowersForPublishers(profileIds: Array<String>): Unit = performBlocking(__db, false, true) { _connection ->
    val _stringBuilder = StringBuilder("DELETE FROM followers WHERE follower_profile_id IN (")
    appendPlaceholders(_stringBuilder, profileIds.size)
    _stringBuilder.append(")")
    val _stmt: SQLiteStatement = _connection.prepare(_stringBuilder.toString())
    try {
      // Parameters count from 1, hence index + 1.
      profileIds.forEachIndexed { index, id -> _stmt.bindText(index + 1, id) }
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
