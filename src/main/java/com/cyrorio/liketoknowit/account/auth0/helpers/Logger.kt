/*
 * Builds Timber debug messages for the Auth0 token lifecycle, reading live state from Auth0.auth0,
 * Shortcuts.guaranteedUser, SplashGlobals, RefreshTokensPoll and ClientFactory when each function
 * runs. Most functions only format and log, but logSetAuthTokenStart also writes the given tokens
 * into the injected ApplicationStorage account. Five other functions route through it with tokens
 * from Auth0.auth0.authToken, so calling them stores tokens too. Token text comes from
 * tokenAsString. Because state is read at call time, a start and end pair shows what setAuthToken
 * changed in between.
 */
package com.cyrorio.liketoknowit.account.auth0.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import androidx.activity.result.ActivityResult
import androidx.fragment.app.Fragment
import applicationstorage.ApplicationStorage
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.auth0.pollsandmonitors.RefreshTokensPoll
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.connectivity.IConnectionChange
import com.cyrorio.liketoknowit.utilities.SplashGlobals
import models.Auth
import net.openid.appauth.AuthorizationException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Being a KoinComponent lets the object use the inject delegate; Koin resolves applicationStorage
 * lazily on its first access, which is the first logSetAuthTokenStart call.
 */
object Logger : KoinComponent {

    private val applicationStorage: ApplicationStorage by inject()

    /**
     * Returns the literal "null" for a null token, the decoded JWT payload rendered by toString(3)
     * when User.getTokenJsonObject succeeds, and the placeholder when decoding throws any
     * Exception, so logging never fails on a malformed token.
     */
    private fun tokenAsString(token: String?): String = token?.let {
        var tokenString: String = "<not a valid jwt>"
        try {
            tokenString = User.getTokenJsonObject(token).toString(3)
        } catch (e: Exception) {
            // not a decodable JWT; keep the placeholder text
        }
        tokenString
    } ?: "null"

    /**
     * Every call saves an Auth built from the three tokens before logging, so callers change
     * stored account data as well as the log; expiry is not part of the saved Auth.
     */
    fun logSetAuthTokenStart(accessToken: String?, idToken: String?, refreshToken: String?, expiry: Long?, preface: String = "") {
            applicationStorage.account.saveAuth(
                Auth(
                    accessToken = accessToken,
                    refreshToken = refreshToken,
                    idToken = idToken
                )
            )

        // A null expiry is passed to minuteSecondString as -1, measured against the current
        // wall-clock time; the refresh token is never printed, only "null" or "<hidden>".
        Timber.d("{++}: setAuthToken() START $preface params: " +
                "\nexpiry: ${Shortcuts.guaranteedUser.minuteSecondString(expiry ?: -1, System.currentTimeMillis())}" +

                "\naccessToken: ${tokenAsString(accessToken)}," +
                "\nidToken: ${tokenAsString(idToken)}," +
                "\nrefreshToken: ${if (refreshToken == null) "null" else "<hidden>"}")
    }

    /**
     * Prints the given escalation result next to the inputs it is checked against, so a wrong
     * decision can be compared with the flags it was based on.
     */
    fun logCanEscalate(_canEscalate: Boolean) {
        Timber.d("(+):         canEscalate? $_canEscalate - (wasAttampted!?: ${Auth0.auth0.escalationWasAttempted}, && pubByIdToken?: ${Shortcuts.guaranteedUser.isPublisherByIdTokenAuth0 }), busy? ${Auth0.auth0.isAuth0Busy}")
    }

    fun logRequiresEscalation(_requiresEscalation: Boolean, _canEscalate: Boolean) {
        Timber.d("(+):         requiresEscalation? $_requiresEscalation - (canEscalate?: $_canEscalate, && pubByScope!?: ${Shortcuts.guaranteedUser.isPublisherByScopeAuth0}), busy? ${Auth0.auth0.isAuth0Busy}")
    }

