/*
 * Gets and processes login tokens through the shared auth0 object. requestTokens exchanges an
 * AppAuth authorization response for tokens; requestTokenResponse then stores them, fills the user
 * from them, and either processes them or starts escalation to the creator login.
 * requestTokensViaPassword is a separate two-stage path: an Auth0 SDK login with the user's email
 * and a prefixed refresh token, then an AppAuth refresh-token grant whose result is saved on the
 * user. Escalation choices read configUserType (1 is creator, 0 is consumer) and flags from
 * Shortcuts. processFreshOrRefreshedTokens is the shared last step, and it is also reached from
 * processRefreshOrForceBrowserRefresh after a token refresh.
 */
package com.cyrorio.liketoknowit.account.auth0.refresh

import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.Callback
import com.auth0.android.result.Credentials
import com.cyrorio.liketoknowit.account.AuthToken
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.auth0.Auth0.auth0
import com.cyrorio.liketoknowit.account.auth0.helpers.Logger.logDoneRefreshingTokens
import com.cyrorio.liketoknowit.account.auth0.helpers.Logger.logEsalateOrProcessPublisherAsConsumer
import com.cyrorio.liketoknowit.account.auth0.helpers.Logger.logPreCheckEscalationIsOk
import com.cyrorio.liketoknowit.account.auth0.helpers.Logger.logProcessFreshOrRefreshedError
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts.authServiceOrNull
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts.blockSocialAuthEscalation
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts.canEscalate
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts.guaranteedUser
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts.isUserExpired
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts.publisherByIdButNotYetByScope
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.video.VideoManager

import common.extensions.KotlinExtensions.nullIfBlank

import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.GrantTypeValues
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

class RequestTokens : KoinComponent {
    val videoManager: VideoManager by inject()

    /**
     * Set to true the first time notifyPublisherUsingSSO shows the SSO notice, so each instance
     * shows that notice at most once.
     */
    var shownNotifyNoSocialAuthForInfluencers = false

    /**
     * Marks auth0 busy, then asks the AppAuth service for the current context to exchange
     * authResponse for tokens; the answer arrives in requestTokenResponse. If there is no service,
     * or starting the request throws, the user is logged out without the logging-out screen.
     */
    fun requestTokens(authResponse: AuthorizationResponse) {
        Timber.d("(+): requestTokens(), busy? ${auth0.isAuth0Busy}")
        // Set before the request starts; nothing in this class clears it.
        auth0.isAuth0Busy = true

        try {
            authServiceOrNull(auth0.currentAuth0Context.value) { authService ->
                if (authService != null) {
                    // The callback receives the response, the exception, or both, and
                    // requestTokenResponse handles every combination.
                    authService.performTokenRequest(
                        authResponse.createTokenExchangeRequest()
                    ) { tokenResponse, ex -> requestTokenResponse(tokenResponse, ex) }
                } else {
                    Timber.e("requestTokens: can't get authService, logging out")
                    auth0.logout.callBaseActivityLogout(showLoggingOut = false)
                }
            }
        } catch (e: Exception) {
            // Only exceptions thrown while starting the request land here; problems with the
            // result are handled in requestTokenResponse.
            Timber.e(e, "attempt token request")
            auth0.logout.callBaseActivityLogout(showLoggingOut = false)
        }
    }

