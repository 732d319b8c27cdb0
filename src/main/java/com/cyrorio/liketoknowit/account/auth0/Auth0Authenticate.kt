/*
 * Holds the shared state of an Auth0/AppAuth login flow as a Koin component: a lock-guarded busy
 * flag, sign-up and email flags, cached token and user info, and the context to launch from. A
 * refresh result enters through fetchInfluencerDataAndComplete or setUserInfoAndComplete. These
 * store the tokens as the current User, then completeRefreshCycle picks the outcome.
 * singleExitAuth then clears the busy flag before calling the stored runWhenDoneLogin callback.
 * Setting the busy flag resets per-cycle counters, and clearing it releases queued network
 * requests through dumpAuthQueue.
 */
package com.cyrorio.liketoknowit.account.auth0

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.account.AuthToken
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.UserInfoDelta
import com.cyrorio.liketoknowit.account.auth0.authstate.AuthStatePersist
import com.cyrorio.liketoknowit.account.auth0.config.Auth0Config
import com.cyrorio.liketoknowit.account.auth0.errordialogs.ErrorDialogs
import com.cyrorio.liketoknowit.account.auth0.helpers.Logger
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts
import com.cyrorio.liketoknowit.account.auth0.initializers.Initialize
import com.cyrorio.liketoknowit.account.auth0.logout.AuthLogout
import com.cyrorio.liketoknowit.account.auth0.queues.AuthIsBusyRequestQueue
import com.cyrorio.liketoknowit.account.auth0.queues.FailedNetworkRequestQueue
import com.cyrorio.liketoknowit.account.auth0.refresh.BackgroundRefreshTokens
import com.cyrorio.liketoknowit.account.auth0.refresh.BrowserSessionRefresh
import com.cyrorio.liketoknowit.account.auth0.refresh.RequestTokens
import com.cyrorio.liketoknowit.account.auth0.screenrefresh.RefreshScreen
import com.cyrorio.liketoknowit.account.auth0.userandtokens.Auth0User
import com.cyrorio.liketoknowit.account.auth0.userandtokens.Tokens
import com.cyrorio.liketoknowit.account.auth0.viewmodels.Auth0ViewModel
import com.cyrorio.liketoknowit.account.auth0.webauth.ActivityResult
import com.cyrorio.liketoknowit.account.auth0.webauth.WebAuth
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.utilities.ResourceManager
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationServiceConfiguration
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Coordinates the Auth0 flow: busy state, completion of the token refresh cycle
 * and updates of the current user.
 */

class Auth0Authenticate : KoinComponent {

    // region dependency injection
    private val resourceManager by inject<ResourceManager>()
    /**
     * Each `by inject()` delegate resolves lazily through Koin on first access, not when the
     * object is built.
     */
    val auth0ViewModel: Auth0ViewModel by inject()
    val config: Auth0Config by inject()
    val initialize: Initialize by inject()
    val authStatePersist: AuthStatePersist by inject()
    val user: Auth0User by inject()
    val tokens: Tokens by inject()
    val refreshTokens: BackgroundRefreshTokens by inject()
    val requestTokens: RequestTokens by inject()
    val session: BrowserSessionRefresh by inject()
    val errors: ErrorDialogs by inject()
    val webAuth: WebAuth by inject()
    val activityResult: ActivityResult by inject()
    val logout: AuthLogout by inject()
    val refreshScreen: RefreshScreen by inject()
    val networkRequestQueue: FailedNetworkRequestQueue by inject()
    val authIsBusyRequestQueue: AuthIsBusyRequestQueue by inject()

    var runWhenDoneLogout: (Boolean, AuthorizationException?) -> Unit = { _, _ -> }
    /**
     * completeRefreshCycle reports every outcome through this callback; until it is assigned,
     * results are dropped by the default no-op lambda.
     */
    var runWhenDoneLogin: (Boolean, AuthorizationException?) -> Unit = { _, _ -> }
    // endregion dependency injection

    // region properties
    @set:JvmName("assignEmail")
    var email: String = ""
    /**
     * The accessors are renamed on the JVM because the property's default
     * isInSignUpFlow()/setInSignUpFlow(Boolean) would clash with the explicit functions below.
     */
    @get:JvmName("isInSignUpFlowValue")
    @set:JvmName("assignInSignUpFlow")
    var isInSignUpFlow = false

    /**
     * The property setter is compiled as assignEmail, so this explicit setEmail(String) can exist
     * alongside it.
     */
    fun setEmail(email: String) {
        this.email = email
    }

    fun isInSignUpFlow(): Boolean = isInSignUpFlow

    fun setInSignUpFlow(isInSignUpFlow: Boolean) {
        this.isInSignUpFlow = isInSignUpFlow
    }

