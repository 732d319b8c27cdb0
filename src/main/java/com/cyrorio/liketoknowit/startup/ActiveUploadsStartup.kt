/*
 * Runs at app start, off the main thread, to get upload tracking ready. create registers the
 * upload notification channel, publishes the channel id and makes a single
 * GlobalUploadRequestObserver, storing both in companion fields that other code reads afterwards.
 * Any failure is logged and reported as false instead of crashing startup.
 */
package com.cyrorio.liketoknowit.startup

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.GlobalUploadRequestObserver
import com.rousetime.android_startup.AndroidStartup
import timber.log.Timber

/**
 * Sets up the tracking of the creator's media uploads: the notification channel the upload workers
 * show their progress in, and the [globalUploadRequestObserver] that follows each upload.
 */
class ActiveUploadsStartup(private val context: Context) : AndroidStartup<Boolean>() {

    override fun create(context: Context): Boolean {
        return try {
            Timber.d("startup: ActiveUploadsStartup() started")
            // Notification channels exist only from API 26; on older versions only the channel id
            // is published.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    CHANNEL_ID,
                    this.context.getString(R.string.active_uploads),
                    NotificationManager.IMPORTANCE_LOW,
                )
                this.context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
            }
            activeUploadsNotificationChannelId = CHANNEL_ID
            // Keeps the first observer if create runs again.
            if (!isInitialized) globalUploadRequestObserver = GlobalUploadRequestObserver()
            true
        } catch (t: Throwable) {
            Timber.e(t, "ActiveUploadsStartup caught exception")
            false
        }
    }

    /**
     * Create runs on a background thread, and the main thread does not wait for it to finish.
     */
    override fun callCreateOnMainThread(): Boolean = false

    override fun waitOnMainThread(): Boolean = false

    companion object {
        private const val CHANNEL_ID = "active_uploads"

        /** Follows the uploads in progress; set by the startup. */
        lateinit var globalUploadRequestObserver: GlobalUploadRequestObserver

        /** The notification channel of the upload progress; set by the startup. */
        lateinit var activeUploadsNotificationChannelId: String

        val isInitialized: Boolean
            /**
             * Reading the lateinit before it is set throws UninitializedPropertyAccessException,
             * so callers check this first; the getter is renamed on the JVM so it does not clash
             * with isInitialized() below.
             */
            @JvmName("isInitializedNow") get() = ::globalUploadRequestObserver.isInitialized

        fun isInitialized(): Boolean = isInitialized
    }
}
