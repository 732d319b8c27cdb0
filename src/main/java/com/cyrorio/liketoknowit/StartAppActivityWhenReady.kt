/*
 * Starts the given activity once the minimum splash wait has ended, then runs the supplied
 * callback.
 */
package com.cyrorio.liketoknowit

import android.content.Context
import android.content.Intent
import com.cyrorio.liketoknowit.app.KotlinExtensions
import kotlinx.coroutines.delay
import timber.log.Timber

private suspend fun startAppActivityWhenReady(intent: Intent, context: Context, runWhenDone:() -> Unit) {
    try {
        //Make sure the minimum splash time coroutine is complete
        while (SplashActivity.minimumTimeInSplashWaitJob?.isActive == true) {
            delay(50)
        }
        //Start the Activity
        KotlinExtensions.startActivity(intent, context)
        runWhenDone.invoke()
    }
    catch (e:Exception) {
        Timber.e(e)
    }
}
