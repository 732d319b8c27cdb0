/*
 * Custom Application class that builds the app-wide API clients and storage when the process
 * starts, then fetches an auth token in the background and saves it. The companion object holds
 * these as process-wide nullable singletons, so other code reads them only after onCreate has
 * assigned them. persistentStorage must be set before the launch, because the async callback
 * writes the token through it.
 */
package com.cyrorio.liketoknowit.bukimi

import android.app.Application
import android.content.Context
import com.fullstory.FS
import com.cyrorio.liketoknowit.bukimi.api.Api
import com.cyrorio.liketoknowit.bukimi.api.AuthApi
import com.cyrorio.liketoknowit.bukimi.api.AuthCall
import com.cyrorio.liketoknowit.bukimi.api.PersistentStorage
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

class Bukimi : Application() {

    companion object {
        /**
         * All four stay null until onCreate runs, so callers use safe calls.
         */
        var persistentStorage: PersistentStorage? = null
        var api: Api? = null
        var authApi: AuthApi? = null
        var authCall: AuthCall? = null

        /**
         * SupervisorJob keeps one failed child coroutine from cancelling the scope or its other
         * children.
         */
        val ioScope: CoroutineScope = CoroutineScope(
            SupervisorJob() + Dispatchers.IO
        )

        @Suppress("unused")
        val mainScope: CoroutineScope = CoroutineScope(
            SupervisorJob() + Dispatchers.Main
        )
    }

    override fun onCreate() {
        super.onCreate()
        initTimber()

        api = Api()
        persistentStorage = PersistentStorage(applicationContext).apply {
            setEncryptedPrefsForUserSerialization()
        }
        authApi = AuthApi()
        authCall = AuthCall()

        ioScope.launch {
            // Any exception from the request or body read is logged instead of crashing. A null
            // result, such as from a null authCall, is stored as "{}".
            runCatching { authCall?.auth()?.bodyAsText() }
                .onSuccess { tokenString ->
                    persistentStorage?.persistAuthToken(tokenString ?: "{}")
                }
                .onFailure { error ->
                    Timber.e(error, "Auth token fetch failed")
                }
        }
    }

    fun initTimber() {
        Timber.plant(ReleaseLogTree())
    }

    @Suppress("OVERRIDE_DEPRECATION")
    public override fun attachBaseContext(base: Context?) {
        // FS.init receives the base context before super.attachBaseContext runs.
        FS.init(this, base)
        super.attachBaseContext(base)
    }

    class ReleaseLogTree : com.cyrorio.liketoknowit.app.ReleaseLogTree()
}