    /**
     * Reports through runWhenDone, with (true, null) on success and (false, cause) on any failure.
     * Stage one logs in with the Auth0 SDK here, and stage two runs in
     * requestTokenViaPasswordSuccess.
     */
    fun requestTokensViaPassword(runWhenDone: (Boolean, Exception?) -> Unit) {
        try {
            // With no email or a blank refresh token this throws, so the catch below reports the
            // failure through runWhenDone.
            val email = guaranteedUser.email ?: throw Exception("email not available")
            val token = guaranteedUser.authToken?.refreshToken?.nullIfBlank() ?: throw Exception("refresh token not available")

            @Suppress("LocalVariableName")
            val SigilRT = "SigilRT-$token"

            // 1 = creator / influencer, 0 = consumer
            auth0.config.configUserType =
                if (guaranteedUser.isPublisherById()) 1 else 0
            // The same applies when configs or the login scopes are missing.
            val scope = auth0.config.configs?.comAuth0LoginScopes ?: throw Exception("login scopes not available")
            // A missing client id or domain falls back to an empty string here rather than
            // throwing, unlike the missing scope above.
            val authCli = AuthenticationAPIClient(
                com.auth0.android.Auth0(
                    auth0.config.configs?.comAuth0ClientId ?: "",
                    auth0.config.configs?.comAuth0Domain ?: ""
                )
            )

            // Uses the same test that set configUserType, so a publisher gets "InfluencerUser"
            // together with type 1, and everyone else gets "ConsumerUser" with type 0.
            val setUserProfile = if (guaranteedUser.isPublisherById()) "InfluencerUser" else "ConsumerUser"
            val loginClient = authCli.login(email, SigilRT, setUserProfile)
            // A failed login arrives through onFailure rather than the catch below.
            loginClient
                .setAudience(auth0.config.configs?.comAuth0LoginAudience ?: "")
                .setScope(scope)
                .start(object : Callback<Credentials, AuthenticationException> {
                    override fun onSuccess(credentials: Credentials) {
                        requestTokenViaPasswordSuccess(scope, credentials, runWhenDone)
                    }

                    override fun onFailure(error: AuthenticationException) {
                        requestTokenViaPasswordFail(error, runWhenDone)
                    }
                })
        } catch (e: Exception) {
            runWhenDone(false, e)
        }
    }

    /**
     * Exchanges the refresh token from the Auth0 login for AppAuth tokens, using a REFRESH_TOKEN
     * grant with the same scope, after auth0.init. On success it updates the auth state, clears
     * the stored password, stores an AuthToken built from the login credentials and saves the
     * user. When authService is null, runWhenDone is not called.
     */
    private fun requestTokenViaPasswordSuccess(
        scope: String,
        credentials: Credentials,
        runWhenDone: (Boolean, Exception?) -> Unit)
    {
        val latestActivity = RsApplication.appBase.latestActivity
        // With no current activity nothing is requested and runWhenDone reports a failure.
        if (latestActivity != null) {
            auth0.init {
                authServiceOrNull(latestActivity) { authService ->
                    if (authService != null) {
                        try {
                            // The !! assertions throw when serviceConfig or the client id is
                            // missing; that exception reaches runWhenDone through the catch below.
                            authService.performTokenRequest(
                                TokenRequest.Builder(
                                    auth0.config.serviceConfig!!,
                                    auth0.config.configs?.comAuth0ClientId!!
                                ).setGrantType(GrantTypeValues.REFRESH_TOKEN)
                                    .setScope(scope)
                                    .setRefreshToken(credentials.refreshToken)
                                    .build()
                            ) { tokenResponse, ex ->
                                if (ex == null) {
                                    // ex is null on this branch, so the state is updated from the
                                    // response alone.
                                    auth0.config.auth0State?.update(tokenResponse, ex)
                                    guaranteedUser.setPassword(null)
                                    // Example: if expiresAt is one hour ahead, expires is that
                                    // time in epoch milliseconds, and the lifetime argument below
                                    // is about 3,600,000.
                                    val expires = credentials.expiresAt.toInstant().toEpochMilli()
                                    with(credentials) {
                                        // Every field comes from the login credentials, not from
                                        // tokenResponse of the refresh grant.
                                        guaranteedUser.updateToken(
                                            AuthToken(
                                                type,
                                                expires - System.currentTimeMillis(),
                                                expires,
                                                refreshToken,
                                                idToken,
                                                accessToken,
                                                credentials.scope
                                            )
                                        )
                                    }
                                    guaranteedUser.save()
                                    runWhenDone(true, null)
                                } else
                                    runWhenDone(false, ex)
                            }
                        } catch (e: Exception) {
                            runWhenDone(false, e)
                        }
                    }
                }
            }
        } else
            runWhenDone(false, Exception("no current activity"))
    }

    /**
     * Records the current time in milliseconds with AppConfig, then passes the login error on.
     */
    private fun requestTokenViaPasswordFail(error: Exception, runWhenDone: (Boolean, Exception?) -> Unit) {
        AppConfig.setIsOkToTryMigrateTokenSigilToAuth0(System.currentTimeMillis())
        runWhenDone(false, error)
    }

