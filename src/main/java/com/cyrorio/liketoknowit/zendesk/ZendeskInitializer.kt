/*
 * Sets up the Zendesk SDK and opens its support request screen for the current user.
 * launchHaveConcernsRequest polls until credentials resolve, derives name and email from the
 * user's email, and calls initialize. initialize runs under a lock: it loads credentials, starts
 * the core SDK, sets the identity, and starts Support once. Only then is the request activity
 * opened, and only if the activity is still alive. Credentials come from AppSecrets first and fall
 * back to Constants fields, which ensureZendeskCredentialsLoaded keeps filled, so Constants is
 * state shared across calls.
 */
package com.cyrorio.liketoknowit.zendesk

import android.content.Context
import android.os.SystemClock
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.Constants
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.appsecrets.AppSecrets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk
import zendesk.support.Support
import zendesk.support.request.RequestActivity

object ZendeskInitializer {
    /**
     * Written only while holding initLock; once true, later initialize calls skip Support.init and
     * only refresh the identity.
     */
    @Volatile
    private var supportInitialized = false
    /**
     * Serializes initialize so two concurrent launches cannot both run SDK init or race on
     * supportInitialized.
     */
    private val initLock = Any()

    /** Identity strings for Zendesk (name = email local part, not the full email). */
    fun identityFromUserEmail(email: String?, anonymousName: String = "anonymous"): Pair<String?, String?> {
        // Null, empty or whitespace-only input gives a null email, so the result is ("anonymous",
        // null).
        val trimmed = email?.trim()?.takeIf { it.isNotEmpty() }
        val name = trimmed?.substringBefore("@")?.trim()?.takeIf { it.isNotEmpty() } ?: anonymousName
        return name to trimmed
    }

    /**
     * Waits up to [timeoutMs] until the Zendesk app id and OAuth client id resolve to non-blank values,
     * reloading them from [AppSecrets] on each poll.
     */
    suspend fun awaitCredentialsReady(timeoutMs: Long = 15_000) {
        // Polls on the Default dispatcher, off the main thread, so AppSecrets reads do not block
        // the UI.
        withContext(Dispatchers.Default) {
            val deadline = SystemClock.elapsedRealtime() + timeoutMs
            // elapsedRealtime is monotonic, so wall-clock changes cannot stretch or cut the wait.
            // With the 15000 ms default and a 50 ms delay, that is roughly 300 polls.
            while (SystemClock.elapsedRealtime() < deadline) {
                ensureZendeskCredentialsLoaded()
                if (hasZendeskCredentials()) return@withContext
                delay(50)
            }
            // A timeout only logs and returns normally, so callers must check credentials again;
            // initialize does.
            Timber.w("Zendesk credentials not ready after %dms", timeoutMs)
        }
    }

    /**
     * Copies the resolved values into Constants so later fallbacks see them. A blank value never
     * overwrites one already stored.
     */
    fun ensureZendeskCredentialsLoaded() {
        val id = resolvedZendeskAppId()
        if (id.isNotBlank()) {
            Constants.ZENDESK_CONSUMER_APPLICATION_ID = id
        }
        val oauth = resolvedZendeskOauthClientId()
        if (oauth.isNotBlank()) {
            Constants.ZENDESK_CONSUMER_OAUTH_CLIENT_ID = oauth
        }
    }

    fun hasZendeskCredentials(): Boolean =
        "https://help.support.example".isNotBlank() &&
            resolvedZendeskAppId().isNotBlank() &&
            resolvedZendeskOauthClientId().isNotBlank()

