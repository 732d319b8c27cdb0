/*
 * Stores the user's consent to screenshot handling as a boolean in injected SharedPreferences and
 * starts or stops the application's shot service to match it. The flag reads as false until one of
 * the allow or disallow methods has run. showStoragePermissions builds a dialog whose buttons call
 * those methods. The context overloads pass straight through to the forms without a context.
 */
package com.cyrorio.liketoknowit.utilities

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.RsApplication

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object ScreenshotPermissionHelper : KoinComponent {

    private const val ALLOWED_TO_SCREENSHOT = "ALLOWED_TO_SCREENSHOT"

    /**
     * Koin's inject() is lazy, so the preferences and the resource manager are resolved on first
     * use, not when the object loads.
     */
    private val preferences: SharedPreferences by inject()
    private val resourceManager: ResourceManager by inject()

    fun isScreenshottingAllowed(): Boolean {
        // A missing key reads as false, so screenshotting stays off until consent is explicitly
        // stored.
        return preferences.getBoolean(ALLOWED_TO_SCREENSHOT, false)
    }

    fun allowScreenshotting() {
        val editor = preferences.edit()
        editor.remove(ALLOWED_TO_SCREENSHOT)
        editor.putBoolean(ALLOWED_TO_SCREENSHOT, true)
        // apply() updates the in-memory preferences at once and writes to disk later, so the
        // service started next already reads true.
        editor.apply()
        // The cast throws ClassCastException if the application is not an RsApplication.
        val application = resourceManager.application() as RsApplication
        application.initShotService()
    }

    fun disallowScreenshotting() {
        val editor = preferences.edit()
        editor.remove(ALLOWED_TO_SCREENSHOT)
        editor.putBoolean(ALLOWED_TO_SCREENSHOT, false)
        editor.apply()
        val application = resourceManager.application() as RsApplication
        application.stopShotService()
    }

    fun hasReadPermissions(): Boolean {
        // Checked against the application context, so the result is the app-wide grant of
        // READ_EXTERNAL_STORAGE.
        return ContextCompat.checkSelfPermission(
                resourceManager.application() as Context,
                Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    // The forms of the callers that pass a context; the flag and the service are the app's.
    fun isScreenshottingAllowed(context: Context): Boolean = isScreenshottingAllowed()

    fun allowScreenshotting(context: Context) = allowScreenshotting()

    fun disallowScreenshotting(context: Context) = disallowScreenshotting()

    fun hasReadPermissions(context: Context): Boolean = hasReadPermissions()

    fun showStoragePermissions(context: Context) {
        // The dialog is built on the caller's activity, whose window and theme it needs.
        val builder: AlertDialog.Builder = AlertUtilities.newDialogBuilder(context, R.string.allow_access_photos, R.string.allow_liketoknowit_to_access_your_photos)
        builder.setPositiveButton(R.string.allow) { dialog, _ ->
            allowScreenshotting()
            dialog.dismiss()
        }

        // Deny stores an explicit false, not an absent key, and stops the service.
        builder.setNegativeButton(R.string.deny) { dialog, _ ->
            disallowScreenshotting()
            dialog.dismiss()
        }.create().show()
    }
}
