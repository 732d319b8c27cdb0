/*
 * A background startup step whose Boolean result is the connectivity check, with the supplied
 * callback registered whether or not the device is online.
 */
package com.cyrorio.liketoknowit.startup

import android.content.Context
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.rousetime.android_startup.AndroidStartup
import org.koin.core.component.KoinComponent
import timber.log.Timber

/**
 * Checks connectivity, then registers the connection change listener.
 * Returns whether the device was online.
 */
class NetworkOkStartup(private val registerConnectionChange: () -> Unit) : AndroidStartup<Boolean>(), KoinComponent {

    override fun create(context: Context): Boolean {
        return try {
            Timber.d("startup: NetworkOkStartup() started")
            val isOnline = NetworkUtilities.isOnline()
            if (isOnline) {
                Timber.d("startup: NetworkOkStartup() success")
            } else {
                Timber.d("startup: NetworkOkStartup() fail")
            }
            // Registration runs on both branches, so it happens even when offline; only an
            // exception from the check skips it.
            registerConnectionChange()
            isOnline
        } catch (t: Throwable) {
            // Any throwable from the check or the callback is logged and reported as false instead
            // of propagating.
            Timber.e(t, "NetworkOkStartup caught exception")
            false
        }
    }

    override fun callCreateOnMainThread(): Boolean = false
    override fun waitOnMainThread(): Boolean = false
}
