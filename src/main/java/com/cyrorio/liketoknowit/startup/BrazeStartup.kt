/*
 * Starts the messaging manager through RsBrazeManager.init after the secrets, Firebase and network
 * startups have finished. It runs off the main thread without blocking it.
 */
package com.cyrorio.liketoknowit.startup

import android.content.Context
import com.cyrorio.liketoknowit.braze.RsBrazeManager
import com.rousetime.android_startup.AndroidStartup
import com.rousetime.android_startup.Startup
import org.koin.core.component.KoinComponent
import timber.log.Timber

class BrazeStartup : AndroidStartup<Boolean>(), KoinComponent {

    /**
     * Any throwable from init is logged and reported as false, so a failed init does not stop the
     * rest of startup. Unlike AppSecretValuesStartup, this class makes no manual dispatch calls.
     */
    override fun create(context: Context): Boolean {
        try {
            Timber.d("startup: BrazeStartup() started")
            RsBrazeManager.init(context)
            Timber.d("startup: BrazeStartup() complete")
            return true
        } catch (throwable: Throwable) {
            Timber.e(throwable, "BrazeStartup caught exception")
            return false
        }
    }

    override fun callCreateOnMainThread(): Boolean {
        return false
    }

    override fun dependencies(): List<Class<out Startup<*>>> {
        return  listOf(
            AppSecretValuesStartup::class.java,
            FirebaseStartup::class.java,
            NetworkOkStartup::class.java
        )
    }

    override fun waitOnMainThread(): Boolean {
        return false
    }
}
