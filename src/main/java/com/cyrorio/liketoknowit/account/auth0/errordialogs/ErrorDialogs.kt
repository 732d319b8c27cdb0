/*
 * Reports authentication failures from the Auth0 login and sign-up flow to the user and decides
 * what happens next. An AuthorizationException, taken from a result Intent or passed in directly,
 * is sorted into one of three cases: an empty error only clears the busy state, a user
 * cancellation logs out to the login screen, and anything else opens a dialog once the latest
 * activity is available. Confirming that dialog logs a failure event and then retries Facebook
 * consent, logs out of Auth0 only, or runs the base activity logout. consentRequestLastUsedMillis
 * limits consent retries to one every five minutes. The class also shows a missing-email alert and
 * a notice for creators using social sign-in, which AppConfig records as seen per user, login type
 * and email.
 */
package com.cyrorio.liketoknowit.account.auth0.errordialogs

import android.content.Context
import android.content.Intent
import android.os.SystemClock

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.auth0.LoginType
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants
import com.cyrorio.liketoknowit.account.auth0.helpers.WaitForLatestActivity
import com.cyrorio.liketoknowit.api.error.ApiError
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.publisher_flow.createpost.HighlightButton
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.utilities.AlertUtilities

import common.CoroutineScope
import common.extensions.KotlinExtensions

import kotlinx.coroutines.launch

import net.openid.appauth.AuthorizationException

import timber.log.Timber

class ErrorDialogs {

    /**
     * Holds the SystemClock.elapsedRealtime() value of the last Facebook consent request, which
     * getConsentRequestedOverFiveMinutesAgo compares against.
     */
    private var consentRequestLastUsedMillis: Long = 0
    /**
     * Set to true by showFacebookConsent, and set back to false only by resetConsent.
     */
    var needConsentParam: Boolean = false

    /**
     * Handles "return to login": ends auth as failed with emptyAuthEx, logs a sign-up or login
     * failure depending on the current flow, and then shows login through logout.
     */
    private val runOnReturnToLoginForNoCreatorUsingSSO: () -> Unit = {
        Auth0.auth0.singleExitAuth(false, Auth0.auth0.emptyAuthEx) { _ , _ ->
            if (Auth0.auth0.isInSignUpFlow()) {
                EventTrackingManager.signUpFailed(
                    eventName = "/auth/onboard/signup/fail",
                    apiError = ApiError(
                        message = Constants.CREATOR_NOT_ABLE_TO_USE_SOCIAL_AUTH,
                        data = null))
            } else {
                EventTrackingManager.loginFailed(
                    method = Auth0.auth0.loginType.eventValue,
                    apiError = ApiError(
                        message = Constants.CREATOR_NOT_ABLE_TO_USE_SOCIAL_AUTH,
                        data = null))
            }
            Auth0.auth0.logout.logoutShowLogin()
        }
    }

    /**
     * Handles "continue": records the dialog as seen so showPublisherUsingSSO skips it next time,
     * then finishes auth as successful with runWhenDoneLogin.
     */
    private val runOnContinueForNoCreatorUsingSSO:() -> Unit = {
        AppConfig.setHasCreatorUsingSSOSeenDialog(
            userId = User.currentUser?.userId,
            loginType = Auth0.auth0.loginType.eventValue,
            email = Auth0.auth0.email, setTo = true)
        Auth0.auth0.singleExitAuth(true, null, Auth0.auth0.runWhenDoneLogin)
    }

    fun resetConsent() {
        needConsentParam = false
    }

    /**
     * A Facebook error is recognised only by its message prefix, E1000_ or E1001_; a null message
     * gives false.
     */
    fun isFacebookError(message: String?): Boolean {
        return (message?.startsWith("E1000_") == true ||
                message?.startsWith("E1001_") == true )
    }

    /**
     * Maps the two Facebook prefixes to fixed texts; any other message, including null, is
     * returned unchanged.
     */
    private fun getFacebookMessage(message: String?): String? {
        return when {
            message?.startsWith("E1000_") == true -> {
                Constants.FACEBOOK_MISSING_EMAIL
            }
            message?.startsWith("E1001_") == true -> {
                Constants.FACEBOOK_INVALID_EMAIL
            }
            else -> {
                message
            }
        }
    }

