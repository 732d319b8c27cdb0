package com.cyrorio.liketoknowit.startup

import android.content.Context
import com.cyrorio.liketoknowit.app.di.rsKoinModules
import com.rousetime.android_startup.AndroidStartup
import com.rousetime.android_startup.Startup
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import timber.log.Timber

/**
 * Starts Koin with the application context and [rsKoinModules] in a background startup component.
 * It has no dependencies on other startup components.
 */
class KoinStartup : AndroidStartup<Boolean>() {

    companion object {
        // The Koin application started in create().
        var koinApplication: KoinApplication? = null
    }

    /**
     * Any throwable, including one from startKoin when Koin is already running, yields false.
     */
    override fun create(context: Context): Boolean {
        return try {
            Timber.d("startup: KoinStartup() started")
            koinApplication = startKoin {
                // The application context is passed so Koin does not hold whatever context the
                // startup library supplies.
                androidContext(context.applicationContext)
                modules(rsKoinModules)
            }
            Timber.d("startup: KoinStartup() complete")
            true
        } catch (t: Throwable) {
            Timber.e(t, "KoinStartup caught exception")
            false
        }
    }

    override fun callCreateOnMainThread(): Boolean = false
    override fun waitOnMainThread(): Boolean = false

    override fun dependencies(): List<Class<out Startup<*>>> = emptyList()
}