    /**
     * The property getter is renamed isAuth0BusyValue on the JVM, which frees this name for the
     * function.
     */
    fun isAuth0Busy(): Boolean = isAuth0Busy
    var signUpHeader: String? = null

    /**
     * Set true once an escalation has succeeded, cleared by clearEscalationWasAttempted() and resetFlags().
     */
    var escalationWasAttempted = false

    /**
     * The time when Auth was marked as busy, 0 when it is not busy
     */
    var isAuth0BusyTimestamp: Long = 0

    var lastAuthWasInitial = false

    /**
     * Set to false when auth becomes busy (see isAuth0Busy)
     */
    var lastFetchUserInfoRequiredTos = false

    /**
     * Captured once at construction from User.currentUser, falling back to empty objects.
     * setUserFromRefreshResponse passes these fields, not the raw token strings, to
     * setCurrentUser.
     */
    var authToken = User.currentUser?.authToken ?: AuthToken()
    var userInfo = User.currentUser?.userInfo ?: UserInfoDelta.UserInfo()

    /**
     * Built during construction, so the lazy resourceManager is resolved at that point and must
     * already be available from Koin.
     */
    private var _currentAuth0Context: MutableState<Context> =
        mutableStateOf(resourceManager.application().applicationContext)

    private var appContext: MutableState<Context> = mutableStateOf(resourceManager.application().applicationContext)

    fun setAppContext(appContext: MutableState<Context>) {
        this.appContext = appContext
    }

    /**
     * Each call overwrites the holder's value with the application context and returns that same
     * holder, including one installed through setAppContext.
     */
    fun getAppContext(): MutableState<Context> {
        val context = resourceManager.application().applicationContext
        appContext.value = context
        return appContext
    }

    // Prefers the latest activity, falls back to the application context
    val currentAuth0Context: MutableState<Context> get() {
        (RsApplication.appBase.latestActivity)?.let { currentActivity ->
            _currentAuth0Context.value = currentActivity
        } ?: run {
            // The backing holder is replaced here rather than updated. After this, activity values
            // from later calls are written into the appContext holder, and holders returned
            // earlier no longer change.
            _currentAuth0Context = getAppContext()
        }

        return _currentAuth0Context
    }

    /**
     * Reads the persisted AuthState on every access; nothing is cached here.
     */
    val getAuthState: AuthState?
        get() = authStatePersist.readAuthState()

    // region isBusy
    private val isAuth0BusyState = mutableStateOf(false)
    /**
     * Backed by Compose state so composables that read isAuth0Busy recompose when it changes.
     */
    private fun get_isAuth0Busy() = isAuth0BusyState.value
    private fun set_isAuth0Busy(value: Boolean) {
        isAuth0BusyState.value = value
    }

    /**
     * Only writes take this lock; the getter reads the state without it.
     */
    private val isAuth0BusySyncLock = Any()

    /**
     * Clears the busy flag under the sync lock.
     */
    fun clearAuth0Busy() {
        // The setter locks the same monitor again, which is allowed because JVM monitors are
        // reentrant.
        synchronized(isAuth0BusySyncLock) {
            isAuth0Busy = false
        }
    }

    /**
     * Busy flag of the auth flow, set/cleared under the sync lock.
     */
    @get:JvmName("isAuth0BusyValue")
    var isAuth0Busy: Boolean
        get() = get_isAuth0Busy()
        set(value) {
            // Entry work runs only on a false-to-true change, so a repeated true does not reset
            // the counters. Exit work runs on every false, even when already false, so
            // dumpAuthQueue can run more than once.
            synchronized(isAuth0BusySyncLock) {
                //! coming into function when busy flag is being set = entry ...
                if (value && get_isAuth0Busy() != value) {
                    Timber.d("(+): isAuthBusy(true) ENTRY ENTRY ENTRY ENTRY")
                    lastFetchUserInfoRequiredTos = false
                    session.fetchInfluencerDataFailures = 0
                    set_isAuth0Busy(true)
                }

                //! coming into function when busy flag is being unset = exit ...
                if (!value) { // we are coming out
                    Timber.d("(+): isAuthBusy(false), EXIT EXIT EXIT EXIT and dumping authQueue onto network")
                    // The busy flag is still true while the queued requests are dumped; it becomes
                    // false only at the final assignment below.
                    session.setInAuth0Browser(false)
                    networkRequestQueue.dumpAuthQueue()
                }

                // Example: set true at 1000 ms gives 1000, set true again at 1500 ms gives 1500,
                // and set false gives 0.
                isAuth0BusyTimestamp = if (value) System.currentTimeMillis() else 0

                set_isAuth0Busy(value)
            }
        }

