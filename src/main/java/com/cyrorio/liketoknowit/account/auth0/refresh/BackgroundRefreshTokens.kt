package com.cyrorio.liketoknowit.account.auth0.refresh

import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService
import net.openid.appauth.GrantTypeValues
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import timber.log.Timber

class BackgroundRefreshTokens {

    fun refreshTokens(
        from: Any?,
        isDoNotQueue: Boolean = true,
        runWhenDone: (Boolean, AuthorizationException?) -> Unit
    ) {
        Timber.d("(+): refreshTokens()")

        // A queued request fails fast here: the caller gets false with no exception, while the
        // queued item runs later and the running refresh keeps its busy flag and callback.
        if (!isTokenRefreshPreCheckOk(isDoNotQueue, runWhenDone)) {
            runWhenDone(false, null)
            return
        }

        // Busy is set after the precheck, so the precheck sees whether other auth work is running.
        Auth0.auth0.isAuth0Busy = true
        // Later steps and the browser fallback all report through this stored callback, so a call
        // that is not queued replaces the callback of an earlier one.
        Auth0.auth0.runWhenDoneLogin = runWhenDone

        Timber.d("(+): refreshTokens() API Entry, from $from, busy? ${Auth0.auth0.isAuth0Busy}")
        if (Auth0.auth0.config.isInitialized) {
            doRefreshTokens()
        } else {
            // Refreshing needs the config, so an uninitialized config is set up first and the
            // refresh runs once init is done.
            Auth0.auth0.init { doRefreshTokens() }
        }
    }

    private fun browserSessionRefresh() = Auth0.auth0.session.browserSessionRefresh(Auth0.auth0.runWhenDoneLogin)

    // If not able to refresh tokens in background, start a webAuth flow so user can
    // refresh the session if it is still good in the browser.
    private fun doRefreshTokens(isDoNotQueue: Boolean = true) {
        Timber.d("(+): doRefreshTokens() busy? ${Auth0.auth0.isAuth0Busy}")

        // The queueing precheck already ran in refreshTokens; a request that fails here clears
        // busy and the caller gets false with no exception.
        if (!isTokenRefreshPreCheckOk(isDoNotQueue, Auth0.auth0.runWhenDoneLogin)) {
            Auth0.auth0.clearAuth0Busy()
            Auth0.auth0.runWhenDoneLogin(false, null)
            return
        }

        // Check the auth state to make sure we have data.
        Auth0.auth0.authStatePersist.readAuthState()

        // For this user type, without token history the browser is used instead.
        if (Auth0.auth0.config.configUserType == 1) {
            // For this user type a refresh token request is built from the last token and
            // authorization responses, so if either is missing the browser is used instead.
            when {
                (Auth0.auth0.config.auth0State?.lastTokenResponse == null) -> {
                    Timber.d("(+): refreshTokens() -> going to browser since we have no token history")
                    browserSessionRefresh().invoke(null)
                    return
                }
                (Auth0.auth0.config.auth0State?.lastAuthorizationResponse == null) -> {
                    Timber.d("(+): refreshTokens() -> going to browser since we have no token history")
                    browserSessionRefresh().invoke(null)
                    return
                }
            }
        }

        // Any exception while starting the refresh falls back to a browser session refresh rather
        // than reaching the caller.
        try {
            // If not publisher then just refresh tokens from updated auth config,
            // if publisher then use perform token with older data and a scope.
            refreshTokens()
        } catch (eBad: Exception) {
            Timber.d("(+): refreshTokens() -> browserSessionRefresh ERROR")
            browserSessionRefresh().invoke(null)
        }
    }

    private fun refreshTokens() {
        Shortcuts.authServiceOrNull(Auth0.auth0.currentAuth0Context.value) { authService ->
            if (authService != null) {
                Timber.d("(+): refreshTokens() -> perform() refresh via auth0, busy? ${Auth0.auth0.isAuth0Busy}")

                when {
                    // Publishers and this user type refresh with an explicit scope; everyone else
                    // refreshes through performActionWithFreshTokens.
                    Shortcuts.guaranteedUser.isPublisherByIdTokenAuth0() || Auth0.auth0.config.configUserType == 1 -> {
                        refreshTokenWithScope(authService, browserSessionRefresh())
                    }
                    else -> {
                        refreshTokenNullScope(authService, browserSessionRefresh())
                    }
                }
            } else {
                Timber.d("(+): refreshTokens() -> authService is null ERROR")
                // Without an auth service nothing can be requested, so the cycle is finished with
                // the empty exception.
                Auth0.auth0.completeRefreshCycle(Auth0.auth0.emptyAuthEx)
            }
        }
    }

