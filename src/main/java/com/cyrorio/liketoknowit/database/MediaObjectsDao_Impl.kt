/*
 * Stores and reads MediaObject rows in the media_objects SQLite table through a RoomDatabase,
 * implementing MediaObjectsDao. Writes go through two adapters built once in init. One is an
 * INSERT OR REPLACE adapter that flattens each entity, including its nested TypeProperties, into
 * nineteen bound columns; the other deletes by id. The adapters and the raw DELETE statements all
 * run through performBlocking. Reads return LiveData from the database's invalidation tracker, so
 * each query runs again whenever media_objects changes and rebuilds entities column by column.
 * List fields pass through Converters in both directions, and the read path must mirror the write
 * path's column set and null handling.
 */
package com.cyrorio.liketoknowit.database

import androidx.lifecycle.LiveData
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.cyrorio.liketoknowit.discover.Converters
import com.cyrorio.liketoknowit.discover.model.MediaObject
import kotlin.reflect.KClass
import models.TypeProperties

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
class MediaObjectsDao_Impl(
  __db: RoomDatabase,
) : MediaObjectsDao {
  /**
   * Database handle shared by every method: each write borrows a connection from it, and each read
   * registers with its invalidation tracker.
   */
  private val __db: RoomDatabase

  /**
   * Created once in init and reused by insert and insertAll; its SQL replaces any existing row
   * with the same id instead of failing on the conflict.
   */
  private val __insertAdapterOfMediaObject: EntityInsertAdapter<MediaObject>
  /**
   * Deletes by primary key only, so every other field of the passed entity is ignored and a stale
   * copy still removes the current row.
   */
  private val __deleteAdapterOfMediaObject: EntityDeleteOrUpdateAdapter<MediaObject>
  init {
    this.__db = __db
    // The nineteen column names and the nineteen placeholders must stay in the same order as the
    // 1-based indexes in bind below. Adding a column means updating the name list, the VALUES
    // count and bind together.
    this.__insertAdapterOfMediaObject = object : EntityInsertAdapter<MediaObject>() {
      // OR REPLACE means a second insert with an existing id removes the old row and writes the
      // new one, so all nineteen columns take the new entity's values, nulls included.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `media_objects` (`id`,`branded_media_cdn_url`,`media_cdn_url`,`metadata_ids`,`state`,`thumbnail_ids`,`upload_authorization_ids`,`type`,`created_at`,`updated_at`,`mediaId`,`mimeType`,`width`,`height`,`durationMilliseconds`,`resolution`,`hasAudioChannel`,`propertyCreatedAt`,`propertyUpdatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MediaObject) {
        // id is bound without a null check because the entity declares it non-null; it is the
        // value the delete adapter and both id queries match on.
        statement.bindText(1, entity.id)
        val _tmpBrandedMediaCdnUrl: String? = entity.brandedMediaCdnUrl
        if (_tmpBrandedMediaCdnUrl == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpBrandedMediaCdnUrl)
        }
        val _tmpMediaCdnUrl: String? = entity.mediaCdnUrl
        if (_tmpMediaCdnUrl == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpMediaCdnUrl)
        }
        // The three id lists are each stored as one text column via Converters.fromList. The read
        // path hands that same text back to Converters.fromStringToList, so the two functions must
        // agree on the format.
        val _tmp: String? = Converters.fromList(entity.metadataIds)
        if (_tmp == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmp)
        }
        val _tmpState: String? = entity.state
        if (_tmpState == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpState)
        }
        val _tmp_1: String? = Converters.fromList(entity.thumbnailIds)
        if (_tmp_1 == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmp_1)
        }
        val _tmp_2: String? = Converters.fromList(entity.uploadAuthorizationIds)
        if (_tmp_2 == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmp_2)
        }
        val _tmpMediaType: String? = entity.type
        if (_tmpMediaType == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpMediaType)
        }
        val _tmpCreatedAt: String? = entity.createdAt
        if (_tmpCreatedAt == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpCreatedAt)
        }
        val _tmpUpdatedAt: String? = entity.updatedAt
        if (_tmpUpdatedAt == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpUpdatedAt)
        }
        // Embedded properties are spread over their own columns
        val _tmpMetadata: TypeProperties? = entity.typeProperties
        // A non-null TypeProperties binds its nine fields into columns 11 to 19, and a null one
        // writes nine NULLs. The read path turns nine NULL columns back into a null
        // TypeProperties, so an object whose nine fields are all null is read back as null rather
        // than as an empty TypeProperties.
        if (_tmpMetadata != null) {
          val _tmpMediaId: String? = _tmpMetadata.mediaId
          if (_tmpMediaId == null) {
            statement.bindNull(11)
          } else {
            statement.bindText(11, _tmpMediaId)
          }
          val _tmpMimeType: String? = _tmpMetadata.mimeType
          if (_tmpMimeType == null) {
            statement.bindNull(12)
          } else {
            statement.bindText(12, _tmpMimeType)
          }
          val _tmpWidth: Int? = _tmpMetadata.width
          if (_tmpWidth == null) {
            statement.bindNull(13)
          } else {
            statement.bindLong(13, _tmpWidth.toLong())
          }
          val _tmpHeight: Int? = _tmpMetadata.height
          if (_tmpHeight == null) {
            statement.bindNull(14)
          } else {
            statement.bindLong(14, _tmpHeight.toLong())
          }
          val _tmpDurationMilliseconds: Long? = _tmpMetadata.durationMilliseconds
          if (_tmpDurationMilliseconds == null) {
            statement.bindNull(15)
          } else {
            statement.bindLong(15, _tmpDurationMilliseconds)
          }
          val _tmpResolution: String? = _tmpMetadata.resolution
          if (_tmpResolution == null) {
            statement.bindNull(16)
          } else {
            statement.bindText(16, _tmpResolution)
          }
          // Booleans are stored as integers: true becomes 1, false becomes 0 and null stays NULL.
          // The read path maps any non-zero value back to true.
          val _tmp_3: Int? = _tmpMetadata.hasAudioChannel?.let { if (it) 1 else 0 }
          if (_tmp_3 == null) {
            statement.bindNull(17)
          } else {
            statement.bindLong(17, _tmp_3.toLong())
          }
          val _tmpCreatedAt_1: String? = _tmpMetadata.propertyCreatedAt
          if (_tmpCreatedAt_1 == null) {
            statement.bindNull(18)
          } else {
            statement.bindText(18, _tmpCreatedAt_1)
          }
          val _tmpUpdatedAt_1: String? = _tmpMetadata.propertyUpdatedAt
          if (_tmpUpdatedAt_1 == null) {
            statement.bindNull(19)
          } else {
            statement.bindText(19, _tmpUpdatedAt_1)
          }
        } else {
          // Every placeholder must be bound even when there is no embedded object, so columns 11
          // to 19 are set to NULL explicitly.
          statement.bindNull(11)
          statement.bindNull(12)
          statement.bindNull(13)
          statement.bindNull(14)
          statement.bindNull(15)
          statement.bindNull(16)
          statement.bindNull(17)
          statement.bindNull(18)
          statement.bindNull(19)
        }
      }
    }
    // Reused by clearMediaObjects; it binds only the id into the single placeholder of the DELETE.
    this.__deleteAdapterOfMediaObject = object : EntityDeleteOrUpdateAdapter<MediaObject>() {
      protected override fun createQuery(): String = "DELETE FROM `media_objects` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: MediaObject) {
        statement.bindText(1, entity.id)
      }
    }
  }

  /**
   * Inserts the whole list in one call, one row per entity. A later entity with the same id as an
   * earlier one replaces it, so the last occurrence wins.
   */
  public override fun insertAll(mediaObjects: List<MediaObject>) {
    // The false and true flags ask performBlocking for a writable connection and a transaction, so
    // a failure part way through the list rolls back the rows already inserted.
    performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfMediaObject.insert(_connection, mediaObjects)
    }
  }

  /**
   * Uses the same adapter and replace-on-conflict behavior as insertAll, for a single entity.
   */
  public override fun insert(mediaObject: MediaObject) {
    performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfMediaObject.insert(_connection, mediaObject)
    }
  }

  /**
   * Runs the keyed DELETE once per entity in the list. Ids with no matching row delete nothing,
   * and an empty list runs no statement.
   */
  public override fun clearMediaObjects(mediaObjects: List<MediaObject>) {
    performBlocking(__db, false, true) { _connection ->
      __deleteAdapterOfMediaObject.handleMultiple(_connection, mediaObjects)
    }
  }

  /**
   * Returns LiveData watching media_objects. Each time that table changes, the block below runs
   * the query again and emits the row whose id equals videoMediaId, or null when no row matches.
   */
  public override fun getMediaoObject(videoMediaId: String?): LiveData<MediaObject?> {
    // The SQL text is built once, outside the LiveData block. The statement itself is prepared
    // anew on every run and closed in finally.
    val _sql: String = """
            |
            |            SELECT * FROM media_objects
            |            WHERE media_objects.id = ?
            |            
            """.trimMargin()
    // Only changes to the tables named in this array trigger a new run, so writes to any other
    // table do not refresh this LiveData.
    return __db.invalidationTracker.createLiveData(arrayOf("media_objects"), false) {
        _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // A null id is bound as SQL NULL. Since id = NULL is never true in SQL, the query then
        // finds no row and the LiveData emits null.
        if (videoMediaId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, videoMediaId)
        }
        // Column indexes are looked up by name once per run, before stepping. The lookup throws if
        // the result lacks any expected column.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBrandedMediaCdnUrl: Int = getColumnIndexOrThrow(_stmt,
            "branded_media_cdn_url")
        val _columnIndexOfMediaCdnUrl: Int = getColumnIndexOrThrow(_stmt, "media_cdn_url")
        val _columnIndexOfMetadataIds: Int = getColumnIndexOrThrow(_stmt, "metadata_ids")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfThumbnailIds: Int = getColumnIndexOrThrow(_stmt, "thumbnail_ids")
        val _columnIndexOfUploadAuthorizationIds: Int = getColumnIndexOrThrow(_stmt,
            "upload_authorization_ids")
        val _columnIndexOfMediaType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // Columns mediaId through propertyUpdatedAt hold the embedded TypeProperties fields.
        // propertyCreatedAt and propertyUpdatedAt are separate from the top-level created_at and
        // updated_at.
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfDurationMilliseconds: Int = getColumnIndexOrThrow(_stmt,
            "durationMilliseconds")
        val _columnIndexOfResolution: Int = getColumnIndexOrThrow(_stmt, "resolution")
        val _columnIndexOfHasAudioChannel: Int = getColumnIndexOrThrow(_stmt, "hasAudioChannel")
        val _columnIndexOfCreatedAt_1: Int = getColumnIndexOrThrow(_stmt, "propertyCreatedAt")
        val _columnIndexOfUpdatedAt_1: Int = getColumnIndexOrThrow(_stmt, "propertyUpdatedAt")
        val _result: MediaObject?
        if (_stmt.step()) {
          val _tmpId: String
          // getText is called without an isNull check because the insert adapter always binds id
          // as text.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBrandedMediaCdnUrl: String?
          if (_stmt.isNull(_columnIndexOfBrandedMediaCdnUrl)) {
            _tmpBrandedMediaCdnUrl = null
          } else {
            _tmpBrandedMediaCdnUrl = _stmt.getText(_columnIndexOfBrandedMediaCdnUrl)
          }
          val _tmpMediaCdnUrl: String?
          if (_stmt.isNull(_columnIndexOfMediaCdnUrl)) {
            _tmpMediaCdnUrl = null
          } else {
            _tmpMediaCdnUrl = _stmt.getText(_columnIndexOfMediaCdnUrl)
          }
          val _tmpMetadataIds: List<String>?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfMetadataIds)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfMetadataIds)
          }
          // Converters.fromStringToList receives the raw text or null and decides the resulting
          // list, so null handling for the three list fields lives there rather than here.
          _tmpMetadataIds = Converters.fromStringToList(_tmp)
          val _tmpState: String?
          if (_stmt.isNull(_columnIndexOfState)) {
            _tmpState = null
          } else {
            _tmpState = _stmt.getText(_columnIndexOfState)
          }
          val _tmpThumbnailIds: List<String>?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfThumbnailIds)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfThumbnailIds)
          }
          _tmpThumbnailIds = Converters.fromStringToList(_tmp_1)
          val _tmpUploadAuthorizationIds: List<String>?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfUploadAuthorizationIds)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfUploadAuthorizationIds)
          }
          _tmpUploadAuthorizationIds = Converters.fromStringToList(_tmp_2)
          val _tmpMediaType: String?
          if (_stmt.isNull(_columnIndexOfMediaType)) {
            _tmpMediaType = null
          } else {
            _tmpMediaType = _stmt.getText(_columnIndexOfMediaType)
          }
          val _tmpCreatedAt: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmpUpdatedAt: String?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
          }
          // The embedded TypeProperties is rebuilt only when at least one of its nine columns is
          // non-NULL. For example, a row with only width 1080 set yields a TypeProperties with
          // width 1080 and the other eight fields null, while nine NULLs yield null.
          val _tmpMetadata: TypeProperties?
          if (_stmt.isNull(_columnIndexOfMediaId) && _stmt.isNull(_columnIndexOfMimeType) &&
              _stmt.isNull(_columnIndexOfWidth) && _stmt.isNull(_columnIndexOfHeight) &&
              _stmt.isNull(_columnIndexOfDurationMilliseconds) &&
              _stmt.isNull(_columnIndexOfResolution) && _stmt.isNull(_columnIndexOfHasAudioChannel) &&
              _stmt.isNull(_columnIndexOfCreatedAt_1) && _stmt.isNull(_columnIndexOfUpdatedAt_1)) {
            _tmpMetadata = null
          } else {
            val _tmpMediaId: String?
            if (_stmt.isNull(_columnIndexOfMediaId)) {
              _tmpMediaId = null
            } else {
              _tmpMediaId = _stmt.getText(_columnIndexOfMediaId)
            }
            val _tmpMimeType: String?
            if (_stmt.isNull(_columnIndexOfMimeType)) {
              _tmpMimeType = null
            } else {
              _tmpMimeType = _stmt.getText(_columnIndexOfMimeType)
            }
            val _tmpWidth: Int?
            if (_stmt.isNull(_columnIndexOfWidth)) {
              _tmpWidth = null
            } else {
              // Width and height are read from SQLite as Long and then narrowed to the entity's
              // Int type.
              _tmpWidth = _stmt.getLong(_columnIndexOfWidth).toInt()
            }
            val _tmpHeight: Int?
            if (_stmt.isNull(_columnIndexOfHeight)) {
              _tmpHeight = null
            } else {
              _tmpHeight = _stmt.getLong(_columnIndexOfHeight).toInt()
            }
            val _tmpDurationMilliseconds: Long?
            if (_stmt.isNull(_columnIndexOfDurationMilliseconds)) {
              _tmpDurationMilliseconds = null
            } else {
              _tmpDurationMilliseconds = _stmt.getLong(_columnIndexOfDurationMilliseconds)
            }
            val _tmpResolution: String?
            if (_stmt.isNull(_columnIndexOfResolution)) {
              _tmpResolution = null
            } else {
              _tmpResolution = _stmt.getText(_columnIndexOfResolution)
            }
            val _tmp_3: Int?
            if (_stmt.isNull(_columnIndexOfHasAudioChannel)) {
              _tmp_3 = null
            } else {
              _tmp_3 = _stmt.getLong(_columnIndexOfHasAudioChannel).toInt()
            }
            val _tmpHasAudioChannel: Boolean?
            _tmpHasAudioChannel = _tmp_3?.let { it != 0 }
            val _tmpCreatedAt_1: String?
            if (_stmt.isNull(_columnIndexOfCreatedAt_1)) {
              _tmpCreatedAt_1 = null
            } else {
              _tmpCreatedAt_1 = _stmt.getText(_columnIndexOfCreatedAt_1)
            }
            val _tmpUpdatedAt_1: String?
            if (_stmt.isNull(_columnIndexOfUpdatedAt_1)) {
              _tmpUpdatedAt_1 = null
            } else {
              _tmpUpdatedAt_1 = _stmt.getText(_columnIndexOfUpdatedAt_1)
            }
            // The constructor arguments are positional, so their order must match the
            // TypeProperties constructor. Reordering its parameters would silently swap same-typed
            // values such as width and height.
            _tmpMetadata = TypeProperties(_tmpMediaId,_tmpMimeType,_tmpWidth,_tmpHeight,_tmpDurationMilliseconds,_tmpResolution,_tmpHasAudioChannel,_tmpCreatedAt_1,_tmpUpdatedAt_1)
          }
          // These arguments are positional too. typeProperties sits between type and createdAt
          // here, although its columns come last in the table, so this order must follow
          // MediaObject's constructor, not the column order.
          _result = MediaObject(_tmpId,_tmpBrandedMediaCdnUrl,_tmpMediaCdnUrl,_tmpMetadataIds,_tmpState,_tmpThumbnailIds,_tmpUploadAuthorizationIds,_tmpMediaType,_tmpMetadata,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        return@createLiveData _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup throws;
        // this matters because the block may run many times over the LiveData's life.
        _stmt.close()
      }
    }
  }

  /**
   * Works like getMediaoObject but matches any id in videoMediaIds and emits every matching row as
   * a list, which is empty when nothing matches.
   */
  public override fun getMediaoObjects(videoMediaIds: List<String?>?): LiveData<List<MediaObject>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("""
        |
        |            SELECT * FROM media_objects
        |            WHERE media_objects.id IN(""".trimMargin())
    // One placeholder is added per requested id. A null list still gets one placeholder, bound to
    // NULL below, so the SQL stays well formed and matches no row.
    val _inputSize: Int = if (videoMediaIds == null) 1 else videoMediaIds.size
    // For three ids the SQL ends in IN(?,?,?), and the ids are bound at indexes 1 to 3 in list
    // order.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")\n            ")
    val _sql: String = _stringBuilder.toString()
    return __db.invalidationTracker.createLiveData(arrayOf("media_objects"), false) {
        _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (videoMediaIds == null) {
          _stmt.bindNull(_argIndex)
        } else {
          // _argIndex advances for null items too, so each item stays bound to its own
          // placeholder. A null item matches nothing but still occupies a slot.
          for (_item: String? in videoMediaIds) {
            if (_item == null) {
              _stmt.bindNull(_argIndex)
            } else {
              _stmt.bindText(_argIndex, _item)
            }
            _argIndex++
          }
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBrandedMediaCdnUrl: Int = getColumnIndexOrThrow(_stmt,
            "branded_media_cdn_url")
        val _columnIndexOfMediaCdnUrl: Int = getColumnIndexOrThrow(_stmt, "media_cdn_url")
        val _columnIndexOfMetadataIds: Int = getColumnIndexOrThrow(_stmt, "metadata_ids")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfThumbnailIds: Int = getColumnIndexOrThrow(_stmt, "thumbnail_ids")
        val _columnIndexOfUploadAuthorizationIds: Int = getColumnIndexOrThrow(_stmt,
            "upload_authorization_ids")
        val _columnIndexOfMediaType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfDurationMilliseconds: Int = getColumnIndexOrThrow(_stmt,
            "durationMilliseconds")
        val _columnIndexOfResolution: Int = getColumnIndexOrThrow(_stmt, "resolution")
        val _columnIndexOfHasAudioChannel: Int = getColumnIndexOrThrow(_stmt, "hasAudioChannel")
        val _columnIndexOfCreatedAt_1: Int = getColumnIndexOrThrow(_stmt, "propertyCreatedAt")
        val _columnIndexOfUpdatedAt_1: Int = getColumnIndexOrThrow(_stmt, "propertyUpdatedAt")
        val _result: MutableList<MediaObject> = mutableListOf()
        // There is no ORDER BY, so rows come back in whatever order SQLite returns rather than the
        // order of videoMediaIds. Duplicate ids in the input do not duplicate rows.
        while (_stmt.step()) {
          val _item_1: MediaObject
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBrandedMediaCdnUrl: String?
          if (_stmt.isNull(_columnIndexOfBrandedMediaCdnUrl)) {
            _tmpBrandedMediaCdnUrl = null
          } else {
            _tmpBrandedMediaCdnUrl = _stmt.getText(_columnIndexOfBrandedMediaCdnUrl)
          }
          val _tmpMediaCdnUrl: String?
          if (_stmt.isNull(_columnIndexOfMediaCdnUrl)) {
            _tmpMediaCdnUrl = null
          } else {
            _tmpMediaCdnUrl = _stmt.getText(_columnIndexOfMediaCdnUrl)
          }
          val _tmpMetadataIds: List<String>?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfMetadataIds)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfMetadataIds)
          }
          _tmpMetadataIds = Converters.fromStringToList(_tmp)
          val _tmpState: String?
          if (_stmt.isNull(_columnIndexOfState)) {
            _tmpState = null
          } else {
            _tmpState = _stmt.getText(_columnIndexOfState)
          }
          val _tmpThumbnailIds: List<String>?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfThumbnailIds)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfThumbnailIds)
          }
          _tmpThumbnailIds = Converters.fromStringToList(_tmp_1)
          val _tmpUploadAuthorizationIds: List<String>?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfUploadAuthorizationIds)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfUploadAuthorizationIds)
          }
          _tmpUploadAuthorizationIds = Converters.fromStringToList(_tmp_2)
          val _tmpMediaType: String?
          if (_stmt.isNull(_columnIndexOfMediaType)) {
            _tmpMediaType = null
          } else {
            _tmpMediaType = _stmt.getText(_columnIndexOfMediaType)
          }
          val _tmpCreatedAt: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmpUpdatedAt: String?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
          }
          val _tmpMetadata: TypeProperties?
          if (_stmt.isNull(_columnIndexOfMediaId) && _stmt.isNull(_columnIndexOfMimeType) &&
              _stmt.isNull(_columnIndexOfWidth) && _stmt.isNull(_columnIndexOfHeight) &&
              _stmt.isNull(_columnIndexOfDurationMilliseconds) &&
              _stmt.isNull(_columnIndexOfResolution) && _stmt.isNull(_columnIndexOfHasAudioChannel) &&
              _stmt.isNull(_columnIndexOfCreatedAt_1) && _stmt.isNull(_columnIndexOfUpdatedAt_1)) {
            _tmpMetadata = null
          } else {
            val _tmpMediaId: String?
            if (_stmt.isNull(_columnIndexOfMediaId)) {
              _tmpMediaId = null
            } else {
              _tmpMediaId = _stmt.getText(_columnIndexOfMediaId)
            }
            val _tmpMimeType: String?
            if (_stmt.isNull(_columnIndexOfMimeType)) {
              _tmpMimeType = null
            } else {
              _tmpMimeType = _stmt.getText(_columnIndexOfMimeType)
            }
            val _tmpWidth: Int?
            if (_stmt.isNull(_columnIndexOfWidth)) {
              _tmpWidth = null
            } else {
              _tmpWidth = _stmt.getLong(_columnIndexOfWidth).toInt()
            }
            val _tmpHeight: Int?
            if (_stmt.isNull(_columnIndexOfHeight)) {
              _tmpHeight = null
            } else {
              _tmpHeight = _stmt.getLong(_columnIndexOfHeight).toInt()
            }
            val _tmpDurationMilliseconds: Long?
            if (_stmt.isNull(_columnIndexOfDurationMilliseconds)) {
              _tmpDurationMilliseconds = null
            } else {
              _tmpDurationMilliseconds = _stmt.getLong(_columnIndexOfDurationMilliseconds)
            }
            val _tmpResolution: String?
            if (_stmt.isNull(_columnIndexOfResolution)) {
              _tmpResolution = null
            } else {
              _tmpResolution = _stmt.getText(_columnIndexOfResolution)
            }
            val _tmp_3: Int?
            if (_stmt.isNull(_columnIndexOfHasAudioChannel)) {
              _tmp_3 = null
            } else {
              _tmp_3 = _stmt.getLong(_columnIndexOfHasAudioChannel).toInt()
            }
            val _tmpHasAudioChannel: Boolean?
            _tmpHasAudioChannel = _tmp_3?.let { it != 0 }
            val _tmpCreatedAt_1: String?
            if (_stmt.isNull(_columnIndexOfCreatedAt_1)) {
              _tmpCreatedAt_1 = null
            } else {
              _tmpCreatedAt_1 = _stmt.getText(_columnIndexOfCreatedAt_1)
            }
            val _tmpUpdatedAt_1: String?
            if (_stmt.isNull(_columnIndexOfUpdatedAt_1)) {
              _tmpUpdatedAt_1 = null
            } else {
              _tmpUpdatedAt_1 = _stmt.getText(_columnIndexOfUpdatedAt_1)
            }
            _tmpMetadata = TypeProperties(_tmpMediaId,_tmpMimeType,_tmpWidth,_tmpHeight,_tmpDurationMilliseconds,_tmpResolution,_tmpHasAudioChannel,_tmpCreatedAt_1,_tmpUpdatedAt_1)
          }
          _item_1 = MediaObject(_tmpId,_tmpBrandedMediaCdnUrl,_tmpMediaCdnUrl,_tmpMetadataIds,_tmpState,_tmpThumbnailIds,_tmpUploadAuthorizationIds,_tmpMediaType,_tmpMetadata,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item_1)
        }
        // A new list is built on each run, so each emission is a separate list object.
        return@createLiveData _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row in media_objects. Observers of both LiveData queries then run again and see
   * null or an empty list.
   */
  public override fun clearAllMediaObjects() {
    val _sql: String = "DELETE FROM media_objects"
    performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A single step executes the DELETE; the statement returns no rows, so the step result is
        // ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes rows whose id is in videoMediaIds, using the same placeholder scheme as
   * getMediaoObjects. A null list binds one NULL and deletes nothing, and null items bind NULL and
   * match nothing.
   */
  public override fun clearMediaObjectIds(videoMediaIds: List<String?>?) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("""
        |
        |            DELETE FROM media_objects
        |            WHERE media_objects.id IN(""".trimMargin())
    val _inputSize: Int = if (videoMediaIds == null) 1 else videoMediaIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")\n            ")
    val _sql: String = _stringBuilder.toString()
    // Unlike the LiveData queries, this statement is prepared and run once, immediately, and the
    // calling thread blocks until the delete finishes.
    performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (videoMediaIds == null) {
          _stmt.bindNull(_argIndex)
        } else {
          for (_item: String? in videoMediaIds) {
            if (_item == null) {
              _stmt.bindNull(_argIndex)
            } else {
              _stmt.bindText(_argIndex, _item)
            }
            _argIndex++
          }
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Lists no converter classes that must be supplied from outside; the Converters functions used
     * in this class are called directly.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