    /**
     * Each argument is compared with the value now in Auth0.auth0.authToken and labelled "same" or
     * "changed", then the current value is printed. Expiry counts as "same" only when it is
     * non-null and equal, so a null expiry always reads "changed". Unlike the start log, the
     * refresh token is printed here through tokenAsString.
     */
    fun logSetAuthTokenEnd(accessToken: String?, idToken: String?, refreshToken: String?, expiry: Long?) {
        Timber.d("{++}: setAuthToken() END params: " +
                "\nexpiry(${if (expiry != null && expiry == Auth0.auth0.authToken.accessTokenExpirationTime) "same" else "changed"}): ${Shortcuts.guaranteedUser.minuteSecondString(
                    Auth0.auth0.authToken.accessTokenExpirationTime, System.currentTimeMillis())}" +
                "\naccessToken(${if (accessToken == Auth0.auth0.authToken.accessToken) "same" else "changed"}): ${tokenAsString(Auth0.auth0.authToken.accessToken)}," +
                "\nidToken(${if (idToken == Auth0.auth0.authToken.id) "same" else "changed"}): ${tokenAsString(Auth0.auth0.authToken.id)}," +
                "\nrefreshToken(${if (refreshToken != Auth0.auth0.authToken.refreshToken) "changed" else "same"}): ${tokenAsString(Auth0.auth0.authToken.refreshToken)}")
    }

    /**
     * All four token values come from the current authToken, so this records and stores the state
     * before the activity result is processed; the preface names the flow from lastAuthWasInitial.
     */
    fun logOnActivityResultsStart(requestCode: Int, resultCode: Int) {
        logSetAuthTokenStart(
            accessToken = Auth0.auth0.authToken.accessToken,
            idToken = Auth0.auth0.authToken.id,
            refreshToken = Auth0.auth0.authToken.refreshToken,
            expiry = Auth0.auth0.authToken.accessTokenExpirationTime,
            preface = "<<---onActivityResult($requestCode/$resultCode)--->> ${if (Auth0.auth0.lastAuthWasInitial) "consumerAuth" else "publisherAuth"}")
    }

    /**
     * Three separate lines: the exception, the class of the returned intent's component (null when
     * the intent or component is null), and the next step.
     */
    fun logActivityResultError0(authEx: AuthorizationException?, intent: Intent?) {
        Timber.d("(+): activityResultError(): non-auth0 exception: authEx: $authEx")
        Timber.d("(+): activityResultError():       intent.class ${intent?.component?.className}")
        Timber.d("(+): activityResultError():       -> runWhenDoneLogin()")
    }

    fun logEsalateOrProcessPublisherAsConsumer() {
        Timber.d("(+): escalateOrProcessFreshTokens(), lastAuthWasConsumer and PublisherById? PublisherByScope? ${Shortcuts.guaranteedUser.isPublisherByScopeAuth0}")
    }

    /**
     * Access and id tokens come from the refresh result, while refresh token and expiry still come
     * from authToken, so the stored Auth mixes fresh and current values.
     */
    fun logDoneRefreshingTokens(accessToken: String?, idToken: String?, authEx: AuthorizationException?) {
        logSetAuthTokenStart(
            accessToken = accessToken,
            idToken = idToken,
            refreshToken = Auth0.auth0.authToken.refreshToken,
            expiry = Auth0.auth0.authToken.accessTokenExpirationTime,
            preface = "<<---------just REFRESHED --------->>, authEx: $authEx")
    }

    fun logBrowserSessionTokenRefreshStart() {
        logSetAuthTokenStart(
            accessToken = Auth0.auth0.authToken.accessToken,
            idToken = Auth0.auth0.authToken.id,
            refreshToken = Auth0.auth0.authToken.refreshToken,
            expiry = Auth0.auth0.authToken.accessTokenExpirationTime,
            preface = "<<---browserSessionTokenRefresh()--->> refresh/expiry is from User.authToken".plus(if (Auth0.auth0.lastAuthWasInitial) "consumerAuth" else "publisherAuth")
        )
    }

    /**
     * Appends the fetch outcome and exception to the preface; the stored refresh token and expiry
     * come from authToken, not from the fetch.
     */
    fun logFetchInfluencerDataReturned(accessToken: String?, idToken: String?, isSuccessful: Boolean, authEx: AuthorizationException?) {
        logSetAuthTokenStart(
            accessToken = accessToken,
            idToken = idToken,
            refreshToken = Auth0.auth0.authToken.refreshToken,
            expiry = Auth0.auth0.authToken.accessTokenExpirationTime,
            preface = "<<---Used for creator influencer data fetch(accessToken, idToken)--->> refresh/expiry is from User.authToken${if (Auth0.auth0.lastAuthWasInitial) "consumerAuth" else "publisherAuth"}" +
                    "\n, isSuccessful: $isSuccessful, authEx: $authEx")
    }

    /**
     * The capitalisation in the preface marks which path ran: "FreshOrREFRESH" when refreshing,
     * "FRESHorRefresh" otherwise.
     */
    fun logProcessFreshOrRefreshedError(accessToken: String?, idToken: String?, isRefreshingTokens: Boolean) {
        logSetAuthTokenStart(
            accessToken = accessToken,
            idToken = idToken,
            refreshToken = Auth0.auth0.authToken.refreshToken,
            expiry = Auth0.auth0.authToken.accessTokenExpirationTime,
            preface = "<<---process${(if (isRefreshingTokens) "FreshOrREFRESH" else "FRESHorRefresh")},\n Tokens(accessToken, idToken)--->> refresh/expiry is from User.authToken${(if (Auth0.auth0.lastAuthWasInitial) "consumerAuth" else "publisherAuth (escalated)")}")
    }

    fun logTooManyFetchInfluencerDataFailures() {
        // The boolean shows whether one more failure exceeds the limit of 2: with
        // fetchInfluencerDataFailures at 2, 2 + 1 > 2 prints true; at 1 it prints false.
        Timber.d("(+): tooManyFetchInfluencerDataFailures() ${Auth0.auth0.session.fetchInfluencerDataFailures + 1 > 2} failures: ${Auth0.auth0.session.fetchInfluencerDataFailures}, max: 2")
    }

    fun logNotTooManyFailuresAndHaveInfluencerData() {
        Timber.d("(+): notTooManyFailuresAndHaveInfluencerData(): ${!(Auth0.auth0.session.tooManyFetchInfluencerDataFailures) && Shortcuts.guaranteedUser.haveInfluencerData}")
    }

    fun logSetUserInfo() {
        Timber.d("(+): setUserInfo() from tokenResponse END ${Auth0.auth0.email}, pwd? ${Auth0.auth0.userInfo.hasPassword}, sub: ${Auth0.auth0.userInfo.sub}, userId: ${Auth0.auth0.userInfo.userId}")
    }

    fun logTryBrowserRefreshOnFetchInfluencerDataError() {
        Timber.d("(+): fetchInfluencerDataAndComplete() - ERROR fetchInfluencerDataForAuth: too many failures?: ${(Auth0.auth0.session.tooManyFetchInfluencerDataFailures)}")
    }

    /**
     * Prints the computed readiness with each condition beside it; a "!?" in the label marks a
     * flag that presumably must be false for readiness.
     */
    fun logIsReadyToRefreshTokens(_isReadyToRefreshTokens: Boolean, isBackgrounded: Boolean) {
        Timber.d("isReady? $_isReadyToRefreshTokens, isAuthBusy!? ${Auth0.auth0.isAuth0Busy}, isSessionEstablished? ${SplashGlobals.sessionIsEstablished}, isBackgrounded!? $isBackgrounded, isInitialized? ${Auth0.auth0.config.isInitialized}, isInitializing!? ${Auth0.auth0.config.isInitializing}")
    }

    fun logPreCheckEscalationIsOk(isCheckOnly: Boolean) {
        Timber.d("(+): tryEscalatingPrivileges() - calling escalatePrivileges(), isPublisherScope? ${Shortcuts.guaranteedUser.isPublisherByScopeAuth0}, isCheckOnly? $isCheckOnly")
    }

    fun logScreenRefreshTrySetLatestActivity() {
        Timber.d("     (++): tryToSetLatestActivity() isReady? ${(Shortcuts.isReadyToRefreshTokens())}, needRefresh? ${(Shortcuts.isUserLoggedInAndExpiredOrAlmostExpired())}")
    }

    fun logSchedulingScreenRefresh(activity: Activity) {
        Timber.d("(+): browserSessionTokenRefresh() -> scheduleRefresh(${activity::class.simpleName}, busy? ${Auth0.auth0.isAuth0Busy}")
    }

    /**
     * start must be a SystemClock.elapsedRealtime() value; with start 1000 and now 1250 the second
     * line reports 250ms. The casts only report whether the fragment implements BaseFragment or
     * IConnectionChange.
     */
    fun logPostRefreshDelay(fragment: Fragment, start: Long) {
        Timber.d("(+): refreshWhenReady() -> paused now sync screen -> onNetworkConnectionChange()${fragment.javaClass.simpleName} isBaseFrag? ${(fragment as? BaseFragment != null)}, or isIConnChg? ${(fragment as? IConnectionChange != null)}, javaClassName: ${fragment::class.qualifiedName}")
        Timber.d("(+): refreshWhenReady launchWhenResumed took ${SystemClock.elapsedRealtime() - start}ms")
    }

    fun logUnableToRefresh(nowFragment: Fragment) {
        // The bad-request count is keyed by the fragment's simple class name, and an anonymous
        // class with no simple name is looked up under an empty string.
        Timber.d("(+): refreshWhenReady(), either !isAuth0Busy(${(!Auth0.auth0.isAuth0Busy)}) or 0 bad requests: ${ClientFactory.okHttpInterceptor.activityBadRequestCountFor(nowFragment::class.simpleName ?: "")}, ${nowFragment::class.simpleName}")
    }

    /**
     * nowFragment may be null, in which case its name prints as "null".
     */
    fun logPostPostDelayNotFound(nowFragment: Fragment?, foundFragment: Fragment) {
        Timber.d("(+): refreshWhenReady(): nowFrag != foundFrag || isAuth0Busy (${nowFragment?.javaClass?.simpleName}/${foundFragment.javaClass.simpleName}), isBusy? ${Auth0.auth0.isAuth0Busy}")
    }

    /**
     * Calls several Shortcuts predicates only to print them, so each message re-evaluates them at
     * that moment in the poll loop.
     */
    fun logTopOfPollingLoop(context: Context) {
        Timber.d("(+): tokenRefreshPoll() top of while loop: need to refresh? isStuck? ${(Shortcuts.isStuck())}, isReady: ${(Shortcuts.isReadyToRefreshTokens())}, isLoggedIn: ${(Shortcuts.isUserLoggedIn())}, isExpired: ${(Shortcuts.isUserExpired())}, isAlmostExpired: ${(Shortcuts.isUserAlmostExpired())}, ${context::class.java.simpleName}")
    }

    /**
     * The "/10" is fixed text shown beside the count from
     * RefreshTokensPoll.isProcessingStuckTimes().
     */
    fun logScreenRefreshIsStuckIsStuckLeaving() {
        Timber.d("(+): tokenRefreshPoll() isProcessingStuck ${RefreshTokensPoll.isProcessingStuckTimes()}/10 times, unsticking and leaving")
    }

    fun logScreenRefreshIsStuckIsStuckContinuing() {
        Timber.d("(+): tokenRefreshPoll() isProcessingStuck ${RefreshTokensPoll.isProcessingStuckTimes()}/10 times, ")
    }

    fun logScreenRefreshMagicallyUnstuck() {
        Timber.d("(+): tokenRefreshPoll() is no longer stuck no thanks to us ${RefreshTokensPoll.isProcessingStuckTimes()}/10 times, ")
    }

    /**
     * A null result, or one without data, prints "null" for the missing parts instead of failing.
     */
    fun logActivityResultReturning(activityResult: ActivityResult?) {
        Timber.d("(+): activityResult, returning result(${activityResult?.resultCode}, ${activityResult?.data?.extras}")
    }


}
