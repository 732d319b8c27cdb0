/*
 * Suspends until the application reports a latest activity or about two seconds pass. It then
 * returns that activity only if it is a FragmentActivity, otherwise null.
 */
package com.cyrorio.liketoknowit.account.auth0.helpers

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.video.VideoManager

import kotlinx.coroutines.delay

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class WaitForLatestActivity: KoinComponent {

    val videoManager: VideoManager by inject()

    suspend fun wait(): FragmentActivity? {
        waitFor(2000)

        return RsApplication.appBase.getLatestActivity()?.let{ activity ->
            (activity as? FragmentActivity)?.let{ fragmentActivity ->
                fragmentActivity.lifecycleScope.launchWhenResumed {  }
                fragmentActivity
            }
        }

    }

    private suspend fun waitFor(millis: Long, delayMillis: Long = 100){
        var timeout = millis
        while(RsApplication.appBase.getLatestActivity() == null && timeout > 0){
            delay(delayMillis)
            // coerceAtLeast(1) keeps the countdown moving even with a zero or negative delay. 2000
            // ms at 100 ms gives at most 20 polls.
            timeout -= delayMillis.coerceAtLeast(1)
        }
    }

}
