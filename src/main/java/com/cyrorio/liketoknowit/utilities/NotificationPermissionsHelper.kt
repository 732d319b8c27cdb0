/*
 * Keeps the in-app notification choice as one boolean in the injected SharedPreferences. When
 * read, it is combined with the system's per-app notification setting.
 */
package com.cyrorio.liketoknowit.utilities

import android.content.Context
import android.content.SharedPreferences
import androidx.core.app.NotificationManagerCompat
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The user's choice to get push notifications: on when the user turned it on in the app and the
 * system lets the app post notifications.
 */
object NotificationPermissionsHelper : KoinComponent {

    private const val NOTIFICATIONS_ENABLED = "NOTIFICATIONS_ENABLED"

    private val preferences: SharedPreferences by inject()
    private val context: Context by inject()

    /**
     * This stays false until enable is called, because the stored default is false; a null context
     * falls back to the injected one.
     */
    fun isNotificationPermissionsEnabled(context: Context? = null): Boolean =
        preferences.getBoolean(NOTIFICATIONS_ENABLED, false) &&
            NotificationManagerCompat.from(context ?: this.context).areNotificationsEnabled()

    fun enableNotificationPermissions(context: Context? = null) {
        // apply updates the in-memory value now and saves it to disk in the background.
        preferences.edit().putBoolean(NOTIFICATIONS_ENABLED, true).apply()
    }

    fun disableNotificationPermissions() {
        preferences.edit().putBoolean(NOTIFICATIONS_ENABLED, false).apply()
    }
}