    /**
     * When the Intent carries no exception, emptyAuthEx is passed on, which the overload treats as
     * no error.
     */
    fun showAuthExError(data: Intent) {
        Auth0.auth0.getAuth0ResponseAndException(data).let { (_, authEx) ->
            showAuthExError(authEx ?: Auth0.auth0.emptyAuthEx)
        }
    }

    // user cancellation is reported as type 0 / code 1 or as type 1 / code 1002
    private fun isAuthExCancelledFlow(authEx: AuthorizationException?) =
        authEx?.run {
            this.type == 0 && this.code == 1
        } ?: false ||
        authEx?.run {
            // A null authEx makes both checks false.
            this.type == 1 && this.code == 1002
        } ?: false

    /**
     * Intent-based form, so callers can test for cancellation without showing anything.
     */
    fun isAuthExCancelledFlow(data: Intent) =
        Auth0.auth0.getAuth0ResponseAndException(data).let { (_, authEx) ->
            isAuthExCancelledFlow(authEx)
        }

    /**
     * Checks run in order and return early: a match on emptyAuthEx's type and code counts as no
     * error, cancellation comes next, and only the remaining errors reach the dialog.
     */
    fun showAuthExError(authEx: AuthorizationException) {
        // if error is empty, set not busy
        if (authEx.type == Auth0.auth0.emptyAuthEx.type &&
            authEx.code == Auth0.auth0.emptyAuthEx.code) {
            Auth0.auth0.clearAuth0Busy()
            return
        }

        // treat user canceled auth flow as a logout event
        if (isAuthExCancelledFlow(authEx)) {
            Auth0.auth0.clearAuth0Busy()
            EventTrackingManager.auth0Cancel()
            Auth0.auth0.logout.logoutShowLogin()
            return
        }

        // These generic strings are the defaults, and only Facebook errors override them.
        var title: String? = Auth0.auth0.currentAuth0Context.value.getString(R.string.oops)
        var message = Auth0.auth0.currentAuth0Context.value.getString(R.string.something_didnt_quite_work)

        if (isFacebookError(authEx.message)) {
            // The title becomes the user's email, or null when it is blank; for example, the
            // message "E1000_..." becomes FACEBOOK_MISSING_EMAIL.
            title = with(KotlinExtensions) { User.currentUser?.email.nullIfBlank() }
            getFacebookMessage(authEx.message)?.let {
                message = it
            }
        }

        // Title and message are fixed before the coroutine starts, and the dialog waits on the
        // main scope until WaitForLatestActivity resolves.
        CoroutineScope.mainScope.launch {
            val isFacebook = isFacebookError(authEx.message)
            showErrorDialog(WaitForLatestActivity().wait(), title, message, isFacebook)
        }
    }

    private fun showErrorDialog(activity: FragmentActivity?, title: String?, message: String, isFacebookError: Boolean) {
        // Falls back to the Auth0 context when no activity is available.
        val context = (activity ?: Auth0.auth0.currentAuth0Context.value) as Context
        val okLabel = Auth0.auth0.currentAuth0Context.value.getString(R.string.ok)
        YesNoMaybeDialog(
            context = context,
            title = title,
            rightButtonText = okLabel,
            runOnRight = {
                authExErrorEvent(message = message)
                when {
                    // Consent retry is tried first, and only when the last request is over five
                    // minutes old; otherwise Facebook errors fall to the Auth0-only logout.
                    // Example: consent asked at 1,000,000 ms and an error at 1,200,000 ms gives
                    // 1,000,000 < 900,000, which is false, so the logout branch runs.
                    isFacebookError && getConsentRequestedOverFiveMinutesAgo() -> {
                        showFacebookConsent()
                    }
                    isFacebookError -> {
                        Auth0.auth0.logout.logoutJustAuth0(callback = { isFacebookRequest,e ->
                            // event for failed login already sent
                            Auth0.auth0.singleExitAuth(isFacebookRequest, e) { _,_ -> }
                        })
                    }
                    else -> {
                        // Non-Facebook errors log out through the base activity as an error flow
                        // without resetting state.
                        Auth0.auth0.logout.callBaseActivityLogout(
                            isErrorFlow = true,
                            isNonAuth0Flow = true,
                            resetState = false)
                    }
                }
            },
            message = message
        )
    }

