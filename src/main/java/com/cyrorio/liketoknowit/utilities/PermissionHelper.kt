/*
 * Acts as a single entry point: it forwards the screenshot calls to ScreenshotPermissionHelper and
 * handles the notification permission itself. It uses the injected SharedPreferences for the asked
 * flag and the injected application context for the system check.
 */
package com.cyrorio.liketoknowit.utilities

import android.content.Context
import android.content.SharedPreferences
import androidx.core.app.NotificationManagerCompat
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The permissions the onboarding and the settings ask for: screenshot matching (see
 * [ScreenshotPermissionHelper]) and notifications.
 */
object PermissionHelper : KoinComponent {

    private const val NOTIFICATION_PERMISSION_ASKED = "NOTIFICATION_PERMISSION_ASKED"

    private val preferences: SharedPreferences by inject()
    /**
     * The application context comes from Koin and is resolved on first use.
     */
    private val context: Context by inject()

    fun allowScreenshotting() = ScreenshotPermissionHelper.allowScreenshotting()

    fun disallowScreenshotting() = ScreenshotPermissionHelper.disallowScreenshotting()

    fun isScreenshottingAllowed(): Boolean = ScreenshotPermissionHelper.isScreenshottingAllowed()

    /** Remembers that the user was asked for the notification permission. */
    fun setHasNotificationPermissionBeenAsked(asked: Boolean) {
        // apply saves in the background, but readers of the same preferences see the new value at
        // once.
        preferences.edit().putBoolean(NOTIFICATION_PERMISSION_ASKED, asked).apply()
    }

    /** True when the system lets the app post notifications. */
    fun hasNotificationPermissions(): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()
}