    /**
     * Handles the result of requestTokens. Every path except the early return after
     * setUserFromTokenResponse ends in the logout at the bottom.
     */
    private fun requestTokenResponse(tokenResponse: TokenResponse?, authEx: AuthorizationException?) {
        try {
            Timber.d("(+): requestTokens(), tokenResponse: $tokenResponse")

            // The state is updated and written before the null check, so an error response is also
            // persisted.
            auth0.config.auth0State?.update(tokenResponse, authEx)

            auth0.authStatePersist.writeAuthState()

            if (tokenResponse == null) {
                throw Exception("tokens not available")
            }

            // populate user from token
            if (auth0.user.setUserFromTokenResponse(tokenResponse)) {
                Timber.d("(+): requestTokens(), tokens ok, either escalate or process just-received tokens")
                // The return skips the logout below.
                escalateOrProcessFreshTokens(tokenResponse, authEx)
                return
            } else
                Timber.d("(+): requestTokens(), tokenResponse no email, logging out")

        } catch (e: Exception) {
            Timber.e(e, "requestTokens: ${e.localizedMessage ?: e.message}")
        }
        // Reached when the response is null, when the user cannot be set from the tokens, or when
        // anything above throws.
        auth0.logout.callBaseActivityLogout(showLoggingOut = false)
    }

    /**
     * Returns true to proceed with escalation, false to skip it, and null when the SSO notice was
     * just shown, in which case the caller stops. Type 1 users and users who need no escalation
     * get false. If escalation is blocked, the result is false for a check-only call and otherwise
     * whatever notifyPublisherUsingSSO returns.
     */
    private fun preCheckEscalation(isCheckOnly: Boolean = false): Boolean? {
        Timber.d("(+): preCheckEscalation() - requires: $publisherByIdButNotYetByScope, busy? ${auth0.isAuth0Busy}")

        if (auth0.config.configUserType == 1) {
            Timber.d("(+): preCheckEscalation() - CREATOR, already escalated, leave with false")
            return false
        }

        if (canEscalate || publisherByIdButNotYetByScope) {
            if (blockSocialAuthEscalation) {
                Timber.d("(+): tryEscalatingPrivileges() - already asked, user wants to stay signed in")
                // Example: the first blocked call shows the notice and returns null, and a later
                // blocked call returns true, so escalation then goes ahead.
                return if (isCheckOnly) false else notifyPublisherUsingSSO()
            } else
                logPreCheckEscalationIsOk(isCheckOnly)
        } else {
            Timber.d("(+): tryEscalatingPrivileges() - doesn't require escalation")
            return false
        }
        return true
    }

    /**
     * Returns null only on the call that shows the notice and true on every call after it.
     */
    private fun notifyPublisherUsingSSO(): Boolean? {
        if (!shownNotifyNoSocialAuthForInfluencers) {
            shownNotifyNoSocialAuthForInfluencers = true
            auth0.errors.showPublisherUsingSSO()
            return null
        }
        return true
    }

    /**
     * A type 1 user goes straight to the web escalation. A logged-in, unexpired consumer finishes
     * with success without escalating. Any other user is logged out of Auth0 and then restarted as
     * a creator.
     */
    private fun startEscalateToPublisherAuth() {
        Timber.d("(+): escalateOrProcessFreshTokens(), can escalate")

        if (auth0.config.configUserType == 1) {
            Timber.d("(+): escalateOrProcessFreshTokens(), CREATOR headed to escalateToPublisherAuth()")
            auth0.webAuth.escalateToPublisherAuth()
        } else if (guaranteedUser.isLoggedIn && !isUserExpired()) {
            auth0.singleExitAuth(true, null, auth0.runWhenDoneLogin)
        } else {
            // Tricky bit, we need the Callback behavior of logout to happen, followed by a new auth
            Timber.d("(+): escalateOrProcessFreshTokens(), changing to CREATOR, logging out and starting over with AuthActivity")
            auth0.logout.logoutJustAuth0 { _, _ ->
                BaseActivity.finishLoggingOut(
                    auth0.currentAuth0Context.value, showAuth = true, logoutAuth0 = true
                )
                // Runs inside the logout callback after finishLoggingOut, so the switch to creator
                // happens only once the logout has completed.
                setAsCreatorAndEscalate()
            }
        }
    }

    /**
     * configUserType is persisted through User.saveAuth0Config before the web escalation begins,
     * and escalationWasAttempted is reset so that escalation is tracked again.
     */
    private fun setAsCreatorAndEscalate() {
        auth0.config.configUserType = 1
        User.saveAuth0Config()

        auth0.escalationWasAttempted = false
        Timber.d("(+): escalateOrProcessFreshTokens(), CREATOR headed to AuthActivity")
        auth0.webAuth.escalateToPublisherAuth()
    }

