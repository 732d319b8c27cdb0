/*
 * Signs out in two stages. The Auth0 stage clears the config, persists the cleared state and
 * resets the session flags. A shared continuation then resets the flow flags, ends the busy state
 * and, unless the app user is already signed out, hands over to BaseActivity.logOut. Both stages
 * report through one callback of success and exception.
 */
package com.cyrorio.liketoknowit.account.auth0.logout

import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.app.BaseActivity
import net.openid.appauth.AuthorizationException
import timber.log.Timber

/**
 * Signing out of Auth0 and of the app.
 *
 * [logoutJustAuth0] forgets the Auth0 session only (AppAuth state, tokens, user type); the app
 * user stays. [callBaseActivityLogout] signs out of both and hands the app part to
 * BaseActivity.logOut, which clears the user and decides whether the sign-in screen shows.
 */
class AuthLogout {

    /**
     * Synchronous: the callback runs before this returns. It gets true on success, or false and
     * the shared emptyAuthEx when any step throws.
     */
    fun logoutJustAuth0(callback: (Boolean, AuthorizationException?) -> Unit) {
        Timber.d("(+): logoutJustAuth0(), busy? ${Auth0.auth0.isAuth0Busy}")
        val auth0 = Auth0.auth0
        try {
            // Clearing the config before writeAuthState makes the write remove the stored state,
            // since the state is now null.
            auth0.config.clearAll()
            auth0.authStatePersist.writeAuthState()
            auth0.session.setInAuth0Browser(false)
            auth0.lastAuthWasInitial = false
            callback(true, null)
        } catch (e: Exception) {
            Timber.e(e, "logoutJustAuth0")
            // Steps done before the exception stay done, and the rest are skipped.
            callback(false, auth0.emptyAuthEx)
        }
    }

    /** Signs out and shows the sign-in screen. */
    fun logoutShowLogin() {
        callBaseActivityLogout(showSignin = true)
    }

    /**
     * Signs out of Auth0 and of the app.
     *
     * @param showLoggingOut logs the sign-out as one the user sees
     * @param showSignin show the sign-in screen afterwards
     * @param isErrorFlow the sign-out follows an auth error
     * @param isNonAuth0Flow the session is not an Auth0 one, so only the app user is signed out
     * @param resetState also reset the flow flags (escalation, consent) and the entered e-mail
     * @param logoutComplete the app user was already signed out, only Auth0 is left
     * @param isPublisher the session was a creator one
     * @param tokenRevoked the server has already revoked the token
     * @param restartAuth start the sign-in again; false leaves the user signed out
     * @param callback told when the sign-out is done
     */
    fun callBaseActivityLogout(
        showLoggingOut: Boolean = true,
        showSignin: Boolean = true,
        isErrorFlow: Boolean = false,
        isNonAuth0Flow: Boolean = false,
        resetState: Boolean = true,
        logoutComplete: Boolean = false,
        isPublisher: Boolean = false,
        tokenRevoked: Boolean = true,
        restartAuth: Boolean = true,
        callback: (Boolean, AuthorizationException?) -> Unit = { _, _ -> }
    ) {
        Timber.d(
            "(+): callBaseActivityLogout() showLoggingOut=$showLoggingOut, showSignin=$showSignin, " +
                "isErrorFlow=$isErrorFlow, isNonAuth0Flow=$isNonAuth0Flow, isPublisher=$isPublisher, " +
                "tokenRevoked=$tokenRevoked, restartAuth=$restartAuth"
        )
        val auth0 = Auth0.auth0
        // Read once before the sign-out starts, so logOut gets the context that was current at the
        // call.
        val context = auth0.currentAuth0Context.value

        // Runs with the result of the Auth0 stage, or right away on a non-Auth0 flow.
        // clearAuth0Busy is called on every path.
        val afterAuth0: (Boolean, AuthorizationException?) -> Unit = { isSuccessful, ex ->
            if (resetState) {
                auth0.resetFlags()
                auth0.resetEmail()
            }
            auth0.clearAuth0Busy()
            if (logoutComplete) {
                callback(isSuccessful, ex)
            } else {
                // Worked example: showSignin true with restartAuth false passes showAuth false, so
                // the sign-in screen stays hidden.
                BaseActivity.logOut(context, showAuth = showSignin && restartAuth) {
                    callback(isSuccessful, ex)
                }
            }
        }

        // A non-Auth0 flow skips logoutJustAuth0 and reports success.
        if (isNonAuth0Flow) {
            afterAuth0(true, null)
        } else {
            logoutJustAuth0(afterAuth0)
        }
    }
}
