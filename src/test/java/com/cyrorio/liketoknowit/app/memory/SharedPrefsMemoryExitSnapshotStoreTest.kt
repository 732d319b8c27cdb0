/*
 * Checks that SharedPrefsMemoryExitSnapshotStore returns a saved snapshot once and null
 * afterwards. It also checks that a stored value that is not valid JSON yields null and is removed
 * from the preferences.
 */
package com.cyrorio.liketoknowit.app.memory

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SharedPrefsMemoryExitSnapshotStoreTest {

    private val prefs = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("memory_exit_test", Context.MODE_PRIVATE)

    @Test
    fun savedSnapshotIsReplayedOnceThenGone() {
        val store = SharedPrefsMemoryExitSnapshotStore(prefs)
        val snapshot = PersistedMemoryExitSnapshot("LOW_MEMORY", 3, 400, 1234L, 5678L, 42L, true, "pss")
        store.save(snapshot)
        // The first consume returns an equal snapshot and also removes it, which is why the second
        // consume gets null.
        assertEquals(snapshot, store.consumeLatest())
        assertNull(store.consumeLatest())
    }

    @Test
    fun malformedBlobYieldsNoSnapshotAndIsDropped() {
        // Writes straight to the key the store reads, so a broken value can be planted without
        // going through save.
        prefs.edit().putString("memory_exit_snapshot_v1", "{not json").commit()
        val store = SharedPrefsMemoryExitSnapshotStore(prefs)
        assertNull(store.consumeLatest())
        assertNull(prefs.getString("memory_exit_snapshot_v1", null))
    }
}