    /**
     * Passes isRefreshingTokens as false. The browserSessionRefresh built here is called only if
     * authEx is non-null.
     */
    private fun startProcessFreshOrRefreshedTokens(tokenResponse: TokenResponse, authEx: AuthorizationException?) {
        processFreshOrRefreshedTokens(
            tokenResponse.accessToken, tokenResponse.idToken, authEx, false,
            browserSessionRefresh = auth0.session.browserSessionRefresh(auth0.runWhenDoneLogin)
        )
    }

     private fun escalateOrProcessFreshTokens(tokenResponse: TokenResponse, authEx: AuthorizationException?) {
        Timber.d("(+): escalateOrProcessFreshTokens()")

        // Because && binds tighter than ||, tokens are processed directly when it is not an
        // initial login and the user is not type 1, when the id token does not mark a publisher,
        // or when the scope already does. Only a publisher marked by the id token but not by the
        // scope, on an initial login or as type 1, goes on to the escalation check.
        if (!auth0.lastAuthWasInitial && auth0.config.configUserType != 1 ||
            !guaranteedUser.isPublisherByIdTokenAuth0() ||
            guaranteedUser.isPublisherByScopeAuth0()) {
            Timber.d("(+): escalateOrProcessFreshTokens() -> processFreshOrRefreshedTokens()")

            startProcessFreshOrRefreshedTokens(tokenResponse, authEx)

            auth0.escalationWasAttempted = true
            return
        }
         logEsalateOrProcessPublisherAsConsumer()
        // A null result ends the flow here without calling any completion, while the SSO notice is
        // shown.
        val canEscalate = preCheckEscalation() ?: return
        if (canEscalate)
            startEscalateToPublisherAuth()
        else if (auth0.config.configUserType == 1) {
            Timber.d("(+): escalateOrProcessFreshTokens(), already has scope")

            startProcessFreshOrRefreshedTokens(tokenResponse, authEx)

            auth0.escalationWasAttempted = true
        } else {
            Timber.d("(+): escalateOrProcessFreshTokens(), CANNOT escalate - runWhenDone(false)")
            // Reports failure to runWhenDoneLogin with auth0.emptyAuthEx.
            auth0.singleExitAuth(false, auth0.emptyAuthEx, auth0.runWhenDoneLogin)
        }
    }

    /**
     * Entry point after a token refresh. It logs the result and processes it with
     * isRefreshingTokens set to true.
     */
    fun processRefreshOrForceBrowserRefresh(
        accessToken: String?, idToken: String?, authEx: AuthorizationException?,
        browserSessionRefresh: (Throwable) -> Unit
    ) {
        logDoneRefreshingTokens(accessToken, idToken, authEx)

        Timber.d("(+): refreshTokens() -> process() refreshed, busy? ${auth0.isAuth0Busy}, ex: $authEx")

        processFreshOrRefreshedTokens(accessToken, idToken, authEx, true, browserSessionRefresh)
    }

    /**
     * Writes the auth state first. Without an error, a publisher by scope gets influencer data
     * fetched, and anyone else only gets user info set. With an error, browserSessionRefresh
     * receives the exception. isRefreshingTokens only affects the error log.
     */
    private fun processFreshOrRefreshedTokens(
        accessToken: String?,
        idToken: String?,
        authEx: AuthorizationException?,
        isRefreshingTokens: Boolean,
        browserSessionRefresh: (Throwable) -> Unit
    ) {
        Timber.d("(+): processRefreshedTokens(), busy? ${auth0.isAuth0Busy}")

        auth0.authStatePersist.writeAuthState()

        if (authEx == null) {
            Timber.d("(+): processRefreshedTokens() - isPublisherByIdToken: ${guaranteedUser.isPublisherByScopeAuth0()}")

            if (guaranteedUser.isPublisherByScopeAuth0()) {
                Timber.d("(+): processRefreshedTokens -> fetchInfluencerDataAndComplete()")

                // authEx is null on this branch.
                auth0.fetchInfluencerDataAndComplete(accessToken, idToken, authEx)
            } else {
                Timber.d("(+): processRefreshedTokens -> setUserInfoAndComplete()")

                // Consumer, not fetching influencer data
                auth0.setUserInfoAndComplete(accessToken, idToken, authEx)
            }
        } else {
            Timber.d("(+): processRefreshedTokens() - exception != null: ex: $authEx, ${authEx.error}")

            logProcessFreshOrRefreshedError(accessToken, idToken, isRefreshingTokens)

            browserSessionRefresh(authEx)
        }
    }
}
