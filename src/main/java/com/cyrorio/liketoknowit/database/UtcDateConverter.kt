/*
 * Turns Date values into epoch-millisecond Longs for storage and back again; each function passes
 * null straight through, so an empty column stays null.
 */
package com.cyrorio.liketoknowit.database

import androidx.room.TypeConverter
import java.util.Date

/**
 * Room converter of Date columns: stored as UTC epoch milliseconds, NULL stays null.
 */
object UtcDateConverter {

    @TypeConverter
    @JvmStatic
    fun fromTimestamp(value: Long?): Date? = value?.let { Date(it) }

    @TypeConverter
    @JvmStatic
    fun dateToTimestamp(date: Date?): Long? = date?.time
}
