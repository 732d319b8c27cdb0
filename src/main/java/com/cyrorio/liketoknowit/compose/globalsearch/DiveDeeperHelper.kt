package com.cyrorio.liketoknowit.compose.globalsearch

import android.content.SharedPreferences
import androidx.core.content.edit
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Tracks whether the user has ever used the "Dive Deeper" breaker.
 */
internal object DiveDeeperHelper : KoinComponent {

    /**
     * Resolved lazily through Koin on first access, so a SharedPreferences binding must be
     * registered before either method runs.
     */
    private val prefs: SharedPreferences by inject()

    /**
     * Defaults to false when the key was never written, so a fresh install reports unused.
     */
    fun hasBeenUsed(): Boolean = prefs.getBoolean("has_used_dive_deeper_breaker", false)

    fun markUsed() {
        // The edit extension applies asynchronously by default; the flag is visible to readers
        // in-process immediately.
        prefs.edit { putBoolean("has_used_dive_deeper_breaker", true) }
    }
}
