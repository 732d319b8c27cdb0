/*
 * A daemon Timer: its task queries the media store on the timer thread, and only the delivery
 * moves to the main thread. since is fixed at construction, in seconds like the store's added
 * date. seen remembers every delivered file name, so rows that later polls return again are
 * dropped.
 */
package com.cyrorio.liketoknowit.screenshots

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.Timer
import java.util.TimerTask

/**
 * Polls the media store for new screenshots (where a content observer is not used): each
 * screenshot added after this poll was made is handed to [onScreenshot] once, on the main thread.
 */
class ScreenShotPoll(private val context: Context, private val onScreenshot: (Screenshot) -> Unit) : Timer("ScreenShotPoll", true) {

    private val since = System.currentTimeMillis() / 1000
    private val seen = HashSet<String>()
    private val mainThread = Handler(Looper.getMainLooper())

    /** Looks first after [delay] ms, then every [period] ms. */
    fun schedule(delay: Long, period: Long) {
        schedule(object : TimerTask() {
            override fun run() {
                // seen.add is false for a name already delivered, so only new names pass. A failed
                // query (null) just skips this round.
                context.contentResolver.screenshotsAddedSince(since)?.filter { seen.add(it.name) }
                    ?.forEach { mainThread.post { onScreenshot(it) } }
            }
        }, delay, period)
    }
}
