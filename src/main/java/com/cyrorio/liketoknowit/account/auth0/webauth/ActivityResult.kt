/*
 * Handles the result of the Auth0 web login activity, choosing between requesting tokens, showing
 * an error and treating the outcome as a cancel. onActivityResult clears the shared in-browser
 * flag set by WebAuth.startAuth0WebActivity, updates authStatePersist from the returned Intent,
 * then branches on the result code and the exception. Only request code 439, the code
 * WebAuth.launchActivity uses, is processed; all state lives on the shared Auth0.auth0 object.
 */
package com.cyrorio.liketoknowit.account.auth0.webauth

import android.app.Activity.RESULT_OK
import android.content.Intent
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants
import com.cyrorio.liketoknowit.account.auth0.helpers.Logger
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import timber.log.Timber

/**
 * All Activity Result processing is here.
 */
class ActivityResult {

    /**
     * Process the activity result. This could be successful or
     * have an error.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        Auth0.auth0.apply {
            // Cleared for any request code, so a later launch is not refused as already being in
            // the browser.
            session.setInAuth0Browser(false)
            Timber.d("(+): onActivityResult($requestCode, $resultCode), busy? $isAuth0Busy")
            Logger.logOnActivityResultsStart(requestCode, resultCode)

            val (booleanValue, authEx) =
                // 439: request code used when launching the Auth0 web activity
                (if (requestCode == 439) {
                    // The auth state is updated before the result code is checked, so this also
                    // runs on a cancel.
                    authStatePersist.updateAuthState(data).let { (resp, ex) ->
                        if (resultCode == RESULT_OK) {
                            if (ex == null) {
                                Timber.d("(+): onActivityResult(): RESULT_OK")
                                // Returning here skips the singleExitAuth call below; true comes
                                // back only when a token request was started.
                                return activityResultOk(data, resp, ex)
                            } else {
                                Timber.d("(+): onActivityResult(): not result_ok")
                                activityResultNotOk()
                            }
                        } else {
                            Timber.d("(+): onActivityResult(): not result_ok")
                            activityResultNotOk()
                        }
                        // A non-OK result code, or an OK result with an exception, ends as false
                        // with emptyAuthEx once activityResultNotOk has run.
                        Pair(false, emptyAuthEx)
                }
                } else {
                    // Other request codes belong to other flows and pass through as true with no
                    // exception.
                    Pair(true, null)
                })

            return singleExitAuth(booleanValue, authEx) { _, _ -> }
        }
    }

    /**
     * The "Ok" specific handling.
     */
    private fun activityResultOk(
        data: Intent?,
        resp: AuthorizationResponse?,
        authEx: AuthorizationException?
    ): Boolean {
        Auth0.auth0.apply {
            Timber.d("(+): activityResultOk(): resp/ex: $resp/$authEx, busy? $isAuth0Busy")
            // Without a response, an exception is sent to the error display; with no exception
            // either, runWhenDoneLogin gets false and emptyAuthEx directly.
            if (null != resp) {
                // authorization completed
                Timber.d("(+): activityResultOk(): -> requestTokens() resp: $resp")
                requestTokens.requestTokens(resp)
                return true
            } else {
                // authorization failed, check ex for more details
                if (authEx != null) {
                    activityResultError(authEx, data)
                } else {
                    runWhenDoneLogin.invoke(false, Auth0.auth0.emptyAuthEx)
                }
            }
            return false
        }
    }

    /**
     * The error specific handling.
     */
    private fun activityResultError(authEx: AuthorizationException, data: Intent?) {
        Logger.logActivityResultError0(authEx, data)

        Auth0.auth0.errors.showAuthExError(authEx)
    }

    /**
     * Not OK would be a Cancel.
     */
    private fun activityResultNotOk() {
        Timber.d("(+): activityResultNotOk(), busy? ${Auth0.auth0.isAuth0Busy}")
        // The privileges error replaces logout only when escalation isn't blocked, was attempted
        // in this flow, and the id token says publisher while the scope does not; e.g. id token
        // true and scope false gives the error, while scope true logs out without restarting auth.
        if (!Shortcuts.blockSocialAuthEscalation && Auth0.auth0.escalationWasAttempted &&
            Shortcuts.guaranteedUser.isPublisherByIdTokenAuth0 &&
            !Shortcuts.guaranteedUser.isPublisherByScopeAuth0
        ) {
            Auth0.auth0.errors.showAuthExError(
                AuthorizationException(
                    999,
                    999,
                    Constants.UNABLE_TO_GRANT_CREATOR_PRIVILEGES,
                    Constants.UNABLE_TO_GRANT_CREATOR_PRIVILEGES,
                    null,
                    null
                )
            )
        } else {
            Auth0.auth0.logout.callBaseActivityLogout(true, restartAuth = false)
        }
    }

}
