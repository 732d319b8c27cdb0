/*
 * The observer's Handler is on the main looper, so onChange, the media store query and
 * onScreenshot all run on the main thread. since doubles as the registered flag, with -1 meaning
 * not registered. seen is never cleared, so a file delivered before an unregister is not delivered
 * again after the next register.
 */
package com.cyrorio.liketoknowit.screenshots

import android.content.ContentResolver
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore

/**
 * Watches the media store while registered: each screenshot added to it from [register] on is
 * handed to [onScreenshot] once, on the main thread.
 */
class ShotWatch(private val contentResolver: ContentResolver, private val onScreenshot: (Screenshot) -> Unit) {

    private var since = -1L
    private val seen = HashSet<String>()

    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            contentResolver.screenshotsAddedSince(since)?.filter { seen.add(it.name) }?.forEach(onScreenshot)
        }
    }

    /** Starts watching; the service calls it on each start command, so it registers once. */
    fun register() {
        // A second call returns here, so the observer isn't registered twice and the start time
        // isn't moved.
        if (since >= 0) return
        since = System.currentTimeMillis() / 1000
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
    }

    fun unregister() {
        contentResolver.unregisterContentObserver(observer)
        // Resetting since lets the next register open a new window from its own time.
        since = -1L
    }
}
