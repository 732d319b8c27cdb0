/*
 * Answers auth questions about the current user, the Auth0 singleton, splash session state and the
 * video manager's background flag. It also supplies an AppAuth AuthorizationService that only
 * opens Chrome or Samsung custom tabs or Firefox. Most checks read guaranteedUser, so just asking
 * one can install an empty current user. Several public members wrap an unlogged check and pass
 * its value to Logger before returning it.
 */
package com.cyrorio.liketoknowit.account.auth0.helpers

import android.content.Context

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.utilities.SplashGlobals
import com.cyrorio.liketoknowit.video.VideoManager

import common.CoroutineScope

import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationService
import net.openid.appauth.browser.BrowserAllowList
import net.openid.appauth.browser.VersionedBrowserMatcher

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

object Shortcuts : KoinComponent {
    private val videoManager: VideoManager by inject()

    val guaranteedUser: User
        get() {
            // When there is no current user, one is created with an empty id and null tokens, so
            // reading this has a side effect.
            return User.getCurrentUser() ?: Auth0.auth0.setCurrentUser("", null, null)
        }

    fun authServiceOrNull(context: Context, runWhenDone: (AuthorizationService?) -> Unit) {
        // When the user already holds a service, it goes to runWhenDone at once on the calling
        // thread. The elvis branch runs only when authService is null, because let returns Unit
        // otherwise.
        guaranteedUser.authService?.let { runWhenDone(it) }
            ?: WaitForPredicate(
                CoroutineScope.mainScope,
                {
                    // Each evaluation tries to build a fresh service and stores it on the user
                    // before returning true, so polling stops after the first construction that
                    // succeeds.
                    var service: AuthorizationService? = null
                    try {
                        service = AuthorizationService(
                            context,
                            AppAuthConfiguration.Builder()
                                .setBrowserMatcher(
                                    BrowserAllowList(
                                        VersionedBrowserMatcher.CHROME_CUSTOM_TAB,
                                        VersionedBrowserMatcher.SAMSUNG_CUSTOM_TAB,
                                        VersionedBrowserMatcher.FIREFOX_BROWSER
                                    )
                                ).build()
                        )
                        guaranteedUser.authService = service
                    } catch (e: Exception) {
                        // A failed construction is logged and reported as false instead of being
                        // thrown.
                        Timber.e(e, "Error creating AuthorizationService")
                        service = null
                    }

                    service != null
                },
                3000L,
                333L,
                onFallthrough = {
                    runWhenDone(guaranteedUser.authService)
                },
                onFail = {
                    runWhenDone(guaranteedUser.authService)
                },
                onSuccess = {
                    runWhenDone(guaranteedUser.authService)
                },
            ).waitFor()
    }

    val blockSocialAuthEscalation: Boolean
        get() {
            // True only for a logged-in user who is a publisher by id and uses social auth.
            // isLoggedInSocialAuthPublisher checks login again.
            return isUserLoggedIn() && isLoggedInSocialAuthPublisher()
        }

    fun isLoggedInSocialAuthPublisher(): Boolean{
        return isUserLoggedIn() && guaranteedUser.isPublisherById() && isUserSocialAuth()
    }

    private fun isReadyToRefreshTokensNow(): Boolean {
        // All five must hold: Auth0 is idle, the session is established, the video manager is not
        // backgrounded, and config is initialized and not mid-initialization. The first false one
        // short-circuits the rest.
        return !Auth0.auth0.isAuth0Busy()
                && SplashGlobals.sessionIsEstablished
                && !videoManager.isBackgrounded
                && Auth0.auth0.config.isInitialized
                && !Auth0.auth0.config.isInitializing
    }

    fun isReadyToRefreshTokens(): Boolean {
        // The readiness conditions are evaluated once for the log and again for the return value.
        Logger.logIsReadyToRefreshTokens(isReadyToRefreshTokensNow(), videoManager.isBackgrounded)
        return isReadyToRefreshTokensNow()
    }

    fun isUserAuth0(): Boolean {
        return guaranteedUser.isAuth0Token(null)
    }

    fun isUserSocialAuth(): Boolean {
        // Reads the current user directly instead of guaranteedUser, so it returns false without
        // creating a user when none is set.
        return User.getCurrentUser()?.isSocialAuth() == true
    }


    fun isUserLoggedIn(): Boolean {
        return guaranteedUser.isLoggedIn()
    }

    fun isUserExpired(): Boolean {
        return guaranteedUser.hasTokenExpired()
    }

    fun isUserAlmostExpired(): Boolean {
        return guaranteedUser.tokenCanBeRefreshed(null)
    }

    fun isUserPastAlmostExpired(): Boolean {
        return guaranteedUser.tokenPastCanBeRefreshed(null)
    }

    fun isUserLoggedInAndNotExpired(): Boolean {
        return isUserLoggedIn() && !isUserExpired()
    }

    fun isUserLoggedInAndExpired(): Boolean {
        return isUserLoggedIn() && isUserExpired()
    }

    fun isUserLoggedInAndAlmostExpired(): Boolean {
        return isUserLoggedIn() && isUserAlmostExpired()
    }

    fun isUserLoggedInAndExpiredOrAlmostExpired(): Boolean {
        return isUserLoggedIn() && (isUserExpired() || isUserAlmostExpired())
    }

    val _canEscalate: Boolean
        get() {
            // True until Auth0 records an escalation attempt, and only for a user who is a
            // publisher by id token.
            return !Auth0.auth0.escalationWasAttempted && guaranteedUser.isPublisherByIdTokenAuth0()
        }

    val canEscalate: Boolean
        get() {
            Logger.logCanEscalate(_canEscalate)
            return _canEscalate
        }

    /**
     * canEscalate is checked first; if it is false the scope check is skipped.
     */
    val _requiresEscalation: Boolean
        get() {
            return canEscalate && !guaranteedUser.isPublisherByScopeAuth0()
        }

    val publisherByIdButNotYetByScope: Boolean
        get() {
            // Reading this makes three log calls. canEscalate logs each time _requiresEscalation
            // is evaluated, which happens here and again on the next line, and
            // logRequiresEscalation adds one more.
            Logger.logRequiresEscalation(_requiresEscalation, _canEscalate)
            return _requiresEscalation
        }

    /**
     * Under normal conditions, this should be false.
     *
     * It returns true when the user is logged in with tokens that are past the refresh window or
     * expired, while tokens are not ready to be refreshed and the Auth0 browser is not open.
     */
    fun isStuck(): Boolean{
        // Short-circuiting means isReadyToRefreshTokens, and its log call, runs only when the
        // Auth0 browser is not open.
        return !Auth0.auth0.session.isInAuth0Browser() && !isReadyToRefreshTokens() && isUserLoggedIn() && (isUserPastAlmostExpired() || isUserExpired())
    }
}
