/*
 * Keeps one boolean flag in injected SharedPreferences so the hint is offered only until markShown
 * is called.
 */
package com.cyrorio.liketoknowit.compose.following

import android.content.SharedPreferences
import androidx.core.content.edit

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

private const val PREF_HAS_SHOWN_CREATOR_PROFILE_LOCATION_HINT = "has_shown_creator_profile_location_hint"

/**
 * Tracks whether the creator profile location hint has already been shown.
 */
object CreatorProfileLocationHintHelper : KoinComponent {
  private val prefs: SharedPreferences by inject()

  fun shouldShow(): Boolean {
    // A missing key reads as false, so shouldShow returns true until markShown has been called.
    return !prefs.getBoolean(PREF_HAS_SHOWN_CREATOR_PROFILE_LOCATION_HINT, false)
  }

  fun markShown() {
    prefs.edit { putBoolean(PREF_HAS_SHOWN_CREATOR_PROFILE_LOCATION_HINT, true) }
  }
}
