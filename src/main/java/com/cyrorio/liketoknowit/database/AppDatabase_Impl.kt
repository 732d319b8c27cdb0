/*
 * Implements the app's Room database: it builds each DAO on demand, creates and drops the SQLite
 * schema, and checks an opened database against the table layout the code expects. Room drives the
 * lifecycle through the delegate from createOpenDelegate: createAllTables runs on a new file,
 * onPreMigrate and onPostMigrate run around upgrades, onValidateSchema compares every table with
 * what SQLite reports, and onOpen starts change tracking. The same seventeen table names appear in
 * the create, drop, validate, invalidation-tracker and clear lists, so adding or renaming a table
 * means editing all five. Every DAO implementation is handed this same database instance.
 */
package com.cyrorio.liketoknowit.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.cyrorio.liketoknowit.publisher_flow.db.RecentlySearchedFoldersAndFavoritesDao
import com.cyrorio.liketoknowit.publisher_flow.db.RecentlySearchedFoldersAndFavoritesDao_Impl
import com.cyrorio.liketoknowit.publisher_flow.db.RecentlySearchedPublisherProductsDao
import com.cyrorio.liketoknowit.publisher_flow.db.RecentlySearchedPublisherProductsDao_Impl
import com.cyrorio.liketoknowit.search.globalsearch.model.GlobalRecentInfluencersDao
import com.cyrorio.liketoknowit.search.globalsearch.model.GlobalRecentInfluencersDao_Impl
import com.cyrorio.liketoknowit.search.globalsearch.model.GlobalRecentlySearchedDao
import com.cyrorio.liketoknowit.search.globalsearch.model.GlobalRecentlySearchedDao_Impl
import com.cyrorio.liketoknowit.search.searchproducts.RecentlyViewedProductsDao
import com.cyrorio.liketoknowit.search.searchproducts.RecentlyViewedProductsDao_Impl
import kotlin.reflect.KClass