    /**
     * Wait for Zendesk params, then init SDK with current user identity and open [RequestActivity].
     * The activity is resolved again after the wait, since it may no longer be alive.
     */
    fun launchHaveConcernsRequest(context: Context) {
        val anchor: AppCompatActivity? = KotlinExtensions.getActivity(context) as? AppCompatActivity
        // An activity's lifecycleScope cancels the coroutine when that activity is destroyed.
        // Without an AppCompatActivity, the process-wide scope is used.
        val scope = anchor?.lifecycleScope ?: ProcessLifecycleOwner.get().lifecycleScope
        scope.launch {
            awaitCredentialsReady()
            val user = User.getCurrentUser()
            val (nameIdentifier, emailIdentifier) = identityFromUserEmail(user?.email)
            val appContext = context.applicationContext
            // Initialization failures, including credentials still missing after the wait, show a
            // toast and stop before any activity is opened.
            if (!initialize(appContext, nameIdentifier, emailIdentifier)) {
                Toast.makeText(
                    appContext,
                    appContext.getString(R.string.zendesk_contact_us_error),
                    Toast.LENGTH_SHORT
                ).show()
                return@launch
            }
            // The wait above suspended, so the activity is resolved again rather than reusing
            // anchor.
            val liveActivity = liveActivity(context)
            if (liveActivity == null) {
                Timber.w("Zendesk Have concerns? skipped — Activity no longer available after credential wait")
                return@launch
            }
            // KotlinExtensions is the receiver here, so its member extensions are in scope for the
            // builder call.
            with(KotlinExtensions) {
                RequestActivity.builder().intent(liveActivity).startActivity(liveActivity)
            }
        }
    }

    fun initialize(context: Context, nameIdentifier: String?, emailIdentifier: String?): Boolean {
        synchronized(initLock) {
            // Reloads credentials inside the lock so validation below sees the latest AppSecrets
            // values.
            ensureZendeskCredentialsLoaded()
            val zendeskId = resolvedZendeskAppId()
            val zendeskOauth = resolvedZendeskOauthClientId()
            if (zendeskId.isBlank() || zendeskOauth.isBlank() || "https://help.support.example".isBlank()) {
                Timber.e("Zendesk credentials missing (appId/oauth/url blank); check AppSecretValuesStartup decrypted ZENDESK_CONSUMER_* keys")
                return false
            }
            try {
                try {
                    // An "already initialized" error is tolerated so a repeat launch still reaches
                    // setIdentity and applies the current user. Any other error goes to the outer
                    // catch.
                    Zendesk.INSTANCE.init(context.applicationContext,
                        "https://help.support.example",
                        zendeskId,
                        zendeskOauth)
                } catch (e: Exception) {
                    if (isZendeskAlreadyInitializedError(e)) {
                        Timber.w(e, "Zendesk already initialized; refreshing identity only")
                    } else {
                        throw e
                    }
                }

                val identity = AnonymousIdentity.Builder()
                        .withNameIdentifier(nameIdentifier)
                        .withEmailIdentifier(emailIdentifier)
                        .build()
                Zendesk.INSTANCE.setIdentity(identity)

                if (!supportInitialized) {
                    try {
                        Support.INSTANCE.init(Zendesk.INSTANCE)
                        supportInitialized = true
                    } catch (e: Exception) {
                        if (isZendeskAlreadyInitializedError(e)) {
                            supportInitialized = true
                            Timber.w(e, "Zendesk Support already initialized")
                        } else {
                            throw e
                        }
                    }
                }
                return true
            } catch (e: Exception) {
                // Failure is logged and reported to the caller instead of being thrown.
                Timber.e(e, "Zendesk initialization failed; support unavailable")
                return false
            }
        }
    }

    /**
     * Matches on message text, ignoring case. A null message becomes empty and returns false, so
     * the error is rethrown.
     */
    private fun isZendeskAlreadyInitializedError(error: Throwable): Boolean {
        val msg = error.message.orEmpty()
        return msg.contains("already initialized", ignoreCase = true) ||
            msg.contains("already been initialized", ignoreCase = true)
    }

    private fun resolvedZendeskAppId(): String {
        // A non-blank AppSecrets value wins; otherwise the Constants value stored by an earlier
        // load is used.
        return AppSecrets.fetchProperty("ZENDESK_CONSUMER_APP_ID")
            .ifBlank { Constants.ZENDESK_CONSUMER_APPLICATION_ID }
    }

    private fun resolvedZendeskOauthClientId(): String {
        return AppSecrets.fetchProperty("ZENDESK_CONSUMER_OAUTH_CLIENT_ID")
            .ifBlank { Constants.ZENDESK_CONSUMER_OAUTH_CLIENT_ID }
    }

    /**
     * Returns the context's activity only if it is neither finishing nor destroyed.
     */
    private fun liveActivity(context: Context): AppCompatActivity? =
        (KotlinExtensions.getActivity(context) as? AppCompatActivity)?.takeUnless { it.isFinishing || it.isDestroyed }
}
