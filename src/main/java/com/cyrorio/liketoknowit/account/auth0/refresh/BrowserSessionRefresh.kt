/*
 * Starts a browser-based Auth0 session refresh when tokens cannot be refreshed in the background,
 * and tracks whether such a browser session is in progress. The in-browser flag lives in Compose
 * state, which decides whether a new start is allowed. A plain copy of the flag only decides what
 * gets logged, and setInAuth0Browser updates both. A counter of failures to fetch influencer data
 * decides whether to retry through the browser or to end the auth through singleExitAuth.
 */
package com.cyrorio.liketoknowit.account.auth0.refresh

import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.auth0.LoginType
import com.cyrorio.liketoknowit.account.auth0.helpers.Logger
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts
import com.cyrorio.liketoknowit.account.auth0.pollsandmonitors.RefreshTokensPoll
import com.cyrorio.liketoknowit.app.BaseActivity
import net.openid.appauth.AuthorizationException
import timber.log.Timber

class BrowserSessionRefresh {
    private val isInAuth0BrowserState = mutableStateOf(false)

    private val isInAuth0BrowserFromState get() = isInAuth0BrowserState.value

    /**
     * Set once from the state at construction, so it starts false, and afterwards kept equal to
     * the state by setInAuth0Browser.
     */
    private var isInAuth0Browser = isInAuth0BrowserFromState

    var fetchInfluencerDataFailures = 0

    fun isInAuth0Browser() = isInAuth0BrowserFromState

    fun setInAuth0Browser(value: Boolean) {
        // Entry is logged on every call with true, but exit is logged only when the flag was true
        // before the call.
        if ((value) || (isInAuth0Browser != value)) {
            if (value) {
                Timber.d("(+): Enter auth0Web: (browser session refresh)")
            } else {
                Timber.d("(+): Exit auth0Web: (browser session refresh)")
            }
        }
        isInAuth0Browser = value
        isInAuth0BrowserState.value = value
    }

    /**
     * The returned lambda ignores its Throwable and reads the flag when it is invoked, not when it
     * is built, so it starts no second browser session while one is open.
     */
    fun browserSessionRefresh(runWhenDone: (Boolean, AuthorizationException?) -> Unit) : (ex: Throwable?) -> Unit {
        return {
            Timber.d("(+): browserSessionRefresh() -> browserSession")
            if (!isInAuth0Browser()) {
                browserSessionRefreshStart(runWhenDone)
            } else {
                Timber.d("(+): browserSessionRefresh() CANCEL browser session (already in browser")
            }
        }
    }

    /**
     * Escalation and stuck-processing markers are reset before webAuth launches; the screen
     * refresh is scheduled only when the current context is a BaseActivity.
     */
    private fun browserSessionRefreshStart(runWhenDone: (Boolean, AuthorizationException?) -> Unit) {
        Timber.d("(+): browserSessionRefresh() - browserSessionRefresh, busy? ${Auth0.auth0.isAuth0Busy}")

        Logger.logBrowserSessionTokenRefreshStart()

        // Clear any earlier escalation attempt before trying.
        Auth0.auth0.clearEscalationWasAttempted()

        RefreshTokensPoll.resetProcessingStuck()

        // Try to get the session back through the browser.
        Auth0.auth0.webAuth.webAuth(
            LoginType.TRY_BROWSER_AUTH0_SESSION_REFRESH,
            Auth0.auth0.isInSignUpFlow(),
            Auth0.auth0.signUpHeader,
            BrowserSessionRefresh::class.java.simpleName,
            runWhenDone = runWhenDone
        )

        // Schedule a refresh of the screen so the updated data is shown.
        (Auth0.auth0.currentAuth0Context.value as? BaseActivity)?.let { ctx ->
            Logger.logSchedulingScreenRefresh(ctx)
            Auth0.auth0.refreshScreen.scheduleRefresh(ctx)
        }
    }

    // Retries with a browser session refresh until there were too many failures fetching
    // influencer data, then ends the auth through the single exit.
    fun tryBrowserRefreshOnFetchInfluencerDataError(isSuccessful: Boolean) {
        when {
            // Because of the +1 in the check, counts 0 and 1 retry and increment; at 2, (2+1) > 2
            // holds and the auth ends, so two retries run. The counter is not reset here.
            !tooManyFetchInfluencerDataFailures -> {
                fetchInfluencerDataFailures++
                Auth0.auth0.session.browserSessionRefresh(Auth0.auth0.runWhenDoneLogin).invoke(null)
            }
            else -> {
                when {
                    Shortcuts.isUserLoggedInAndNotExpired() -> {
                        // Still logged in, so no escalation is recorded.
                        Auth0.auth0.escalationWasAttempted = false
                    }
                }
                Auth0.auth0.singleExitAuth(isSuccessful, Auth0.auth0.emptyAuthEx, Auth0.auth0.runWhenDoneLogin)
            }
        }
    }

    /**
     * Logs on every read, including the reads made by notTooManyFailuresAndHaveInfluencerData.
     */
    val tooManyFetchInfluencerDataFailures : Boolean get() {
        Logger.logTooManyFetchInfluencerDataFailures()
        return (fetchInfluencerDataFailures + 1) > 2
    }

    val notTooManyFailuresAndHaveInfluencerData : Boolean get() {
        Logger.logNotTooManyFailuresAndHaveInfluencerData()
        return (!tooManyFetchInfluencerDataFailures && Shortcuts.guaranteedUser.haveInfluencerData)
    }


}
