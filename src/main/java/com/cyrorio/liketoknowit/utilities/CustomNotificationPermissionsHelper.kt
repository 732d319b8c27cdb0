/*
 * Stores the app's own notification switch as a boolean preference, which stays off until
 * enableNotificationPermissions is called.
 */
package com.cyrorio.liketoknowit.utilities

import android.content.SharedPreferences
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/** The app's own switch for notifications in the settings menu, kept in the shared preferences. */
object CustomNotificationPermissionsHelper : KoinComponent {

    private const val CUSTOM_NOTIFICATIONS_ENABLED = "CUSTOM_NOTIFICATIONS_ENABLED"

    /**
     * Koin injects this lazily on first use, so Koin must be started before any of these calls.
     */
    private val preferences: SharedPreferences by inject()

    fun isCustomNotificationPermissionsEnabled(): Boolean =
        preferences.getBoolean(CUSTOM_NOTIFICATIONS_ENABLED, false)

    fun enableNotificationPermissions() {
        // apply writes to disk in the background, but a read that follows already sees the new
        // value.
        preferences.edit().putBoolean(CUSTOM_NOTIFICATIONS_ENABLED, true).apply()
    }

    fun disableNotificationPermissions() {
        preferences.edit().putBoolean(CUSTOM_NOTIFICATIONS_ENABLED, false).apply()
    }
}
