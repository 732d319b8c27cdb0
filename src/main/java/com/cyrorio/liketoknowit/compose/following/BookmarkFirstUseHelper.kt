/*
 * Records whether the bookmark first-use hint has been shown, as one boolean flag in
 * SharedPreferences injected through Koin.
 */
package com.cyrorio.liketoknowit.compose.following

import android.content.SharedPreferences

import androidx.core.content.edit

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object BookmarkFirstUseHelper : KoinComponent {
    private val prefs: SharedPreferences by inject()

    private const val KEY_SHOWN = "has_shown_bookmark_first_use"

    fun shouldShow(): Boolean {
        // A missing key reads as false, so this returns true until markShown has run once.
        return !prefs.getBoolean(KEY_SHOWN, false)
    }

    fun markShown() {
        // The KTX edit block applies asynchronously by default, but later reads see the new value
        // at once.
        prefs.edit { putBoolean(KEY_SHOWN, true) }
    }
}