    /**
     * Delegates to Initialize, forwarding waitIfAlreadyInitializing; the configuration reaches the
     * caller only through runWhenDone.
     */
    fun init(waitIfAlreadyInitializing: Boolean = true, runWhenDone: (AuthorizationServiceConfiguration) -> Unit): Unit {
        Timber.d("(+): init()")
        initialize.init(waitIfAlreadyInitializing = waitIfAlreadyInitializing, runWhenDone = runWhenDone)
    }

    /**
     * ssoAuthEvent is always sent. Only types with a socialAuthType also send a sign-up start (in
     * sign-up flow) or a login start.
     */
    fun emitSsoStartEvent(loginType: LoginType) {
        EventTrackingManager.ssoAuthEvent(loginType.eventValue)
        if (loginType.socialAuthType != null) {
            val eventPath = "/auth/onboard/signup/start"
            if (isInSignUpFlow) {
                EventTrackingManager.signUpStart(
                    eventPath,
                    loginType.eventValue
                )
            } else {
                EventTrackingManager.loginStart(loginType.eventValue)
            }
        }
    }

    /**
     * Unlike emitSsoStartEvent, there is no ssoAuthEvent here, and the start event is sent for
     * every login type.
     */
    fun emitEmailStartEvent(loginType: LoginType) {
        if (isInSignUpFlow) {
            EventTrackingManager.signUpStart(
                "/auth/onboard/signup/start",
                loginType.eventValue
            )
        } else {
            EventTrackingManager.loginStart(loginType.eventValue)
        }
    }

    fun clearEscalationWasAttempted() {
        Timber.d("(+): clearEscalationWasAttempted() set escalationWasAttempted = false")
        escalationWasAttempted = false
    }

    /**
     * Marks the escalation as attempted, unless a publisher was chosen by id
     * but not yet by scope.
     */
    private fun setEscalateSuccess() {
        Timber.d("(+): setEscalateSuccess(), requires? ${Shortcuts._requiresEscalation}, busy? $isAuth0Busy")
        // While a publisher is chosen by id but not yet by scope, escalationWasAttempted keeps its
        // previous value.
        if (!Shortcuts.publisherByIdButNotYetByScope) {
            Timber.d("(+): setEscalateSuccess() - set escalateWasAttempted = true, busy? $isAuth0Busy")
            escalationWasAttempted = true
        }
    }

    /**
     * Tokens are stored only when authEx is null, but influencer data is fetched in both cases. If
     * the fetch fails and the session allows a browser refresh, that refresh runs instead of
     * completeRefreshCycle, and this method leaves the busy flag as it is.
     */
    fun fetchInfluencerDataAndComplete(accessToken: String?, idToken: String?, authEx: AuthorizationException?) {
        Timber.d("(+): fetchInfluencerDataAndComplete() - setUserInfo() -> fetchInfluencerDataForAuth { }, busy? $isAuth0Busy")
        if (authEx == null) {
            setUserFromRefreshResponse(accessToken, idToken)
        }

        auth0ViewModel.fetchInfluencerDataForAuth { hasInfluencerData ->
            Logger.logFetchInfluencerDataReturned(accessToken, idToken, hasInfluencerData, authEx)
            // session.fetchInfluencerDataFailures is reset to 0 each time the busy flag turns on,
            // so the failure limit applies per busy cycle.
            if (!hasInfluencerData && session.notTooManyFailuresAndHaveInfluencerData) {
                Logger.logTryBrowserRefreshOnFetchInfluencerDataError()
                session.tryBrowserRefreshOnFetchInfluencerDataError(hasInfluencerData)
            } else {
                Timber.d("(+): fetchInfluencerDataAndComplete() - did fetch influencer data (or have it) -> complete")
                completeRefreshCycle(authEx)
            }
        }
    }

    /**
     * Sets the current user from the refreshed tokens and completes the refresh cycle.
     *
     * @param accessToken
     * @param idToken
     * @param ex
     */
    fun setUserInfoAndComplete(accessToken: String?, idToken: String?, ex: AuthorizationException?) {
        // Unlike fetchInfluencerDataAndComplete, the tokens are stored even when ex is non-null,
        // and no influencer data is fetched.
        Timber.d("(+): setUserInfoAndComplete() - isEscalatingPrivileges = false, setting User, busy? $isAuth0Busy")
        setUserFromRefreshResponse(accessToken, idToken)
        completeRefreshCycle(ex)
    }

    /**
     * Busy is cleared before the callback runs, so the callback can start a new busy cycle. The
     * return value is just isSuccessful passed through.
     */
    fun singleExitAuth(isSuccessful: Boolean, ex: AuthorizationException?, runWhenDone: (Boolean, AuthorizationException?) -> Unit): Boolean {
        Timber.d("(+): API exit: singleExitAuth() about to done(), runWhenDone ${isSuccessful}/$ex, busy? $isAuth0Busy")

        clearAuth0Busy()
        runWhenDone(isSuccessful, ex)
        return isSuccessful
    }