    /**
     * The event records the same message that was shown to the user.
     */
    private fun authExErrorEvent(message: String) {
        if (Auth0.auth0.isInSignUpFlow()) {
            EventTrackingManager.signUpFailed(
                eventName = "/auth/onboard/signup/fail",
                apiError = ApiError(
                    message = message,
                    data = null))
        } else {
            EventTrackingManager.loginFailed(
                method = Auth0.auth0.loginType.eventValue,
                apiError = ApiError(
                    message = message,
                    data = null))
        }
    }

    /**
     * True when the stored time is more than 300000 ms (five minutes) before now on the
     * elapsedRealtime clock.
     */
    private fun getConsentRequestedOverFiveMinutesAgo() =
        (consentRequestLastUsedMillis <
        SystemClock.elapsedRealtime() - 300000L)

    private fun showFacebookConsent() {
        Timber.d("(+): showExceptionFromAuth0() (webAuth) logout with consent")
        // The flag and timestamp are set before web auth starts, so an error within the next five
        // minutes won't request consent again.
        needConsentParam = true
        consentRequestLastUsedMillis = SystemClock.elapsedRealtime()
        Auth0.auth0.webAuth.webAuth(
            loginType = LoginType.FACEBOOK,
            isSignUp = Auth0.auth0.isInSignUpFlow(),
            suffix = Auth0.auth0.signUpHeader,
            trackingName = this.javaClass.simpleName,
            runWhenDone = Auth0.auth0.runWhenDoneLogin)
    }

    /**
     * Logs the event, then shows a single "log in" button that logs out through the base activity
     * without resetting state and closes the dialog.
     */
    fun showMissingEmailAlert(context: Context) {
        Eventing.logEventAction("missing-email")

        val alertBuilder: AlertDialog.Builder = AlertUtilities.newDialogBuilder(
            context = context,
            title = R.string.missing_email_title,
            message = R.string.missing_email_message)
        alertBuilder.setPositiveButton(
            context.getString(R.string.log_in)
        ) { dialog, _ ->
            Auth0.auth0.logout.callBaseActivityLogout(
                resetState = false)
            dialog.dismiss()
        }
        val alert = alertBuilder.create()
        alert.show()
    }

    fun showPublisherUsingSSO() {
        val currentAuth0Context = Auth0.auth0.currentAuth0Context
        // Creators who have already seen the notice for this user, login type and email go
        // straight to the continue path.
        if (AppConfig.hasCreatorUsingSSOSeenDialog(
                userId = User.currentUser?.userId,
                loginType = Auth0.auth0.loginType.eventValue,
                email = Auth0.auth0.email)) {
            runOnContinueForNoCreatorUsingSSO()
        } else {
            // Otherwise a two-button dialog is shown on the latest activity, with neither button
            // highlighted.
            CoroutineScope.mainScope.launch {
                val activity = WaitForLatestActivity().wait()
                YesNoMaybeDialog(
                    context = activity ?:
                    currentAuth0Context.value as Context,
                    title = with(KotlinExtensions) { User.currentUser?.email.nullIfBlank() },
                    message = Constants.CREATOR_NOT_ABLE_TO_USE_SOCIAL_AUTH,
                    rightButtonText = currentAuth0Context.value.getString(R.string.continue_label),
                    runOnRight = runOnContinueForNoCreatorUsingSSO,
                    leftButtonText = currentAuth0Context.value.getString(R.string.return_to_login),
                    runOnLeft = runOnReturnToLoginForNoCreatorUsingSSO,
                    highlightButton = HighlightButton.NONE)
            }
        }
    }
}
