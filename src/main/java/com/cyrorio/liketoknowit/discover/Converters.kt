/*
 * Converts List<String> columns to JSON text for Room and back, using one shared Gson instance and
 * a generic list type token; null maps to null both ways.
 */
package com.cyrorio.liketoknowit.discover

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Room converters for list columns: a list of strings is stored as its JSON array text, and a
 * NULL column stays null.
 */
object Converters {

    private val gson = Gson()
    /**
     * The anonymous TypeToken keeps the generic List<String> type at run time, which Gson needs in
     * order to rebuild a list of strings.
     */
    private val listType = object : TypeToken<List<String>>() {}.type

    @TypeConverter
    @JvmStatic
    fun fromStringToList(value: String?): List<String>? =
        value?.let { gson.fromJson<List<String>>(it, listType) }

    @TypeConverter
    @JvmStatic
    fun fromList(list: List<String>?): String? = list?.let { gson.toJson(it) }
}
