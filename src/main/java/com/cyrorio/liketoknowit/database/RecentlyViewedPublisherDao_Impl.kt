/*
 * insert and the two deletes run through performBlocking in a write transaction, while
 * loadRecentlyViewedPublishers registers with the invalidation tracker on both tables and maps
 * each joined row with PublishersDao_Impl.readProfile.
 */
package com.cyrorio.liketoknowit.database

import androidx.lifecycle.LiveData
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.cyrorio.liketoknowit.publishers.RecentlyViewedPublisher
import com.cyrorio.liketoknowit.publishers.model.Publisher
import kotlin.reflect.KClass

/**
 * Room access to the "recently_viewed_publishers" table (id, created_at); the list joins the
 * cached profiles of "publishers", newest view first.
 */
public class RecentlyViewedPublisherDao_Impl(private val __db: RoomDatabase) : RecentlyViewedPublisherDao {

  private val __insertAdapterOfRecentlyViewedPublisher = object : EntityInsertAdapter<RecentlyViewedPublisher>() {
    // A row that conflicts on a key is replaced, so the new created_at takes the old one's place.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `recently_viewed_publishers` (`id`,`created_at`) VALUES (?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: RecentlyViewedPublisher) {
      statement.bindText(1, entity.id)
      // createdAt is stored as an integer, so ORDER BY created_at DESC sorts numerically: 2000
      // comes before 1500.
      statement.bindLong(2, entity.createdAt)
    }
  }

  public override fun insert(recentlyViewedPublisher: RecentlyViewedPublisher): Unit =
      performBlocking(__db, false, true) { _connection ->
        __insertAdapterOfRecentlyViewedPublisher.insert(_connection, recentlyViewedPublisher)
      }

  /**
   * Removing an id that was never viewed changes nothing.
   */
  public override fun remove(id: String): Unit = performBlocking(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM recently_viewed_publishers WHERE id = ?")
    try {
      _stmt.bindText(1, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Clears the views of every creator, so the observed list then comes back empty.
   */
  public override fun clearRecentlyViewedPublishers(): Unit = performBlocking(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM recently_viewed_publishers")
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The query runs again when either table changes, so a refreshed profile updates the list
   * without a new view.
   */
  public override fun loadRecentlyViewedPublishers(): LiveData<List<Publisher>> =
      __db.invalidationTracker.createLiveData(arrayOf("recently_viewed_publishers", "publishers"), false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(
            "SELECT publishers.* FROM recently_viewed_publishers INNER JOIN publishers ON publishers.publisher_id = recently_viewed_publishers.id ORDER BY recently_viewed_publishers.created_at DESC")
        try {
          val _result: MutableList<Publisher> = mutableListOf()
          while (_stmt.step()) {
            // Each Publisher holds only the profile; unlike loadFollowers, no follower is attached
            // here.
            _result.add(Publisher(PublishersDao_Impl.readProfile(_stmt)))
          }
          _result
        } finally {
          _stmt.close()
        }
      }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
