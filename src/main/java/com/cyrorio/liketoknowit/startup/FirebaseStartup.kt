package com.cyrorio.liketoknowit.startup

import android.content.Context
import android.os.SystemClock
import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.initialize
import com.cyrorio.liketoknowit.appsecrets.AppSecrets
import com.rousetime.android_startup.AndroidStartup
import com.rousetime.android_startup.Startup
import timber.log.Timber

/**
 * Firebase-related startup work as a [com.rousetime.android_startup.Startup] component.
 *
 * It ensures a usable default Firebase app, enables Crashlytics when that app is not redacted,
 * then performs an anonymous Firebase auth sign-in if no user is signed in yet.
 *
 * The work is performed off the main thread by the startup library, since
 * [callCreateOnMainThread] = false and [waitOnMainThread] = false.
 */
class FirebaseStartup : AndroidStartup<Boolean>() {

    /**
     * Written from the startup thread and read later by the auth step; it stays null when neither
     * an existing default app nor one built from AppSecrets is available.
     */
    companion object {
        /**
         * The active Firebase app, set during [create].
         */
        var firebaseApp: FirebaseApp? = null
    }

    private fun authenticateThenGetRemote(runWhenDone: () -> Unit) {
        Timber.d("db: authenticateThenGetRemote()")
        // With no Firebase app there is no auth instance, so the callback is never invoked and no
        // completion time is logged.
        val authInstance = firebaseApp?.let { app -> FirebaseAuth.getInstance(app) } ?: return

        val firebaseUserCopy = authInstance.currentUser
        if (firebaseUserCopy != null) {
            runWhenDone()
        } else {
            // No user is signed in yet, so sign in anonymously before reporting completion.
            signIn(authInstance, runWhenDone)
        }
    }

    private fun signIn(authInstance: FirebaseAuth, runWhenDone: () -> Unit) {
        authInstance
            .signInAnonymously()
            .addOnCompleteListener {
                // Runs on success and on failure alike, so the completion log does not mean a user
                // is signed in.
                runWhenDone()
            }
    }

    override fun create(context: Context): Boolean {
        val beginTime = SystemClock.elapsedRealtime()

        // Any throwable escaping Firebase setup turns into a false result instead of failing the
        // startup chain.
        return try {
            // Use the existing default Firebase app unless it is redacted; otherwise initialize
            // one from AppSecrets.
            firebaseApp = ensureDefaultFirebaseApp(context)

            // Enable Crashlytics only when the Firebase app is not redacted.
            try {
                // A null app counts as "do not enable", since the comparison with true only passes
                // for a non-redacted app.
                val shouldEnableCrashlytics = firebaseApp?.let { app -> !isRedactedFirebaseApp(app) } == true
                if (shouldEnableCrashlytics) {
                    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
                    Timber.d("startup: FirebaseStartup() Crashlytics enabled")
                } else {
                    Timber.d("startup: FirebaseStartup() skipping Crashlytics enable (redacted default app)")
                }
            } catch (e: Exception) {
                Timber.e(e, "startup: FirebaseStartup() failed to enable Crashlytics")
            }

            if (firebaseApp != null) {
                // Sign-in completes asynchronously, so create() returns true before the elapsed
                // time is logged.
                authenticateThenGetRemote(runWhenDone = {
                    val elapsed = SystemClock.elapsedRealtime() - beginTime
                    Timber.d("db: initializeFirebase() complete in ${elapsed}ms")
                })
            } else {
                Timber.w("startup: FirebaseStartup() default Firebase app unavailable")
            }

            Timber.d("startup: FirebaseStartup() started")
            Timber.d("startup: FirebaseStartup() complete")
            // True means setup ran without throwing, not that Firebase is usable or a user is
            // signed in.
            true
        } catch (throwable: Throwable) {
            Timber.e(throwable, "FirebaseStartup caught exception")
            false
        }
    }

    override fun dependencies(): List<Class<out Startup<*>>> = listOf(
        NetworkOkStartup::class.java,
        // Ensure AppSecrets values are available before constructing Firebase options.
        AppSecretValuesStartup::class.java
    )

    override fun callCreateOnMainThread(): Boolean = false

    override fun waitOnMainThread(): Boolean = false

    private fun ensureDefaultFirebaseApp(context: Context): FirebaseApp? {
        // getInstance() throws when no default app exists, which is mapped to null here.
        val existingInstance = runCatching { FirebaseApp.getInstance() }.getOrNull()
        val shouldReplace = existingInstance?.let { app -> isRedactedFirebaseApp(app) } == true
        if (existingInstance != null && !shouldReplace) {
            return existingInstance
        }

        // Reached when there is no default app or the existing one is redacted; a failure here
        // yields null.
        return runCatching {
            val options = firebaseOptionsFromSecrets()
            // A redacted default app must be removed before a new default app can be registered.
            existingInstance?.delete()
            Firebase.initialize(context, options)
        }.onFailure { throwable ->
            Timber.e(throwable, "startup: FirebaseStartup() failed to initialize default app from AppSecrets")
        }.getOrNull()
    }

    private fun firebaseOptionsFromSecrets(): FirebaseOptions {
        val projectId = AppSecrets.fetchProperty("fb_project_id")
        val applicationId = AppSecrets.fetchProperty("fb_mobilesdk_app_id")
        // Takes the second colon-separated field, so "1:123:android:abc" yields "123"; an id with
        // no colon yields null.
        val senderId = applicationId.split(":").getOrNull(1)

        val builder = FirebaseOptions.Builder()
            .setApiKey(AppSecrets.fetchProperty("fb_api_key"))
            .setApplicationId(applicationId)
            .setDatabaseUrl(AppSecrets.fetchProperty("fb_firebase_url"))
            .setProjectId(projectId)
            .setStorageBucket(AppSecrets.fetchProperty("fb_storage_bucket"))

        // The sender id is set only when one could be parsed from the application id.
        if (!senderId.isNullOrBlank()) {
            builder.setGcmSenderId(senderId)
        }

        return builder.build()
    }

    private fun isRedactedFirebaseApp(app: FirebaseApp): Boolean {
        val appId = app.options.applicationId.trim()
        val projectId = app.options.projectId.orEmpty().trim()
        // Blank ids, or ids containing "xxx" in any case, mark the app as redacted; such an app is
        // replaced and Crashlytics stays off.
        return appId.isBlank() ||
            projectId.isBlank() ||
            appId.contains("xxx", ignoreCase = true) ||
            projectId.contains("xxx", ignoreCase = true)
    }
}
