/*
 * Holds at most one exit snapshot as a JSON string under a single preferences key, so each save
 * replaces the previous one, and consumeLatest makes it one-shot by reading and then removing it.
 */
package com.cyrorio.liketoknowit.app.memory

import android.content.SharedPreferences
import org.json.JSONObject

/**
 * SharedPreferences-backed store for exit snapshots.
 */
class SharedPrefsMemoryExitSnapshotStore(
    private val sharedPreferences: SharedPreferences
) : MemoryExitSnapshotStore {

    override fun save(snapshot: PersistedMemoryExitSnapshot) {
        // commit writes synchronously, so the snapshot is stored before save returns.
        sharedPreferences.edit()
            .putString(KEY_MEMORY_EXIT_SNAPSHOT, snapshot.toJson().toString())
            .commit()
    }

    override fun consumeLatest(): PersistedMemoryExitSnapshot? {
        val raw = sharedPreferences.getString(KEY_MEMORY_EXIT_SNAPSHOT, null) ?: return null
        // The key is removed before parsing, so a malformed value is discarded too and later calls
        // return null.
        sharedPreferences.edit().remove(KEY_MEMORY_EXIT_SNAPSHOT).apply()
        return try {
            persistedMemoryExitSnapshotFromJson(JSONObject(raw))
        } catch (t: Throwable) {
            // A malformed persisted blob yields no snapshot.
            null
        }
    }

    private companion object {
        const val KEY_MEMORY_EXIT_SNAPSHOT = "memory_exit_snapshot_v1"
    }
}
