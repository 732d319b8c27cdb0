/*
 * Starts the Auth0 web login through AppAuth and sends password reset requests through the Auth0
 * Android SDK. webAuth records the flow's settings and completion callback on the shared
 * Auth0.auth0 object, running init first when no auth service exists, and doAuth then picks either
 * the normal login or publisher escalation. Both paths build an AuthorizationRequest and pass it
 * to startAuth0WebActivity, which refuses a second launch, starts the browser intent with request
 * code 439 and leaves the result to ActivityResult.onActivityResult. Each failure to launch ends
 * in singleExitAuth with runWhenDoneLogin.
 */
package com.cyrorio.liketoknowit.account.auth0.webauth

import android.content.Intent
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.Callback
import com.cyrorio.liketoknowit.HomeActivity
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.auth0.LoginType
import com.cyrorio.liketoknowit.account.auth0.helpers.BrowserParameters
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts
import com.cyrorio.liketoknowit.account.auth0.helpers.withSessionRefreshScreenHint
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.KotlinExtensions.startActivity
import com.cyrorio.liketoknowit.app.KotlinExtensions.startActivityForResult
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.video.VideoManager
import localize.Localization
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class WebAuth : KoinComponent {

    val videoManager by inject<VideoManager>()
    val toastFactory by inject<ToastFactory>()

    /**
     * The login type of the most recent webAuth(...) call.
     */
    var lastLoginType = LoginType.LOGIN

    /**
     * Ready to call Auth0 implementation. Call to start
     * Auth0 webauth page activity.
     */
    fun webAuth(
        loginType: LoginType,
        isSignUp: Boolean,
        suffix: String? = null,
        trackingName: Any?,
        escalateImmediately: Boolean = false,
        runWhenDone: (Boolean, AuthorizationException?) -> Unit
    ) {
        Auth0.auth0.apply {
            // These fields are set before any auth work starts, because doAuth,
            // startAuth0WebActivity and ActivityResult read them later from the same shared
            // object; runWhenDoneLogin is what every failure exit reports to.
            isAuth0Busy = true
            this@WebAuth.lastLoginType = loginType
            config.isInitializing = false
            Timber.d("(+): webAuth() (API Entry), from $trackingName, busy? $isAuth0Busy")
            this.isInSignUpFlow = isSignUp
            this.signUpHeader = suffix
            // Reset on each call, so a later cancel shows the privileges error only if escalation
            // happened in this flow.
            escalationWasAttempted = false
            runWhenDoneLogin = runWhenDone
            // With no auth service yet, init(true) runs first and doAuth is deferred to its
            // callback.
            if (Shortcuts.guaranteedUser.authService != null) {
                doAuth(loginType, escalateImmediately)
            } else {
                init(true) {
                    doAuth(loginType, escalateImmediately)
                }
            }
        }
    }

    /**
     * Auth sequence
     */
    private fun doAuth(loginType: LoginType, escalateImmediately: Boolean = false) {
        Auth0.auth0.apply {
            Timber.d("(+): doAuth(), busy? $isAuth0Busy")
            // 1: publisher user type
            if (config.configUserType == 1) {
                // Do we want the second attempt to go
                // through just in case UI issues are occurring
                // for the Publisher?
                escalationWasAttempted = true
            }
            Timber.d("(+): consumerOrInfluencerAuth(), busy? $isAuth0Busy")
            // A requested escalation is skipped when blocked and falls back to initialAuth; a
            // config user type of 1 has already set escalationWasAttempted above.
            if (escalateImmediately && !Shortcuts.blockSocialAuthEscalation) {
                escalateToPublisherAuth()
            } else {
                initialAuth(loginType)
            }
        }
    }

    fun doResetPassword() {
        // Missing configs fall back to an empty client id and domain, and a missing email is sent
        // as an empty string.
        val clientId = Auth0.auth0.config.configs?.comAuth0ClientId ?: ""
        val domain = Auth0.auth0.config.configs?.comAuth0Domain ?: ""
        val client = AuthenticationAPIClient(
            com.auth0.android.Auth0(clientId, domain)
        )
        val email = Shortcuts.guaranteedUser.email
        client.resetPassword(
            email ?: "",
            if (Shortcuts.guaranteedUser.isPublisherByScopeAuth0) {
                "InfluencerUser"
            } else {
                "ConsumerUser"
            }
        ).start(object : Callback<Void?, AuthenticationException> {
            // Both callbacks show a toast only when some activity is current; with no latest
            // activity the outcome is dropped silently.
            override fun onFailure(error: AuthenticationException) {
                Timber.d("(+): logoutCallback() onFailure")
                val currentContext = RsApplication.appBase.latestActivity
                currentContext?.apply {
                    toastFactory.showMessage(getString(R.string.reset_password_failed))
                }
            }

            override fun onSuccess(payload: Void?) {
                Timber.d("(+): logoutCallback() onSuccess")
                val currentContext = RsApplication.appBase.latestActivity
                currentContext?.apply {
                    toastFactory.showMessage(getString(R.string.password_reset_successful) + Shortcuts.guaranteedUser.email)
                }
            }
        })
    }

    /**
     * Entry: Consumer initial auth
     */
    private fun initialAuth(loginType: LoginType) {
        Auth0.auth0.apply {
            Timber.d("(+): {++}: consumerAuth(), busy? $isAuth0Busy")
            // Marks this flow as the initial login rather than an escalation before the request is
            // built.
            lastAuthWasInitial = true
            initialize.buildAuth { authRequestBuilder ->
                val extraParamsAll = BrowserParameters.setParameters(loginType, authRequestBuilder)
                // Scope falls back to an empty string, and an empty email sends no login hint at
                // all.
                authRequestBuilder
                    .setScope(config.configs?.comAuth0LoginScopes ?: "")
                    .setLoginHint(if (email.isEmpty()) null else email)
                    .setAdditionalParameters(extraParamsAll)
                    .setUiLocales(Localization.localeForWeb)

                // For a session refresh, the extra parameters are replaced by a copy carrying the
                // screen hint, and the prompt is cleared.
                if (loginType == LoginType.TRY_BROWSER_AUTH0_SESSION_REFRESH) {
                    val extraParamsAllNew = extraParamsAll.toMutableMap()
                    authRequestBuilder.setAdditionalParameters(
                        extraParamsAllNew.withSessionRefreshScreenHint()
                    )

                    // Remove the prompt
                    authRequestBuilder.setPrompt(null)
                }

                val request = authRequestBuilder.build()
                startAuth0WebActivity(request)
            }
        }
    }

    /**
     * Escalate to publisher.
     */
    fun escalateToPublisherAuth() {
        Auth0.auth0.apply {
            Timber.d("(+): {++}: escalatePrivileges(), busy? $isAuth0Busy")
            lastAuthWasInitial = false
            initialize.buildAuth { authRequestBuilder ->
                val extraParamsAll = BrowserParameters.setParameters(LoginType.LOGIN, authRequestBuilder)
                val request = authRequestBuilder
                    .setScope(config.configs?.comAuth0LoginScopes)
                    .setLoginHint(if (email.isEmpty()) null else email)
                    .setAdditionalParameters(extraParamsAll)
                    .setUiLocales(Localization.localeForWeb)
                    .build()

                // Sets the publisher user type, then tries a token refresh first; on success
                // HomeActivity opens without any browser, and the built request is launched only
                // if the refresh fails.
                config.configUserType = 1
                refreshTokens.refreshTokens("WebAuth") { success, _ ->
                    if (success) {
                        Intent(RsApplication.appBase.latestActivity, HomeActivity::class.java)
                            .startActivity(RsApplication.appBase.latestActivity)
                    } else {
                        startAuth0WebActivity(request)
                    }
                }
            }
        }
    }

    // Following startAuth0WebActivity(), we go on to ActivityResult.onActivityResult()
    // and do the requestTokens() from there or notify the user
    private fun startAuth0WebActivity(authRequest: AuthorizationRequest) {
        Timber.d("(+): startAuth0WebActivity(), busy? ${Auth0.auth0.isAuth0Busy}")
        // Cleared on every launch attempt, before the in-browser guard runs.
        Auth0.auth0.errors.needConsentParam = false
        /**
         * NOTE: If the user represses the buttons on the activity that starts
         * this activity, then we will be here more than once. Set
         * isInAuth0Browser = false on new Activity.
         */
        if (Auth0.auth0.session.isInAuth0Browser()) {
            // A launch while the browser flag is still set exits as a failure instead of opening a
            // second browser; ActivityResult clears the flag when a result arrives.
            Auth0.auth0.apply {
                Timber.d("(+): startAuth0WebActivity() isInAuth0Web already!, leaving, busy? $isAuth0Busy")
                singleExitAuth(false, emptyAuthEx, runWhenDoneLogin)
            }
            return
        }

        // Set before the service lookup, so a repeated call during the lookup is also turned away.
        Auth0.auth0.session.setInAuth0Browser(true)

        try {
            // When no service is available, nothing is launched and the flow exits as a failure.
            Shortcuts.authServiceOrNull(Auth0.auth0.currentAuth0Context.value) { service ->

                if (service != null) {
                    try {
                        // With a BaseActivity, its observer gets the intent first; if that returns
                        // false, or the current activity is not a BaseActivity, launchActivity
                        // starts it for result.
                        val authIntent = service.getAuthorizationRequestIntent(authRequest)
                        authIntent?.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        val activity = RsApplication.appBase.latestActivity
                        (activity as? BaseActivity)?.apply {
                                val multiplexActivityKotlin =
                                    observer.startActivityForResultWithContract(authIntent!!)
                            if (!multiplexActivityKotlin) {
                                launchActivity(authIntent)
                            }
                        } ?: run {
                            launchActivity(authIntent!!)
                        }
                    } catch (ex: Exception) {
                        // Any exception while building or starting the intent, including a null
                        // intent reaching the non-null assertions, ends the flow as a failure.
                        Timber.d("(+): startAuth0WebActivity(), Exception starting auth0 Activity busy? ${Auth0.auth0.isAuth0Busy}")
                        Auth0.auth0.apply {
                            singleExitAuth(false, emptyAuthEx, runWhenDoneLogin)
                        }
                    }
                } else {
                    Auth0.auth0.apply {
                        // Without a service the flag is cleared first, so a later attempt is not
                        // refused.
                        session.setInAuth0Browser(false)
                        singleExitAuth(false, emptyAuthEx, runWhenDoneLogin)
                    }
                }
             }
        } catch (_ex: Exception) {
            // Exceptions thrown by the service lookup itself end the flow the same way.
            Timber.d("(+): startAuth0WebActivity(), Exception starting auth0 Activity busy? ${Auth0.auth0.isAuth0Busy}")
            Auth0.auth0.apply {
                singleExitAuth(false, emptyAuthEx, runWhenDoneLogin)
            }
        }
    }

    private fun launchActivity(intent: Intent) {
        // Code 439 is the one onActivityResult checks, and the launch uses currentAuth0Context
        // rather than the latest activity.
        intent.startActivityForResult(
            Auth0.auth0.currentAuth0Context.value,
            439
        )
    }

}