    /**
     * The escalation flag is set before any callback runs. Example: ex null with
     * blockSocialAuthEscalation true takes the second branch and reports (true, null); ex non-null
     * always reports (false, ex).
     */
    fun completeRefreshCycle(ex: AuthorizationException?) {
        Timber.d("(+): completeRefreshingTokens(), busy? $isAuth0Busy")
        if (ex == null) {
            Timber.d("(+): completeRefreshingTokens() - ex == null -> setEscalateSuccess")
            setEscalateSuccess()
        }

        when {
            ex != null -> {
                Timber.d("(+): completeRefreshingTokens() - when: ex != null, runWhenDone(false, ex)")
                // The wrapping lambda reads runWhenDoneLogin when it is invoked; the else branch
                // passes the value held at that moment, which is the same object here.
                singleExitAuth(isSuccessful = false, ex = ex, runWhenDone = { isSuccessful, authEx -> runWhenDoneLogin(isSuccessful, authEx) })
            }

            Shortcuts.blockSocialAuthEscalation -> {
                Timber.d("(+): completeRefreshingTokens() - when: doNotEscalate == true, runWhenDone(true, ex)")
                singleExitAuth(isSuccessful = true, ex = ex, runWhenDone = { isSuccessful, authEx -> runWhenDoneLogin(isSuccessful, authEx) })
            }

            else -> {
                Timber.d("(+): completeRefreshingTokens() - when: ex == null && !doNotEscalate -> singleExitAuth")
                singleExitAuth(isSuccessful = true, ex = null, runWhenDone = runWhenDoneLogin)
            }
        }
    }

    /**
     * Reflects the type last recorded by WebAuth, not one stored in this class.
     */
    val loginType: LoginType
        get() = webAuth.lastLoginType

    /**
     * Matching is exact and case-sensitive, so "google" or any other name returns null.
     */
    fun ssoLoginTypeOrNull(sso: String): Int? {
        return when (sso) {
            "GOOGLE" -> LoginType.GOOGLE.continueWith
            "FACEBOOK" -> LoginType.FACEBOOK.continueWith
            "APPLE" -> LoginType.APPLE.continueWith
            else -> null
        }
    }

    /**
     * A new exception object is built on every access, with type and code both -1.
     */
    val emptyAuthEx: AuthorizationException
        get() = AuthorizationException(-1, -1, "<unknown error>", null, null, null)

    /**
     * A null intent yields AuthRespEx(null, null); otherwise both parts are parsed from the same
     * intent, and either may be null.
     */
    fun getAuth0ResponseAndException(data: Intent?): AuthRespEx {
        val authRespEx = data?.let {
            AuthRespEx(AuthorizationResponse.fromIntent(data), AuthorizationException.fromIntent(data))
        } ?: AuthRespEx(null, null)
        return authRespEx
    }

    /**
     * Sets the current user and, when [userInfo] is given, passes it to the
     * current user's setEmail().
     *
     * @param authToken
     * @param userInfo
     */
    fun setCurrentUser(email: String, authToken:AuthToken?, userInfo: UserInfoDelta.UserInfo?, justUpdate: Boolean = false): User {
        Timber.d("(+): setCurrentUser()")
        // The password is always passed as an empty string from here.
        val user = User.setCurrentUser(
            email = email,
            password = "",
            authToken = authToken,
            userInfo = userInfo,
            justUpdate = justUpdate
        )

        // Runs after User.setCurrentUser, so it updates the user just set; when userInfo is null,
        // no email update happens.
        userInfo?.let {
            User.currentUser?.setEmail(it)
        }

        return user
    }

    private fun setUserFromRefreshResponse(accessToken: String?, idToken: String?) {
        Timber.d("(+): setUserFromRefreshResponse() from accessToken/idToken")
        // Only the access and ID tokens come from the refresh; the other two arguments are passed
        // as null.
        tokens.setAuthToken(accessToken, idToken, null, null)
        user.setUserInfo(idToken)
        // justUpdate is true, so the existing current user is updated using this object's email,
        // authToken and userInfo fields.
        setCurrentUser(email, authToken, userInfo, true)
    }

    /**
     * Leaves the busy flag, email and sign-up state untouched; only escalation and the consent
     * dialog state are reset.
     */
    fun resetFlags() {
        Timber.d("(+): resetFlags()")
        escalationWasAttempted = false
        errors.resetConsent()
    }

    fun resetEmail() {
        Timber.d("(+): resetEmail()")
        email = ""
    }
    // endregion isBusy

    /**
     * holder for an authorization response and exception
     *
     * @property resp
     * @property ex
     */
    data class AuthRespEx(
        var resp: AuthorizationResponse?,
        val ex: AuthorizationException?)
}