    private fun isTokenRefreshPreCheckOk(
        isDoNotQueue: Boolean = true,
        runWhenDone: (Boolean, AuthorizationException?) -> Unit
    ): Boolean {
        return when {
            // No queueing is needed when the caller opted out or nothing else is running.
            isDoNotQueue || !Auth0.auth0.isAuth0Busy -> true
            else -> {
                // queueRequest returns false once the item is queued, so this precheck fails and
                // the caller stops here.
                return !Auth0.auth0.authIsBusyRequestQueue.queueRequest(
                    Auth0.auth0.authIsBusyRequestQueue.createRequestQueueItem(
                        null, runWhenDone
                    ),
                    isDoNotQueue
                )
            }
        }
    }

    fun refreshTokensDoNotQueueRequest(runWhenDone: (Boolean, AuthorizationException?) -> Unit) {
        Timber.d("(+): refreshTokensInternal(), busy? ${Auth0.auth0.isAuth0Busy}")
        // Passes true so a replayed queued request cannot be queued again.
        refreshTokens(BackgroundRefreshTokens::class.java.simpleName, true, runWhenDone)
    }

    private fun refreshTokenWithScope(authService: AuthorizationService, browserSessionRefresh: (ex: Throwable?) -> Unit) {
        Timber.d("(+): refreshTokenWithScope() -> attempting refresh via performTokenRequest")

        when {
            Auth0.auth0.config.auth0State?.lastTokenResponse == null -> {
                Auth0.auth0.session.browserSessionRefresh(Auth0.auth0.runWhenDoneLogin).invoke(null)
            }
            Auth0.auth0.config.auth0State?.lastAuthorizationResponse == null -> {
                Auth0.auth0.session.browserSessionRefresh(Auth0.auth0.runWhenDoneLogin).invoke(null)
            }
            else -> {
                // The endpoint configuration and client id come from the stored responses; the
                // checks above make the double-bang calls safe.
                val mTokenConfiguration = Auth0.auth0.config.auth0State?.lastTokenResponse!!.request.configuration
                val mTokenClientId = Auth0.auth0.config.auth0State?.lastAuthorizationResponse!!.request.clientId

                // Get new id token, then check for non-null id token.
                authService.performTokenRequest(
                    TokenRequest.Builder(mTokenConfiguration, mTokenClientId)
                        .setGrantType(GrantTypeValues.REFRESH_TOKEN)
                        .setScope(Auth0.auth0.config.configs?.comAuth0LoginScopes)
                        .setRefreshToken(Auth0.auth0.config.auth0State?.refreshToken)
                        .build()
                ) { tokenResponse, authEx ->
                    Timber.d("(+): refreshTokenWithScope(), back from call, authEx: $authEx")
                    // The auth state is updated first so that a failed request is also recorded
                    // before the result is handled.
                    Auth0.auth0.config.auth0State?.update(tokenResponse, authEx)
                    processRefreshedTokens(tokenResponse, authEx, browserSessionRefresh)
                }
            }
        }
    }

    private fun refreshTokenNullScope(authService: AuthorizationService, browserSessionRefresh: (ex: Throwable?) -> Unit) {
        Timber.d("(+): refreshTokenNullScope() -> attempting refresh via performActionWithFreshTokens")

        with(Auth0.auth0.config.auth0State) {
            this?.performActionWithFreshTokens(authService) { accessToken, idToken, authEx ->
                Timber.d("(+): refreshTokenNullScope(), back from call, authEx: $authEx")
                Auth0.auth0.requestTokens.processRefreshOrForceBrowserRefresh(accessToken, idToken, authEx, browserSessionRefresh)
            }
        }
    }

    private fun processRefreshedTokens(
        tokenResponse: TokenResponse?,
        authEx: AuthorizationException?,
        browserSessionRefresh: (ex: Throwable?) -> Unit
    ) {
        // A missing response turns into empty token strings, which downstream treats as a failed
        // refresh.
        Auth0.auth0.requestTokens.processRefreshOrForceBrowserRefresh(
            (tokenResponse?.accessToken ?: ""),
            (tokenResponse?.idToken ?: ""),
            authEx,
            browserSessionRefresh
        )
    }
}