/**
 * Silences unchecked-cast, deprecation, redundant-projection and removal warnings for the whole
 * class, so they do not appear for any member below.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO field follows this pattern: the implementation is built only on first access,
   * receiving this database. Kotlin's default lazy mode is synchronized, so threads racing on the
   * first read still get one shared instance, and a DAO that is never read is never constructed.
   */
  private val _ltksDao: Lazy<LtksDao> = lazy {
    LtksDao_Impl(this)
  }

  /**
   * Media-object DAO, built on first read of mediaObjectsDao and reused afterwards.
   */
  private val _mediaObjectsDao: Lazy<MediaObjectsDao> = lazy {
    MediaObjectsDao_Impl(this)
  }

  private val _publishersDao: Lazy<PublishersDao> = lazy {
    PublishersDao_Impl(this)
  }

  /**
   * The field and its type are both named for carousel items, while the public property exposing
   * it below uses a different name.
   */
  private val _recentlyShoppedCarouselItemsDao: Lazy<RecentlyShoppedCarouselItemsDao> = lazy {
    RecentlyShoppedCarouselItemsDao_Impl(this)
  }

  private val _likesDao: Lazy<LikesDao> = lazy {
    LikesDao_Impl(this)
  }

  private val _followersDao: Lazy<FollowersDao> = lazy {
    FollowersDao_Impl(this)
  }

  private val _recentlyViewedPublisherDao: Lazy<RecentlyViewedPublisherDao> = lazy {
    RecentlyViewedPublisherDao_Impl(this)
  }

  /**
   * Its interface is imported from a search package rather than this one, but it is built and
   * cached the same way as the others.
   */
  private val _recentlyViewedProductsDao: Lazy<RecentlyViewedProductsDao> = lazy {
    RecentlyViewedProductsDao_Impl(this)
  }

  private val _wishListDao: Lazy<WishListDao> = lazy {
    WishListDao_Impl(this)
  }

  private val _wishCollectionDao: Lazy<WishCollectionDao> = lazy {
    WishCollectionDao_Impl(this)
  }

  private val _wishesCollectionsDao: Lazy<WishesCollectionsDao> = lazy {
    WishesCollectionsDao_Impl(this)
  }

  /**
   * The initializer is wrapped onto a second line only for length; it behaves like the other lazy
   * fields.
   */
  private val _recentlySearchedPublisherProductsDao: Lazy<RecentlySearchedPublisherProductsDao> =
      lazy {
    RecentlySearchedPublisherProductsDao_Impl(this)
  }

  /**
   * Same lazy pattern; the interface comes from the publisher_flow db package imported above.
   */
  private val _recentlySearchedFoldersAndFavoritesDao:
      Lazy<RecentlySearchedFoldersAndFavoritesDao> = lazy {
    RecentlySearchedFoldersAndFavoritesDao_Impl(this)
  }

  /**
   * The two global search DAOs here and below are imported from the global search model package.
   */
  private val _globalRecentlySearchedDao: Lazy<GlobalRecentlySearchedDao> = lazy {
    GlobalRecentlySearchedDao_Impl(this)
  }

  private val _globalRecentInfluencersDao: Lazy<GlobalRecentInfluencersDao> = lazy {
    GlobalRecentInfluencersDao_Impl(this)
  }

  /**
   * Last of the sixteen lazy DAO fields; there are seventeen tables but no DAO field here is named
   * for the hashtags table.
   */
  private val _creatorFollowedDao: Lazy<CreatorFollowedDao> = lazy {
    CreatorFollowedDao_Impl(this)
  }

  /**
   * Each overriding property reads the lazy's value on every access, so the first read triggers
   * construction and later reads return the cached instance.
   */
  public override val ltksDao: LtksDao get() = _ltksDao.value

  public override val mediaObjectsDao: MediaObjectsDao get() = _mediaObjectsDao.value

  public override val publishersDao: PublishersDao get() = _publishersDao.value

  /**
   * The property name speaks of products for the carousel while its type is
   * RecentlyShoppedCarouselItemsDao; callers go through this name.
   */
  public override val recentlyShoppedProductsForCarouselDao: RecentlyShoppedCarouselItemsDao get() = _recentlyShoppedCarouselItemsDao.value

  public override val likesDao: LikesDao get() = _likesDao.value

  public override val followersDao: FollowersDao get() = _followersDao.value

  /**
   * The property name is plural while the type name is singular; both refer to the same single DAO
   * instance.
   */
  public override val recentlyViewedPublishersDao: RecentlyViewedPublisherDao get() = _recentlyViewedPublisherDao.value

  public override val recentlyViewedProductsDao: RecentlyViewedProductsDao get() = _recentlyViewedProductsDao.value

  /**
   * Wish-list DAO, distinct from the two collection DAOs that follow.
   */
  public override val wishListDao: WishListDao get() = _wishListDao.value

  public override val wishCollectionDao: WishCollectionDao get() = _wishCollectionDao.value

  public override val wishesCollectionsDao: WishesCollectionsDao get() = _wishesCollectionsDao.value

  /**
   * Here the property name is singular and the type plural, the reverse of
   * recentlyViewedPublishersDao above.
   */
  public override val recentlySearchedPublisherProductDao: RecentlySearchedPublisherProductsDao get() = _recentlySearchedPublisherProductsDao.value

  public override val recentlySearchedFoldersAndFavoritesDao: RecentlySearchedFoldersAndFavoritesDao get() = _recentlySearchedFoldersAndFavoritesDao.value

  public override val globalRecentlySearchedDao: GlobalRecentlySearchedDao get() = _globalRecentlySearchedDao.value

  public override val globalRecentInfluencersDao: GlobalRecentInfluencersDao get() = _globalRecentInfluencersDao.value

  /**
   * Last DAO accessor; all sixteen follow the same lazy-read pattern.
   */
  public override val creatorFollowedDao: CreatorFollowedDao get() = _creatorFollowedDao.value

  /**
   * Builds the open delegate Room uses to create, validate and open the file; the anonymous object
   * captures this database so onOpen can reach internalInitInvalidationTracker.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // In Room's constructor, 355 is the schema version. The first hash is the identity hash, which
    // must equal the value written into room_master_table in createAllTables. The second is the
    // legacy identity hash that Room's open helper also accepts.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(355,
        "0b1fc7df6f774d743ff810b6eba06565", "a9e8fb0041ea18b86bbbc0a6b4e8e3c1") {
      // Runs on a fresh database. Every statement uses IF NOT EXISTS, so running it on a file that
      // already has some tables skips those and creates only the missing ones.
      public override fun createAllTables(connection: SQLiteConnection) {
        // ltk_id is the primary key; hero_image_height and hero_image_width are NOT NULL integers,
        // so every insert must supply them. All other columns are nullable TEXT.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ltks` (`ltk_id` TEXT NOT NULL, `hash` TEXT, `ltk_publisher_id` TEXT, `caption` TEXT, `title` TEXT, `hero_image` TEXT, `hero_image_height` INTEGER NOT NULL, `hero_image_width` INTEGER NOT NULL, `share_url` TEXT, `status` TEXT, `date_published` TEXT, `product_ids` TEXT, `video_media_id` TEXT, `cached_at` TEXT, PRIMARY KEY(`ltk_id`))")
        // rs_account_id is a required INTEGER while has_activated_chat is a nullable INTEGER. The
        // validation below encodes the same difference through the notNull flag.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `publishers` (`publisher_id` TEXT NOT NULL, `avatar_url` TEXT, `blog_name` TEXT, `blog_url` TEXT, `display_name` TEXT, `full_name` TEXT, `instagram_name` TEXT, `rs_account_id` INTEGER NOT NULL, `bio` TEXT, `bg_image_url` TEXT, `has_activated_chat` INTEGER, PRIMARY KEY(`publisher_id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `likes` (`id` TEXT NOT NULL, `like_type` TEXT, `date_liked` TEXT, `network` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `followers` (`follower_id` TEXT NOT NULL, `date_followed` TEXT, `follower_profile_id` TEXT, `user_id` TEXT, PRIMARY KEY(`follower_id`))")
        // One row per id; created_at is a required INTEGER, unlike the TEXT timestamps used in
        // most other tables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recently_viewed_publishers` (`id` TEXT NOT NULL, `created_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Keyed by the product text itself, so viewing the same product value again collides with
        // the existing row; how that conflict is resolved is up to the DAO's insert.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recently_viewed_products` (`product` TEXT NOT NULL, `created_at` INTEGER NOT NULL, PRIMARY KEY(`product`))")
        // The primary key is ltk_product_id, not wish_id. Two wishes with different wish_id values
        // but the same ltk_product_id therefore occupy one key, for example two rows with
        // ltk_product_id 'p1'. u_at, c_at and removed are required integers.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `wishes` (`wish_id` TEXT NOT NULL, `ltk_id` TEXT, `ltk_product_id` TEXT NOT NULL, `prod_dtls_id` TEXT, `retailer_id` TEXT, `price_percent_change` REAL, `currency` TEXT, `current_price` REAL, `previous_price` REAL, `created_at` TEXT, `updated_at` TEXT, `u_at` INTEGER NOT NULL, `c_at` INTEGER NOT NULL, `removed` INTEGER NOT NULL, PRIMARY KEY(`ltk_product_id`))")
        // A non-unique index on prod_dtls_id. It must stay identical to the Index entry in
        // onValidateSchema, or validation of wishes fails.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_wishes_prod_dtls_id` ON `wishes` (`prod_dtls_id`)")
        // Here created_at and updated_at are required TEXT, while c_at and u_at are nullable
        // integers; in wishes the integer pair is NOT NULL instead.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `wish_collection` (`wish_collection_id` TEXT NOT NULL, `name` TEXT, `display_name` TEXT, `wishes_count` INTEGER, `share_hash` TEXT, `shared_collection_id` TEXT, `shared_user_id` TEXT, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, `c_at` INTEGER, `u_at` INTEGER, PRIMARY KEY(`wish_collection_id`))")
        // Links collection_id to wish_id through its own key. No foreign keys are declared, so
        // SQLite does not check that either referenced row exists.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `wishes_collections` (`wishes_collections_id` TEXT NOT NULL, `collection_id` TEXT NOT NULL, `wish_id` TEXT NOT NULL, `created_at` TEXT NOT NULL, `c_at` INTEGER, PRIMARY KEY(`wishes_collections_id`))")
        // priority gets a column default, so inserts that omit it store that default. The same
        // default must appear as a string in the hashtags validation.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `hashtags` (`name` TEXT NOT NULL, `title` TEXT, `subtitle` TEXT, `start_date` TEXT, `end_date` TEXT, `url` TEXT, `included_locales` TEXT, `feature_flag` TEXT, `priority` INTEGER DEFAULT 9000, `should_hide_overlay` INTEGER, `should_use_dark_title` INTEGER, `last_clicked_date` INTEGER, PRIMARY KEY(`name`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recent_product` (`id` TEXT NOT NULL, `retailer_product_reference_id` TEXT, `profile_id` TEXT, `ltk_product_id` TEXT, `rstyle_link` TEXT, `date_created` TEXT, `c_at` INTEGER, `source` TEXT, PRIMARY KEY(`id`))")
        // This table and the two below share one shape (search_query key plus nullable c_at); only
        // the table names separate the three search histories.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recently_searched` (`search_query` TEXT NOT NULL, `c_at` INTEGER, PRIMARY KEY(`search_query`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recently_searched_ff` (`search_query` TEXT NOT NULL, `c_at` INTEGER, PRIMARY KEY(`search_query`))")
        // Column names mix snake_case and camelCase; the validation map must spell each one
        // exactly as written here.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `media_objects` (`id` TEXT NOT NULL, `branded_media_cdn_url` TEXT, `media_cdn_url` TEXT, `metadata_ids` TEXT, `state` TEXT, `thumbnail_ids` TEXT, `upload_authorization_ids` TEXT, `type` TEXT, `created_at` TEXT, `updated_at` TEXT, `mediaId` TEXT, `mimeType` TEXT, `width` INTEGER, `height` INTEGER, `durationMilliseconds` INTEGER, `resolution` TEXT, `hasAudioChannel` INTEGER, `propertyCreatedAt` TEXT, `propertyUpdatedAt` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `global_recently_searched` (`search_query` TEXT NOT NULL, `c_at` INTEGER, PRIMARY KEY(`search_query`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `global_recent_influencers` (`profile_id` TEXT NOT NULL, `c_at` INTEGER, PRIMARY KEY(`profile_id`))")
        // A single-column table, so a row only records that a profile_id is present.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `creator_followed` (`profile_id` TEXT NOT NULL, PRIMARY KEY(`profile_id`))")
        // Room's bookkeeping table, holding the identity hash it compares against the delegate's
        // hash when a file is opened.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE with a fixed primary key keeps a single row, so re-running this
        // overwrites the stored hash instead of adding a second row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0b1fc7df6f774d743ff810b6eba06565')")
      }

      // Drops the seventeen app tables but leaves room_master_table in place. Room calls this
      // before createAllTables when it rebuilds the schema destructively.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `ltks`")
        connection.execSQL("DROP TABLE IF EXISTS `publishers`")
        connection.execSQL("DROP TABLE IF EXISTS `likes`")
        connection.execSQL("DROP TABLE IF EXISTS `followers`")
        connection.execSQL("DROP TABLE IF EXISTS `recently_viewed_publishers`")
        connection.execSQL("DROP TABLE IF EXISTS `recently_viewed_products`")
        connection.execSQL("DROP TABLE IF EXISTS `wishes`")
        connection.execSQL("DROP TABLE IF EXISTS `wish_collection`")
        connection.execSQL("DROP TABLE IF EXISTS `wishes_collections`")
        connection.execSQL("DROP TABLE IF EXISTS `hashtags`")
        connection.execSQL("DROP TABLE IF EXISTS `recent_product`")
        connection.execSQL("DROP TABLE IF EXISTS `recently_searched`")
        connection.execSQL("DROP TABLE IF EXISTS `recently_searched_ff`")
        connection.execSQL("DROP TABLE IF EXISTS `media_objects`")
        connection.execSQL("DROP TABLE IF EXISTS `global_recently_searched`")
        connection.execSQL("DROP TABLE IF EXISTS `global_recent_influencers`")
        connection.execSQL("DROP TABLE IF EXISTS `creator_followed`")
      }

      // No extra work after table creation; seed data would go here.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts change tracking on the live connection for the tables listed in
      // createInvalidationTracker, so observers of DAO queries are notified of writes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Before any migration runs, removes the triggers Room installs to keep FTS tables in sync,
      // so migration steps do not fire them.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      // No work after migrations; validation still follows through onValidateSchema.
      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      // For each table it builds the expected TableInfo, reads the actual one from SQLite and
      // returns a failed result at the first mismatch. Tables after a mismatch are not checked, so
      // each failure reports only one table.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        // Each TableInfo.Column takes the name, declared type, notNull flag, primary-key position
        // (1 for the key column, 0 otherwise), default value and a source marker. Map keys must
        // equal the column names.
        val _columnsLtks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Position 1 marks ltk_id as the first and only primary-key column, matching PRIMARY
        // KEY(`ltk_id`) in createAllTables.
        _columnsLtks.put("ltk_id", TableInfo.Column("ltk_id", "TEXT", true, 1, null, 1))
        _columnsLtks.put("hash", TableInfo.Column("hash", "TEXT", false, 0, null, 1))
        _columnsLtks.put("ltk_publisher_id", TableInfo.Column("ltk_publisher_id", "TEXT", false, 0,
            null, 1))
        _columnsLtks.put("caption", TableInfo.Column("caption", "TEXT", false, 0, null, 1))
        _columnsLtks.put("title", TableInfo.Column("title", "TEXT", false, 0, null, 1))
        _columnsLtks.put("hero_image", TableInfo.Column("hero_image", "TEXT", false, 0, null, 1))
        // notNull true here mirrors the NOT NULL on hero_image_height; changing one without the
        // other makes validation fail.
        _columnsLtks.put("hero_image_height", TableInfo.Column("hero_image_height", "INTEGER", true,
            0, null, 1))
        _columnsLtks.put("hero_image_width", TableInfo.Column("hero_image_width", "INTEGER", true, 0,
            null, 1))
        _columnsLtks.put("share_url", TableInfo.Column("share_url", "TEXT", false, 0, null, 1))
        _columnsLtks.put("status", TableInfo.Column("status", "TEXT", false, 0, null, 1))
        _columnsLtks.put("date_published", TableInfo.Column("date_published", "TEXT", false, 0, null,
            1))
        _columnsLtks.put("product_ids", TableInfo.Column("product_ids", "TEXT", false, 0, null, 1))
        _columnsLtks.put("video_media_id", TableInfo.Column("video_media_id", "TEXT", false, 0, null,
            1))
        _columnsLtks.put("cached_at", TableInfo.Column("cached_at", "TEXT", false, 0, null, 1))
        // No foreign keys or indices are expected for ltks, so the empty sets must match what
        // SQLite reports.
        val _foreignKeysLtks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLtks: MutableSet<TableInfo.Index> = mutableSetOf()
        // The expected description combines the table name with its columns, foreign keys and
        // indices. Equality below compares these parts against the file.
        val _infoLtks: TableInfo = TableInfo("ltks", _columnsLtks, _foreignKeysLtks, _indicesLtks)
        // Reads the table's real layout from SQLite over the same connection.
        val _existingLtks: TableInfo? = read(connection, "ltks")
        // Any difference, for example a missing column or a changed notNull flag, fails the whole
        // validation.
        if (!_infoLtks.equals(_existingLtks)) {
          // trimMargin strips everything up to and including each leading '|', so the message
          // reads as the table and entity class, then "Expected:" with the expected TableInfo, a
          // blank line, and "Found:" with what was read.
          return ValidationResult(false, """
              |ltks(com.cyrorio.liketoknowit.discover.model.Ltk).
              | Expected:
              |""".trimMargin() + _infoLtks + """
              |
              | Found:
              |""".trimMargin() + _existingLtks)
        }
        // The publishers check follows the same build, read, compare and return steps as ltks.
        val _columnsPublishers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPublishers.put("publisher_id", TableInfo.Column("publisher_id", "TEXT", true, 1,
            null, 1))
        _columnsPublishers.put("avatar_url", TableInfo.Column("avatar_url", "TEXT", false, 0, null,
            1))
        _columnsPublishers.put("blog_name", TableInfo.Column("blog_name", "TEXT", false, 0, null, 1))
        _columnsPublishers.put("blog_url", TableInfo.Column("blog_url", "TEXT", false, 0, null, 1))
        _columnsPublishers.put("display_name", TableInfo.Column("display_name", "TEXT", false, 0,
            null, 1))
        _columnsPublishers.put("full_name", TableInfo.Column("full_name", "TEXT", false, 0, null, 1))
        _columnsPublishers.put("instagram_name", TableInfo.Column("instagram_name", "TEXT", false, 0,
            null, 1))
        // rs_account_id is the one required integer in publishers; its notNull true must match NOT
        // NULL in the CREATE statement.
        _columnsPublishers.put("rs_account_id", TableInfo.Column("rs_account_id", "INTEGER", true, 0,
            null, 1))
        _columnsPublishers.put("bio", TableInfo.Column("bio", "TEXT", false, 0, null, 1))
        _columnsPublishers.put("bg_image_url", TableInfo.Column("bg_image_url", "TEXT", false, 0,
            null, 1))
        // has_activated_chat is INTEGER but nullable, so its notNull flag is false.
        _columnsPublishers.put("has_activated_chat", TableInfo.Column("has_activated_chat",
            "INTEGER", false, 0, null, 1))
        val _foreignKeysPublishers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPublishers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPublishers: TableInfo = TableInfo("publishers", _columnsPublishers,
            _foreignKeysPublishers, _indicesPublishers)
        val _existingPublishers: TableInfo? = read(connection, "publishers")
        if (!_infoPublishers.equals(_existingPublishers)) {
          return ValidationResult(false, """
              |publishers(com.cyrorio.liketoknowit.publishers.model.ProfileLegacy).
              | Expected:
              |""".trimMargin() + _infoPublishers + """
              |
              | Found:
              |""".trimMargin() + _existingPublishers)
        }
        // likes: only id is required; the three other TEXT columns may be null.
        val _columnsLikes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLikes.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsLikes.put("like_type", TableInfo.Column("like_type", "TEXT", false, 0, null, 1))
        _columnsLikes.put("date_liked", TableInfo.Column("date_liked", "TEXT", false, 0, null, 1))
        _columnsLikes.put("network", TableInfo.Column("network", "TEXT", false, 0, null, 1))
        val _foreignKeysLikes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLikes: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLikes: TableInfo = TableInfo("likes", _columnsLikes, _foreignKeysLikes, _indicesLikes)
        val _existingLikes: TableInfo? = read(connection, "likes")
        if (!_infoLikes.equals(_existingLikes)) {
          return ValidationResult(false, """
              |likes(com.cyrorio.liketoknowit.likes.model.Like).
              | Expected:
              |""".trimMargin() + _infoLikes + """
              |
              | Found:
              |""".trimMargin() + _existingLikes)
        }
        // followers uses follower_id as its key; follower_profile_id and user_id are ordinary
        // nullable columns.
        val _columnsFollowers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFollowers.put("follower_id", TableInfo.Column("follower_id", "TEXT", true, 1, null,
            1))
        _columnsFollowers.put("date_followed", TableInfo.Column("date_followed", "TEXT", false, 0,
            null, 1))
        _columnsFollowers.put("follower_profile_id", TableInfo.Column("follower_profile_id", "TEXT",
            false, 0, null, 1))
        _columnsFollowers.put("user_id", TableInfo.Column("user_id", "TEXT", false, 0, null, 1))
        val _foreignKeysFollowers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFollowers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFollowers: TableInfo = TableInfo("followers", _columnsFollowers, _foreignKeysFollowers,
            _indicesFollowers)
        val _existingFollowers: TableInfo? = read(connection, "followers")
        if (!_infoFollowers.equals(_existingFollowers)) {
          return ValidationResult(false, """
              |followers(com.cyrorio.liketoknowit.publishers.followers.model.Follower).
              | Expected:
              |""".trimMargin() + _infoFollowers + """
              |
              | Found:
              |""".trimMargin() + _existingFollowers)
        }
        // Both columns of recently_viewed_publishers are required, so both carry notNull true.
        val _columnsRecentlyViewedPublishers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRecentlyViewedPublishers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsRecentlyViewedPublishers.put("created_at", TableInfo.Column("created_at", "INTEGER",
            true, 0, null, 1))
        val _foreignKeysRecentlyViewedPublishers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRecentlyViewedPublishers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRecentlyViewedPublishers: TableInfo = TableInfo("recently_viewed_publishers",
            _columnsRecentlyViewedPublishers, _foreignKeysRecentlyViewedPublishers,
            _indicesRecentlyViewedPublishers)
        val _existingRecentlyViewedPublishers: TableInfo? = read(connection,
            "recently_viewed_publishers")
        if (!_infoRecentlyViewedPublishers.equals(_existingRecentlyViewedPublishers)) {
          return ValidationResult(false, """
              |recently_viewed_publishers(com.cyrorio.liketoknowit.publishers.RecentlyViewedPublisher).
              | Expected:
              |""".trimMargin() + _infoRecentlyViewedPublishers + """
              |
              | Found:
              |""".trimMargin() + _existingRecentlyViewedPublishers)
        }
        // The key column is named product rather than id, and created_at is required as in the
        // publishers table above.
        val _columnsRecentlyViewedProducts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRecentlyViewedProducts.put("product", TableInfo.Column("product", "TEXT", true, 1,
            null, 1))
        _columnsRecentlyViewedProducts.put("created_at", TableInfo.Column("created_at", "INTEGER",
            true, 0, null, 1))
        val _foreignKeysRecentlyViewedProducts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRecentlyViewedProducts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRecentlyViewedProducts: TableInfo = TableInfo("recently_viewed_products",
            _columnsRecentlyViewedProducts, _foreignKeysRecentlyViewedProducts,
            _indicesRecentlyViewedProducts)
        val _existingRecentlyViewedProducts: TableInfo? = read(connection,
            "recently_viewed_products")
        if (!_infoRecentlyViewedProducts.equals(_existingRecentlyViewedProducts)) {
          return ValidationResult(false, """
              |recently_viewed_products(com.cyrorio.liketoknowit.search.searchproducts.RecentlyViewedProduct).
              | Expected:
              |""".trimMargin() + _infoRecentlyViewedProducts + """
              |
              | Found:
              |""".trimMargin() + _existingRecentlyViewedProducts)
        }
        // The wishes check also expects one index, the only table here with a non-empty index set.
        val _columnsWishes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // wish_id is notNull but has primary-key position 0, since the key of wishes is
        // ltk_product_id.
        _columnsWishes.put("wish_id", TableInfo.Column("wish_id", "TEXT", true, 0, null, 1))
        _columnsWishes.put("ltk_id", TableInfo.Column("ltk_id", "TEXT", false, 0, null, 1))
        // Position 1 makes ltk_product_id the sole primary-key column, matching PRIMARY
        // KEY(`ltk_product_id`).
        _columnsWishes.put("ltk_product_id", TableInfo.Column("ltk_product_id", "TEXT", true, 1,
            null, 1))
        _columnsWishes.put("prod_dtls_id", TableInfo.Column("prod_dtls_id", "TEXT", false, 0, null,
            1))
        _columnsWishes.put("retailer_id", TableInfo.Column("retailer_id", "TEXT", false, 0, null, 1))
        _columnsWishes.put("price_percent_change", TableInfo.Column("price_percent_change", "REAL",
            false, 0, null, 1))
        _columnsWishes.put("currency", TableInfo.Column("currency", "TEXT", false, 0, null, 1))
        _columnsWishes.put("current_price", TableInfo.Column("current_price", "REAL", false, 0, null,
            1))
        _columnsWishes.put("previous_price", TableInfo.Column("previous_price", "REAL", false, 0,
            null, 1))
        _columnsWishes.put("created_at", TableInfo.Column("created_at", "TEXT", false, 0, null, 1))
        _columnsWishes.put("updated_at", TableInfo.Column("updated_at", "TEXT", false, 0, null, 1))
        // u_at, c_at and removed are all expected NOT NULL, as declared in the wishes CREATE
        // statement.
        _columnsWishes.put("u_at", TableInfo.Column("u_at", "INTEGER", true, 0, null, 1))
        _columnsWishes.put("c_at", TableInfo.Column("c_at", "INTEGER", true, 0, null, 1))
        _columnsWishes.put("removed", TableInfo.Column("removed", "INTEGER", true, 0, null, 1))
        val _foreignKeysWishes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWishes: MutableSet<TableInfo.Index> = mutableSetOf()
        // The index is expected by name, as non-unique, over prod_dtls_id in ascending order;
        // renaming it in CREATE INDEX alone would fail validation.
        _indicesWishes.add(TableInfo.Index("index_wishes_prod_dtls_id", false,
            listOf("prod_dtls_id"), listOf("ASC")))
        val _infoWishes: TableInfo = TableInfo("wishes", _columnsWishes, _foreignKeysWishes,
            _indicesWishes)
        val _existingWishes: TableInfo? = read(connection, "wishes")
        if (!_infoWishes.equals(_existingWishes)) {
          return ValidationResult(false, """
              |wishes(com.cyrorio.liketoknowit.wishcollection.model.Wish).
              | Expected:
              |""".trimMargin() + _infoWishes + """
              |
              | Found:
              |""".trimMargin() + _existingWishes)
        }
        // wish_collection: the key is wish_collection_id, and only the two TEXT timestamps besides
        // the key are required.
        val _columnsWishCollection: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsWishCollection.put("wish_collection_id", TableInfo.Column("wish_collection_id",
            "TEXT", true, 1, null, 1))
        _columnsWishCollection.put("name", TableInfo.Column("name", "TEXT", false, 0, null, 1))
        _columnsWishCollection.put("display_name", TableInfo.Column("display_name", "TEXT", false, 0,
            null, 1))
        _columnsWishCollection.put("wishes_count", TableInfo.Column("wishes_count", "INTEGER", false,
            0, null, 1))
        _columnsWishCollection.put("share_hash", TableInfo.Column("share_hash", "TEXT", false, 0,
            null, 1))
        _columnsWishCollection.put("shared_collection_id", TableInfo.Column("shared_collection_id",
            "TEXT", false, 0, null, 1))
        _columnsWishCollection.put("shared_user_id", TableInfo.Column("shared_user_id", "TEXT", false,
            0, null, 1))
        // created_at and updated_at are required here but nullable in wishes, so the two tables
        // cannot share column definitions.
        _columnsWishCollection.put("created_at", TableInfo.Column("created_at", "TEXT", true, 0,
            null, 1))
        _columnsWishCollection.put("updated_at", TableInfo.Column("updated_at", "TEXT", true, 0, null,
            1))
        _columnsWishCollection.put("c_at", TableInfo.Column("c_at", "INTEGER", false, 0, null, 1))
        _columnsWishCollection.put("u_at", TableInfo.Column("u_at", "INTEGER", false, 0, null, 1))
        val _foreignKeysWishCollection: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWishCollection: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWishCollection: TableInfo = TableInfo("wish_collection", _columnsWishCollection,
            _foreignKeysWishCollection, _indicesWishCollection)
        val _existingWishCollection: TableInfo? = read(connection, "wish_collection")
        if (!_infoWishCollection.equals(_existingWishCollection)) {
          return ValidationResult(false, """
              |wish_collection(com.cyrorio.liketoknowit.wishcollection.model.WishCollection).
              | Expected:
              |""".trimMargin() + _infoWishCollection + """
              |
              | Found:
              |""".trimMargin() + _existingWishCollection)
        }
        // Four of the five columns in wishes_collections are required; only c_at may be null.
        val _columnsWishesCollections: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsWishesCollections.put("wishes_collections_id",
            TableInfo.Column("wishes_collections_id", "TEXT", true, 1, null, 1))
        _columnsWishesCollections.put("collection_id", TableInfo.Column("collection_id", "TEXT", true,
            0, null, 1))
        _columnsWishesCollections.put("wish_id", TableInfo.Column("wish_id", "TEXT", true, 0, null,
            1))
        _columnsWishesCollections.put("created_at", TableInfo.Column("created_at", "TEXT", true, 0,
            null, 1))
        _columnsWishesCollections.put("c_at", TableInfo.Column("c_at", "INTEGER", false, 0, null, 1))
        val _foreignKeysWishesCollections: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWishesCollections: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWishesCollections: TableInfo = TableInfo("wishes_collections",
            _columnsWishesCollections, _foreignKeysWishesCollections, _indicesWishesCollections)
        val _existingWishesCollections: TableInfo? = read(connection, "wishes_collections")
        if (!_infoWishesCollections.equals(_existingWishesCollections)) {
          return ValidationResult(false, """
              |wishes_collections(com.cyrorio.liketoknowit.wishcollection.model.WishesCollections).
              | Expected:
              |""".trimMargin() + _infoWishesCollections + """
              |
              | Found:
              |""".trimMargin() + _existingWishesCollections)
        }
        // The hashtags check also covers a column default, which most other tables do not have.
        val _columnsHashtags: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsHashtags.put("name", TableInfo.Column("name", "TEXT", true, 1, null, 1))
        _columnsHashtags.put("title", TableInfo.Column("title", "TEXT", false, 0, null, 1))
        _columnsHashtags.put("subtitle", TableInfo.Column("subtitle", "TEXT", false, 0, null, 1))
        _columnsHashtags.put("start_date", TableInfo.Column("start_date", "TEXT", false, 0, null, 1))
        _columnsHashtags.put("end_date", TableInfo.Column("end_date", "TEXT", false, 0, null, 1))
        _columnsHashtags.put("url", TableInfo.Column("url", "TEXT", false, 0, null, 1))
        _columnsHashtags.put("included_locales", TableInfo.Column("included_locales", "TEXT", false,
            0, null, 1))
        _columnsHashtags.put("feature_flag", TableInfo.Column("feature_flag", "TEXT", false, 0, null,
            1))
        // The default is given as the string "9000", the form SQLite reports for DEFAULT 9000 in
        // the CREATE statement.
        _columnsHashtags.put("priority", TableInfo.Column("priority", "INTEGER", false, 0, "9000", 1))
        _columnsHashtags.put("should_hide_overlay", TableInfo.Column("should_hide_overlay", "INTEGER",
            false, 0, null, 1))
        _columnsHashtags.put("should_use_dark_title", TableInfo.Column("should_use_dark_title",
            "INTEGER", false, 0, null, 1))
        _columnsHashtags.put("last_clicked_date", TableInfo.Column("last_clicked_date", "INTEGER",
            false, 0, null, 1))
        val _foreignKeysHashtags: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesHashtags: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoHashtags: TableInfo = TableInfo("hashtags", _columnsHashtags, _foreignKeysHashtags,
            _indicesHashtags)
        val _existingHashtags: TableInfo? = read(connection, "hashtags")
        if (!_infoHashtags.equals(_existingHashtags)) {
          return ValidationResult(false, """
              |hashtags(com.cyrorio.liketoknowit.hashtags.model.Hashtag).
              | Expected:
              |""".trimMargin() + _infoHashtags + """
              |
              | Found:
              |""".trimMargin() + _existingHashtags)
        }
        // recent_product: only id is required and serves as the key; every other column is
        // nullable.
        val _columnsRecentProduct: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRecentProduct.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsRecentProduct.put("retailer_product_reference_id",
            TableInfo.Column("retailer_product_reference_id", "TEXT", false, 0, null, 1))
        _columnsRecentProduct.put("profile_id", TableInfo.Column("profile_id", "TEXT", false, 0, null,
            1))
        _columnsRecentProduct.put("ltk_product_id", TableInfo.Column("ltk_product_id", "TEXT", false,
            0, null, 1))
        _columnsRecentProduct.put("rstyle_link", TableInfo.Column("rstyle_link", "TEXT", false, 0,
            null, 1))
        _columnsRecentProduct.put("date_created", TableInfo.Column("date_created", "TEXT", false, 0,
            null, 1))
        _columnsRecentProduct.put("c_at", TableInfo.Column("c_at", "INTEGER", false, 0, null, 1))
        _columnsRecentProduct.put("source", TableInfo.Column("source", "TEXT", false, 0, null, 1))
        val _foreignKeysRecentProduct: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRecentProduct: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRecentProduct: TableInfo = TableInfo("recent_product", _columnsRecentProduct,
            _foreignKeysRecentProduct, _indicesRecentProduct)
        val _existingRecentProduct: TableInfo? = read(connection, "recent_product")
        if (!_infoRecentProduct.equals(_existingRecentProduct)) {
          return ValidationResult(false, """
              |recent_product(com.cyrorio.liketoknowit.recentlyshoppedcarousel.model.RecentlyShoppedProductEntity).
              | Expected:
              |""".trimMargin() + _infoRecentProduct + """
              |
              | Found:
              |""".trimMargin() + _existingRecentProduct)
        }
        // recently_searched and recently_searched_ff below expect the same two columns. A mismatch
        // names whichever table failed first.
        val _columnsRecentlySearched: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRecentlySearched.put("search_query", TableInfo.Column("search_query", "TEXT", true, 1,
            null, 1))
        _columnsRecentlySearched.put("c_at", TableInfo.Column("c_at", "INTEGER", false, 0, null, 1))
        val _foreignKeysRecentlySearched: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRecentlySearched: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRecentlySearched: TableInfo = TableInfo("recently_searched",
            _columnsRecentlySearched, _foreignKeysRecentlySearched, _indicesRecentlySearched)
        val _existingRecentlySearched: TableInfo? = read(connection, "recently_searched")
        if (!_infoRecentlySearched.equals(_existingRecentlySearched)) {
          return ValidationResult(false, """
              |recently_searched(com.cyrorio.liketoknowit.publisher_flow.model.RecentlySearchedPublisherProducts).
              | Expected:
              |""".trimMargin() + _infoRecentlySearched + """
              |
              | Found:
              |""".trimMargin() + _existingRecentlySearched)
        }
        // Same layout as recently_searched, with the ff-suffixed table name.
        val _columnsRecentlySearchedFf: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRecentlySearchedFf.put("search_query", TableInfo.Column("search_query", "TEXT", true,
            1, null, 1))
        _columnsRecentlySearchedFf.put("c_at", TableInfo.Column("c_at", "INTEGER", false, 0, null, 1))
        val _foreignKeysRecentlySearchedFf: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRecentlySearchedFf: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRecentlySearchedFf: TableInfo = TableInfo("recently_searched_ff",
            _columnsRecentlySearchedFf, _foreignKeysRecentlySearchedFf, _indicesRecentlySearchedFf)
        val _existingRecentlySearchedFf: TableInfo? = read(connection, "recently_searched_ff")
        if (!_infoRecentlySearchedFf.equals(_existingRecentlySearchedFf)) {
          return ValidationResult(false, """
              |recently_searched_ff(com.cyrorio.liketoknowit.publisher_flow.model.RecentlySearchedFoldersAndFavorites).
              | Expected:
              |""".trimMargin() + _infoRecentlySearchedFf + """
              |
              | Found:
              |""".trimMargin() + _existingRecentlySearchedFf)
        }
        // media_objects has the widest layout, with nineteen columns. Only id is required, so
        // every other column may be absent on a row.
        val _columnsMediaObjects: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMediaObjects.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsMediaObjects.put("branded_media_cdn_url", TableInfo.Column("branded_media_cdn_url",
            "TEXT", false, 0, null, 1))
        _columnsMediaObjects.put("media_cdn_url", TableInfo.Column("media_cdn_url", "TEXT", false, 0,
            null, 1))
        _columnsMediaObjects.put("metadata_ids", TableInfo.Column("metadata_ids", "TEXT", false, 0,
            null, 1))
        _columnsMediaObjects.put("state", TableInfo.Column("state", "TEXT", false, 0, null, 1))
        _columnsMediaObjects.put("thumbnail_ids", TableInfo.Column("thumbnail_ids", "TEXT", false, 0,
            null, 1))
        _columnsMediaObjects.put("upload_authorization_ids",
            TableInfo.Column("upload_authorization_ids", "TEXT", false, 0, null, 1))
        _columnsMediaObjects.put("type", TableInfo.Column("type", "TEXT", false, 0, null, 1))
        _columnsMediaObjects.put("created_at", TableInfo.Column("created_at", "TEXT", false, 0, null,
            1))
        _columnsMediaObjects.put("updated_at", TableInfo.Column("updated_at", "TEXT", false, 0, null,
            1))
        // The camelCase names from mediaId onward must match the CREATE statement exactly, letter
        // case included.
        _columnsMediaObjects.put("mediaId", TableInfo.Column("mediaId", "TEXT", false, 0, null, 1))
        _columnsMediaObjects.put("mimeType", TableInfo.Column("mimeType", "TEXT", false, 0, null, 1))
        _columnsMediaObjects.put("width", TableInfo.Column("width", "INTEGER", false, 0, null, 1))
        _columnsMediaObjects.put("height", TableInfo.Column("height", "INTEGER", false, 0, null, 1))
        _columnsMediaObjects.put("durationMilliseconds",
            TableInfo.Column("durationMilliseconds", "INTEGER", false, 0, null, 1))
        _columnsMediaObjects.put("resolution", TableInfo.Column("resolution", "TEXT", false, 0, null,
            1))
        _columnsMediaObjects.put("hasAudioChannel", TableInfo.Column("hasAudioChannel", "INTEGER",
            false, 0, null, 1))
        _columnsMediaObjects.put("propertyCreatedAt", TableInfo.Column("propertyCreatedAt", "TEXT",
            false, 0, null, 1))
        _columnsMediaObjects.put("propertyUpdatedAt", TableInfo.Column("propertyUpdatedAt", "TEXT",
            false, 0, null, 1))
        val _foreignKeysMediaObjects: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMediaObjects: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMediaObjects: TableInfo = TableInfo("media_objects", _columnsMediaObjects,
            _foreignKeysMediaObjects, _indicesMediaObjects)
        val _existingMediaObjects: TableInfo? = read(connection, "media_objects")
        if (!_infoMediaObjects.equals(_existingMediaObjects)) {
          return ValidationResult(false, """
              |media_objects(com.cyrorio.liketoknowit.discover.model.MediaObject).
              | Expected:
              |""".trimMargin() + _infoMediaObjects + """
              |
              | Found:
              |""".trimMargin() + _existingMediaObjects)
        }
        // global_recently_searched repeats the search-history shape of the two tables above.
        val _columnsGlobalRecentlySearched: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGlobalRecentlySearched.put("search_query", TableInfo.Column("search_query", "TEXT",
            true, 1, null, 1))
        _columnsGlobalRecentlySearched.put("c_at", TableInfo.Column("c_at", "INTEGER", false, 0,
            null, 1))
        val _foreignKeysGlobalRecentlySearched: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGlobalRecentlySearched: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGlobalRecentlySearched: TableInfo = TableInfo("global_recently_searched",
            _columnsGlobalRecentlySearched, _foreignKeysGlobalRecentlySearched,
            _indicesGlobalRecentlySearched)
        val _existingGlobalRecentlySearched: TableInfo? = read(connection,
            "global_recently_searched")
        if (!_infoGlobalRecentlySearched.equals(_existingGlobalRecentlySearched)) {
          return ValidationResult(false, """
              |global_recently_searched(com.cyrorio.liketoknowit.search.globalsearch.model.GlobalRecentlySearched).
              | Expected:
              |""".trimMargin() + _infoGlobalRecentlySearched + """
              |
              | Found:
              |""".trimMargin() + _existingGlobalRecentlySearched)
        }
        // global_recent_influencers is keyed by profile_id with a nullable c_at.
        val _columnsGlobalRecentInfluencers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGlobalRecentInfluencers.put("profile_id", TableInfo.Column("profile_id", "TEXT", true,
            1, null, 1))
        _columnsGlobalRecentInfluencers.put("c_at", TableInfo.Column("c_at", "INTEGER", false, 0,
            null, 1))
        val _foreignKeysGlobalRecentInfluencers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGlobalRecentInfluencers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGlobalRecentInfluencers: TableInfo = TableInfo("global_recent_influencers",
            _columnsGlobalRecentInfluencers, _foreignKeysGlobalRecentInfluencers,
            _indicesGlobalRecentInfluencers)
        val _existingGlobalRecentInfluencers: TableInfo? = read(connection,
            "global_recent_influencers")
        if (!_infoGlobalRecentInfluencers.equals(_existingGlobalRecentInfluencers)) {
          return ValidationResult(false, """
              |global_recent_influencers(com.cyrorio.liketoknowit.search.globalsearch.model.GlobalRecentInfluencer).
              | Expected:
              |""".trimMargin() + _infoGlobalRecentInfluencers + """
              |
              | Found:
              |""".trimMargin() + _existingGlobalRecentInfluencers)
        }
        // creator_followed expects its single key column only.
        val _columnsCreatorFollowed: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCreatorFollowed.put("profile_id", TableInfo.Column("profile_id", "TEXT", true, 1,
            null, 1))
        val _foreignKeysCreatorFollowed: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCreatorFollowed: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCreatorFollowed: TableInfo = TableInfo("creator_followed", _columnsCreatorFollowed,
            _foreignKeysCreatorFollowed, _indicesCreatorFollowed)
        val _existingCreatorFollowed: TableInfo? = read(connection, "creator_followed")
        if (!_infoCreatorFollowed.equals(_existingCreatorFollowed)) {
          return ValidationResult(false, """
              |creator_followed(com.cyrorio.liketoknowit.matchmaking.CreatorFollowed).
              | Expected:
              |""".trimMargin() + _infoCreatorFollowed + """
              |
              | Found:
              |""".trimMargin() + _existingCreatorFollowed)
        }
        // Reached only when all seventeen tables matched; a null message signals success.
        return ValidationResult(true, null)
      }
    }
    // Returns the same delegate Room uses for create, migrate, validate and open.
    return _openDelegate
  }

  /**
   * Builds the tracker that maps writes on the listed tables to query invalidation. Empty maps
   * mean no FTS shadow tables and no views here.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Lists the same seventeen tables as createAllTables; a table left off this list would not
    // notify observers of its changes.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "ltks", "publishers", "likes",
        "followers", "recently_viewed_publishers", "recently_viewed_products", "wishes",
        "wish_collection", "wishes_collections", "hashtags", "recent_product", "recently_searched",
        "recently_searched_ff", "media_objects", "global_recently_searched",
        "global_recent_influencers", "creator_followed")
  }

  /**
   * Deletes all rows from every listed table while keeping the schema and room_master_table.
   */
  public override fun clearAllTables() {
    // Passes false for foreign keys, consistent with every foreign-key set being empty in
    // onValidateSchema.
    super.performClear(false, "ltks", "publishers", "likes", "followers",
        "recently_viewed_publishers", "recently_viewed_products", "wishes", "wish_collection",
        "wishes_collections", "hashtags", "recent_product", "recently_searched",
        "recently_searched_ff", "media_objects", "global_recently_searched",
        "global_recent_influencers", "creator_followed")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation asks for, so Room can
   * check those converters are available.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Each entry asks the implementation's companion for its converter list; an empty list means
    // that DAO needs none.
    _typeConvertersMap.put(LtksDao::class, LtksDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MediaObjectsDao::class, MediaObjectsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PublishersDao::class, PublishersDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RecentlyShoppedCarouselItemsDao::class,
        RecentlyShoppedCarouselItemsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LikesDao::class, LikesDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FollowersDao::class, FollowersDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RecentlyViewedPublisherDao::class,
        RecentlyViewedPublisherDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RecentlyViewedProductsDao::class,
        RecentlyViewedProductsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WishListDao::class, WishListDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WishCollectionDao::class, WishCollectionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WishesCollectionsDao::class,
        WishesCollectionsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RecentlySearchedPublisherProductsDao::class,
        RecentlySearchedPublisherProductsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RecentlySearchedFoldersAndFavoritesDao::class,
        RecentlySearchedFoldersAndFavoritesDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(GlobalRecentlySearchedDao::class,
        GlobalRecentlySearchedDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(GlobalRecentInfluencersDao::class,
        GlobalRecentInfluencersDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CreatorFollowedDao::class,
        CreatorFollowedDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so no auto-migration spec classes are required.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Contributes no auto migrations, so this class adds no step to the upgrade path between schema
   * versions.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> = listOf()
}
