/*
 * Persists OFREP flag values in private shared preferences as one JSON string, and checks every
 * key against NetworkBackedOpenFeatureFlagKeys.ALL both when saving and when loading. Each save
 * rebuilds the whole object and replaces what was stored, and load turns every parse failure into
 * an empty map.
 */
package com.cyrorio.liketoknowit.featureflag.openfeature

import android.content.Context

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Stores OFREP flag values as one JSON object in shared preferences.
 * Only keys listed in [NetworkBackedOpenFeatureFlagKeys.ALL] are written or loaded.
 */
class SharedPreferencesOfrepFlagDiskCache(
    context: Context,
    private val gson: Gson = Gson(),
) : OfrepFlagDiskCache {

    /**
     * Going through applicationContext ties the stored preferences object to the application
     * rather than to whatever Context the caller passed in.
     */
    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override fun load(): Map<String, OfrepFlagValue> {
        val raw = prefs.getString(KEY_FLAGS_JSON, null) ?: return emptyMap()
        return try {
            val el = JsonParser.parseString(raw)
            // A stored value that parses but is not an object, such as an array, yields an empty
            // map rather than an error.
            if (!el.isJsonObject) return emptyMap()
            val obj = el.asJsonObject
            buildMap {
                obj.entrySet().forEach { (k, v) ->
                    if (k in NetworkBackedOpenFeatureFlagKeys.ALL) {
                        // An entry that fromJsonElement cannot convert (returns null) is dropped
                        // on its own, so one bad value does not discard the rest.
                        OfrepFlagValue.fromJsonElement(v)?.let { put(k, it) }
                    }
                }
            }
        } catch (_: Exception) {
            // Malformed JSON lands here, so callers see the same empty map as when nothing was
            // cached.
            emptyMap()
        }
    }

    override fun save(flags: Map<String, OfrepFlagValue>) {
        val root = JsonObject()
        flags.forEach { (k, v) ->
            if (k in NetworkBackedOpenFeatureFlagKeys.ALL) {
                root.add(k, v.toJsonElement())
            }
        }
        // apply() writes asynchronously, and an empty or fully filtered map is stored as "{}",
        // which load reads back as an empty map.
        prefs.edit().putString(KEY_FLAGS_JSON, gson.toJson(root)).apply()
    }

    companion object {
        private const val PREFS_NAME = "com.cyrorio.liketoknowit.openfeature.ofrep_cache_v1"
        private const val KEY_FLAGS_JSON = "network_typed_flags_v2_json"
    }
}
