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
 * Sets up the creator's background media uploads: the notification channel of the upload progress
 * notification and the observer that follows every upload (MediaUploadManager, MediaUploadWorker).
 */
class ActiveUploadsStartup(private val appContext: Context) : AndroidStartup<Boolean>() {

    override fun create(context: Context): Boolean {
        val channelId = appContext.getString(R.string.active_uploads)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = appContext.getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(
                NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW)
            )
        }
        activeUploadsNotificationChannelId = channelId
        if (!::globalUploadRequestObserver.isInitialized) {
            globalUploadRequestObserver = GlobalUploadRequestObserver()
        }
        Timber.d("startup: ActiveUploadsStartup complete")
        return true
    }

    override fun callCreateOnMainThread(): Boolean = false

    override fun waitOnMainThread(): Boolean = false

    companion object {
        /** Throws until the startup has run. */
        lateinit var activeUploadsNotificationChannelId: String
            private set

        lateinit var globalUploadRequestObserver: GlobalUploadRequestObserver
            private set

        @get:JvmName("isObserverInitialized")
        val isInitialized: Boolean
            get() = ::globalUploadRequestObserver.isInitialized

        fun isInitialized(): Boolean = isInitialized
    }
}
