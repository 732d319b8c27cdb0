/*
 * Prepares the AppAuth service configuration for Auth0 and hands it to callbacks, using shared
 * flags on Auth0.auth0.config so that callers do not start a second setup. init either polls for a
 * setup already in progress or calls doInit. doInit marks setup as running, reads the stored auth
 * state and reaches serviceConfigIf through Shortcuts.authServiceOrNull. serviceConfigIf reuses a
 * cached configuration or fetches one through setServiceConfig. Within init, each path that waits
 * or fetches calls doneInitializing before the caller's callback. buildAuth and
 * initThenRunWhenDone build on this with an authorization-request builder and clean-up after
 * setup.
 */
package com.cyrorio.liketoknowit.account.auth0.initializers

import android.net.Uri

import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts

import common.CoroutineScope

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues

import timber.log.Timber

class Initialize {
    fun init(
        waitIfAlreadyInitializing: Boolean = true,
        runWhenDone: (AuthorizationServiceConfiguration) -> Unit
    ) {
        Timber.d("(+): startup: init() busy? ${Auth0.auth0.isAuth0Busy}")
        when {
            Auth0.auth0.config.isInitializing -> {
                // When waitIfAlreadyInitializing is false and setup is already running, nothing is
                // called and runWhenDone never fires.
                if (waitIfAlreadyInitializing) {
                    waitForInit {
                        doneInitializing()

                        runWhenDone(it)
                    }
                }
            }

            else -> doInit(runWhenDone)
        }
    }

    /**
     * Setup is skipped only when the initialized flag is set and a configuration is also cached;
     * otherwise setup starts again.
     */
    private fun doInit(runWhenDone: (AuthorizationServiceConfiguration) -> Unit) {
        when {
            Auth0.auth0.config.isInitialized && Auth0.auth0.config.serviceConfig != null ->
                runWhenDone(Auth0.auth0.config.serviceConfig!!)

            else -> {
                Timber.d("(+): startup: init() -> initializing")

                // This is set before any work so that concurrent init calls take the waiting
                // branch instead of starting a second setup.
                Auth0.auth0.config.isInitializing = true
                Auth0.auth0.clearAuth0Busy()

                Auth0.auth0.authStatePersist.readAuthState()

                Shortcuts.authServiceOrNull(Auth0.auth0.currentAuth0Context.value) {
                    serviceConfigIf {
                        doneInitializing()

                        runWhenDone(it)
                    }
                }
            }
        }
    }

    private fun doneInitializing() {
        Auth0.auth0.config.isInitializing = false
        Auth0.auth0.config.isInitialized = true
    }

    /**
     * Polls every 50 ms for up to 2000 ms (40 delays). It moves on to serviceConfigIf even if the
     * other setup is still running, and serviceConfigIf then fetches a configuration itself when
     * none is cached.
     */
    fun waitForInit(runWhenDone: (AuthorizationServiceConfiguration) -> Unit) {
        CoroutineScope.mainScope.launch {
            var maxMillis = 2000
            val sleepFor = 50L

            while (Auth0.auth0.config.isInitializing && maxMillis > 0) {
                maxMillis -= sleepFor.toInt()
                delay(sleepFor)
            }

            serviceConfigIf(runWhenDone)
        }
    }

    fun serviceConfigIf(runWhenDone: (AuthorizationServiceConfiguration) -> Unit) {
        when (val serviceConfig = Auth0.auth0.config.serviceConfig) {
            null -> setServiceConfig(runWhenDone)

            else -> runWhenDone(serviceConfig)
        }
    }

    fun setServiceConfig(runWhenDone: (AuthorizationServiceConfiguration) -> Unit) {
        val issuer = Auth0.auth0.config.configs?.comAuth0Domain ?: ""

        // fetchFromIssuer loads the OpenID discovery document under the issuer and passes either a
        // configuration or an exception to this callback.
        AuthorizationServiceConfiguration.fetchFromIssuer(
            Uri.parse("https://$issuer/")
        ) { svcConfig, ex ->
            Auth0.auth0.config.serviceConfig = when {
                svcConfig != null -> svcConfig
                else -> {
                    // When the fetch fails, the endpoints are built from the domain's /authorize
                    // and /oauth/token paths. This configuration has no discovery document, so the
                    // user-info endpoint below becomes empty.
                    AuthorizationServiceConfiguration(
                        Uri.parse("https://${Auth0.auth0.config.configs?.comAuth0Domain ?: ""}/authorize"),
                        Uri.parse("https://${Auth0.auth0.config.configs?.comAuth0Domain ?: ""}/oauth/token")
                    )
                }
            }

            Auth0.auth0.config.userInfoEndpoint = Auth0.auth0.config.let {
                try {
                    // docJson.get throws when the key is missing, and the catch below handles it.
                    // A missing key, a non-string value or no discovery document all yield an
                    // empty string.
                    when (val userInfo = it.serviceConfig?.discoveryDoc?.docJson?.get("userinfo_endpoint")) {
                        is String -> userInfo
                        else -> null
                    }
                } catch (e: Exception) {
                    null
                } ?: ""
            }

            // This is non-null because it was assigned just above.
            runWhenDone(Auth0.auth0.config.serviceConfig!!)
        }
    }

    /**
     * Returns an unbuilt authorization-code builder, so the caller can add parameters before
     * build(). Missing config values become empty strings.
     */
    fun buildAuth(runWhenDone: (AuthorizationRequest.Builder) -> Unit) {
        serviceConfigIf {
            runWhenDone(
                AuthorizationRequest.Builder(
                    it,
                    Auth0.auth0.config.configs?.comAuth0ClientId ?: "",
                    ResponseTypeValues.CODE,
                    Uri.parse(Auth0.auth0.config.configs?.comAuth0RedirectUrl ?: "")
                )
            )
        }
    }

    fun initThenRunWhenDone(runWhenDone: () -> Unit) {
        Timber.d("(+): startup: initThenRunWhenDone() about to init(), busy? ${Auth0.auth0.isAuth0Busy}")

        // The busy flag is cleared here and, if doInit starts setup, cleared again there.
        Auth0.auth0.clearAuth0Busy()

        init {
            Timber.d("(+): startup: initThenRunWhenDone() out of init")

            // The escalation flag is reset only for publisher users, after setup and before the
            // caller's callback.
            if (Shortcuts.guaranteedUser.isPublisherByScopeAuth0) {
                Timber.d("(+): startup: initThenRunWhenDone() -> clearEscalationWasAttempted()")

                Auth0.auth0.clearEscalationWasAttempted()
            }

            runWhenDone()
        }
    }
}
