/*
 * Runs the launch screen: it draws a Compose splash, arms a minimum and a maximum wait timer,
 * initializes Auth0, then gets referring params from a Branch session, the intent's own URI or the
 * Play install referrer, and routes the user to HomeActivity or AuthActivity. Params flow from
 * establishSession through onBranchInit (or callOnBranchInitOrCallPostBranchProcessing) into
 * postBranchProcessing, which acts once per reset of SplashGlobals.sessionIsEstablished, then on
 * to initializeCredentials, processCredentials, an optional policy check, refreshOrDirect and
 * directUserToActivity. The timer jobs and retry counters live in the companion object and are
 * shared by every instance; startAppActivity joins the minimum-time job before starting the next
 * activity. A polling job routes the user anyway when the maximum time runs out, re-arming while
 * Auth0 reports busy. Deep links that arrive later through onNewIntent go straight to Home.
 */
package com.cyrorio.liketoknowit

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Base64
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import applicationstorage.ApplicationStorage
import com.airbnb.lottie.LottieAnimationView
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cyrorio.liketoknowit.account.AuthToken
import com.cyrorio.liketoknowit.account.AutoShopperUsernameService
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.UserInfoDelta
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts
import com.cyrorio.liketoknowit.account.auth0.interfaces.IDoNotPollAuth0
import com.cyrorio.liketoknowit.account.auth0.viewmodels.Auth0ViewModel
import com.cyrorio.liketoknowit.account.ui.viewmodels.SignInViewModel
import com.cyrorio.liketoknowit.api.SyncHelper
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.app.appurlrouter.AppUrlRouter
import com.cyrorio.liketoknowit.app.appurlrouter.AppUrlRouterDeeplinkTests
import com.cyrorio.liketoknowit.app.appurlrouter.getBrazeDeepLink
import com.cyrorio.liketoknowit.app.appurlrouter.isFromAppboy
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.auth.MigrateTokenSigilToAuth0
import com.cyrorio.liketoknowit.braze.RsBrazeManager
import com.cyrorio.liketoknowit.compose.splash.SplashScreenComposable
import com.cyrorio.liketoknowit.compose.splash.SplashScreenVM
import com.cyrorio.liketoknowit.connectivity.ConnectionChangeSubscriber
import com.cyrorio.liketoknowit.connectivity.IConnectionChange
import com.cyrorio.liketoknowit.connectivity.StaggerRun
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.publisher_flow.api.LtkWebApiHelper
import com.cyrorio.liketoknowit.publishers.blockprofile.FirebaseUserBlock
import com.cyrorio.liketoknowit.settings.privacysettings.PolicyAcceptanceViewModel
import com.cyrorio.liketoknowit.startup.debug.ColdLaunchTrace
import com.cyrorio.liketoknowit.utilities.AndroidUtilities
import com.cyrorio.liketoknowit.utilities.HideSystemUI
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.SplashGlobals
import common.CoroutineScope
import common.api.Api
import common.extensions.KotlinExtensions.nullIfBlank
import common.format
import io.branch.referral.Branch
import io.branch.referral.BranchError
import java.net.URI
import java.util.ConcurrentModificationException
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import models.ShortLinkResponse
import models.flows.followinglistflow.FollowingListFlow
import net.openid.appauth.AuthorizationException
import org.json.JSONObject
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Receives network changes through IConnectionChange; each change updates the offline footer and
 * re-runs Auth0 init and session setup.
 */
class SplashActivity : BaseActivity(), IConnectionChange, IDoNotPollAuth0 {

    private val preferences: SharedPreferences by inject()
    private val applicationStorage: ApplicationStorage by inject()
    private val appDatabase: AppDatabase by inject()
    private val policyAcceptanceViewModel: PolicyAcceptanceViewModel by inject()
    private val auth0ViewModel: Auth0ViewModel by inject()
    private val splashScreenVM: SplashScreenVM by inject()
    private val api: Api by inject()

    @Volatile
    private var skipAnimation = true

    @Volatile
    private var isAnimating = false

    companion object {
        /**
         * Intent extra set on a copy of the intent before each Branch init, in establishSession
         * and forwardWarmResumeDeeplinkToHome, so Branch opens a new session instead of reusing
         * one.
         */
        private const val BRANCH_FORCE_NEW_SESSION = "branch_force_new_session"

        /**
         * Measured from setMinimumMaximumTimeInSplash. With three Auth0-busy re-arms the fallback
         * can fire roughly 20 s after launch (5 s plus 3 × 5 s, plus up to 100 ms polling lag each
         * time), and the expired-user branch adds one more 1 s pass.
         */
        private const val MAXIMUM_TIME_IN_SPLASH: Long = 5000 // milliseconds

        /** Starts when splash is first shown. **/
        private const val MINIMUM_TIME_IN_SPLASH: Long = 500 // milliseconds

        /**
         * Limits for each stage of decoding the _branch_referrer query value in
         * extractLiketoKnowItShortUrl: Base64 text length, decoded byte count and decompressed
         * character count, bounding the memory and work spent on that value.
         */
        private const val MAX_BRANCH_REFERRER_ENCODED_CHARS = 10_000
        private const val MAX_BRANCH_REFERRER_DECODED_BYTES = 32_000
        private const val MAX_BRANCH_REFERRER_UNZIPPED_CHARS = 64_000

        /**
         * Kept in the companion so the companion's startAppActivity can join it. cleanUp sets it
         * to null, and a null job means startAppActivity does not wait at all.
         */
        internal var minimumTimeInSplashWaitJob: Job? = null
        /**
         * Delay-only clock for the maximum splash time; the polling job in
         * startMaximumTimeInSplashJob watches it.
         */
        private var maximumTimeInSplashWaitJob: Job? = null
        /**
         * Pending start of the next activity; go() reads isActive on it to tell whether a start is
         * still queued.
         */
        private var startActivityJob: Job? = null
        /**
         * Polling job that calls onMaximumTimeInSplash once the clock above has finished.
         */
        private var maximumTimeInSplashJob: Job? = null

        /**
         * refreshTokensWithAuth0 only starts a refresh while refreshTries is below this, so counts
         * 0, 1 and 2 refresh and the fourth call sends the user to AuthActivity. init() resets the
         * count on each onCreate because the companion outlives earlier splash instances.
         */
        private const val maxRefreshTries = 3
        @Volatile
        private var _refreshTries = AtomicInteger(0)
        val refreshTries: AtomicInteger
            get() = _refreshTries

        /**
         * Extra added with an empty value to the AuthActivity intent in getPolicyAcceptance when
         * an EU user has not accepted the policies.
         */
        const val LOGGED_IN_USER_NEEDS_TO_ACCEPT_POLICIES = "LOGGED_IN_USER_NEEDS_TO_ACCEPT_POLICIES"

        // Bounds how often the maximum timer is re-armed while Auth0 is busy.
        private const val maxAuth0BusyReArms = 3
        /**
         * Counts re-arms in onMaximumTimeInSplash; reset to 0 in init() for each new splash.
         */
        @Volatile
        private var _auth0BusyReArmTries = AtomicInteger(0)
        val auth0BusyReArmTries: AtomicInteger
            get() = _auth0BusyReArmTries

        /**
         * Drawn centered over the splash while showSplashDialog is true; showSplashDialog is
         * Compose state, so changing it recomposes the content set in setComposeContent.
         */
        var SplashDialogCompose: @Composable () -> Unit = { }
        var showSplashDialog: Boolean by mutableStateOf(false)
        private var _testDeeplink by mutableStateOf<JSONObject?>(null)
        var testDeeplink: JSONObject?
            get() = null
            set(value) { }

        /** Branch short-link hosts. */
        private val BRANCH_SHORT_LINK_HOSTS = setOf(
            "ltk.app.link",
            "ltk-alternate.app.link",
            "ltk.test-app.link",
            "ltk-alternate.test-app.link"
        )

        /**
         * Lowercases host and scheme and matches either against the set. For example, an https URL
         * whose host is one of the set in upper case still matches. A string java.net.URI rejects,
         * such as one with a space, throws inside the try and yields false.
         */
        internal fun isBranchShortLink(url: String): Boolean {
            return try {
                val uri = URI(url)
                val host = uri.host?.lowercase()
                val scheme = uri.scheme?.lowercase()
                (host != null && host in BRANCH_SHORT_LINK_HOSTS) ||
                    (scheme != null && scheme in BRANCH_SHORT_LINK_HOSTS)
            } catch (_: Throwable) { false }
        }

        /**
         * Marks the splash finished so the maximum-time poller stops, and turns the offline toast
         * back on. When the user is logged out, the device is offline and at most one task is
         * reported (nothing behind this screen), it opens AuthActivity as it closes instead of
         * leaving an empty screen.
         */
        private fun finishSplash(splashActivity: SplashActivity) {
            ColdLaunchTrace.mark(ColdLaunchTrace.Phase.SPLASH_FINISH)
            Timber.d("startup: finishSplash()")
            splashActivity.splashIsFinished = true
            NetworkUtilities.setSuppressOfflineToast(false)

            val am = splashActivity.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            if (am != null &&
                !Shortcuts.isUserLoggedIn() &&
                !NetworkUtilities.isOnline() &&
                am.getRunningTasks(2).size <= 1) {
                val intent = Intent(splashActivity, AuthActivity::class.java)
                splashActivity.finish()
                splashActivity.startActivity(intent)
            } else {
                splashActivity.finish()
            }
        }

        /**
         * Starts the intent on Main only after the minimum-time job completes. If routing is ready
         * at 200 ms, the start waits about 300 ms more; at 800 ms join returns at once. Cancelling
         * startActivityJob (cleanUp in onStop) drops both the start and runWhenDone.
         */
        private fun startAppActivity(intent: Intent, context: Context, runWhenDone: () -> Unit = {}) {
            startActivityJob = CoroutineScope.ioScope.launch {
                minimumTimeInSplashWaitJob?.join()
                withContext(Dispatchers.Main) {
                    context.startActivity(intent)
                    runWhenDone()
                }
            }
        }

        /**
         * Clears caches and opens AuthActivity with the current deep link packed as
         * REFERRING_PARAMS, then finishes the splash once that start runs. Any exception while
         * building the intent just finishes the splash.
         */
        private fun directLoggedOutUser(splashActivity: SplashActivity) {
            Timber.d("startup: directLoggedOutUser()")
            BaseActivity.clearCaches()
            try {
                Timber.d("startup: directLoggedOutUser()->logout->finishSplash()")
                val intent = Intent(splashActivity, AuthActivity::class.java)
                val deeplink = splashActivity.deeplink
                // The escaped dollar makes the key the literal "$canonical_url"; with an empty
                // deeplink the extra is {"app_url":"","$canonical_url":""}.
                val referringParams = "{\"app_url\":\"$deeplink\",\"\$canonical_url\":\"$deeplink\"}"
                intent.putExtra("REFERRING_PARAMS", referringParams)
                NetworkUtilities.setSuppressOfflineToast(false)
                startAppActivity(intent, splashActivity) {
                    finishSplash(splashActivity)
                }
            } catch (e: Exception) {
                Timber.d("startup: directLoggedOutUser()->just finish()")
                Timber.e(e)
                finishSplash(splashActivity)
            }
        }
    }

    /**
     * Routes with empty params and no Branch error, so directUserToActivity decides only from the
     * stored login state.
     */
    val auth0OnFail: () -> Unit = {
        Timber.d("   (+): startup: onStart() -> directUserToActivity()")
        directUserToActivity(JSONObject(), null)
    }

    /**
     * Branch callback. It turns the raw params into usable data, records the first success, copies
     * the intent URI into the params and hands everything to postBranchProcessing. Any non-null
     * error other than -118 leaves branchInitWasSuccessful false, so later calls still pass
     * through this lambda.
     */
    private val onBranchInit = { referringParams: JSONObject?, error: BranchError? ->
        ColdLaunchTrace.mark(ColdLaunchTrace.Phase.SPLASH_BRANCH_INIT_DONE)
        val branchTime = SystemClock.elapsedRealtime() - branchStartTime
        Timber.d("(+): onBranchInit($referringParams, $error) Branch took $branchTime")
        // Branch error code -118 is not treated as an error.
        val effectiveError = if (error?.errorCode == -118) null else error
        val paramsOrIntentData = paramsOrIntentData(referringParams, effectiveError)
        if (!branchInitWasSuccessful) {
            if (effectiveError == null) {
                Timber.d("(+): onBranchInit success")
                branchInitWasSuccessful = true
            }
            // Runs on every call until a success is recorded, adding the intent URI as
            // +non_branch_link to the params handed to postBranchProcessing.
            stuffBrazeDeeplinkIfNeeded(paramsOrIntentData)
        }
        else {
            Timber.d("(+): onBranchInit branch init already called ")
        }

        if (paramsOrIntentData == null && effectiveError == null && !SplashGlobals.sessionIsEstablished) {
            Timber.d("(+): onBranchInit called with either params or error")
            // Branch gave neither params nor an error and no session exists yet; a non-blank
            // intent URI still counts as success, so later calls go through
            // callOnBranchInitOrCallPostBranchProcessing's else branch.
            val optedIntentDeeplink = intent.data?.toString().nullIfBlank()
            optedIntentDeeplink?.let {
                Timber.d("(+): onBranchInit called with intent.data")
                branchInitWasSuccessful = true
            }
        } else {
            // Clears the re-entry guard so continueProcessingCredentials can run again for this
            // new data.
            isContinuingProcessingCredentials = false
        }

        postBranchProcessing(paramsOrIntentData, effectiveError)
    }

    /**
     * Wraps the Play install referrer under +non_branch_link; a null referrer passes null params.
     * postBranchProcessing acts only while no session is established, so whichever of this path
     * and the Branch path arrives first wins.
     */
    internal val onGoogleReferrerInit = { referringParams: String? ->
        postBranchProcessing(referringParams?.let { JSONObject().put("+non_branch_link", it) }, null)
    }

    /**
     * Turns off the base class's lifecycle offline toast; this activity sets the global
     * suppression itself in onCreate, finishSplash, directLoggedOutUser and onDestroy.
     */
    protected override val showsLegacyOfflineToastOnLifecycle: Boolean = false

    /**
     * Set when the splash has finished.
     */
    @Volatile
    var splashIsFinished = false
    /**
     * Set by the policy path so the next shouldPreventRelaunchApp returns false once, and the
     * AuthActivity intent is started instead of the splash just finishing.
     */
    private var overridePreventRelaunchApp = false
    override val trackingName: String? = null
    private var lottieAnimationView: LottieAnimationView? = null
    /**
     * Wall-clock time set in setAppConfigSettings; onDestroy reports the difference as load time.
     * If that never ran, it stays 0 and the reported time equals the current epoch milliseconds.
     */
    private var time: Long = 0
    /**
     * Re-entry guard for directLoggedInUser; it is cleared after routing, by onMaximumTimeInSplash
     * and by loggedInUserTasks.
     */
    private var isDirectingLoggedInUser = false
    /**
     * Once true, callOnBranchInitOrCallPostBranchProcessing skips onBranchInit, and
     * forwardWarmResumeDeeplinkToHome may start a fresh Branch session.
     */
    @Volatile
    private var branchInitWasSuccessful = false

    /**
     * Set once go() has run; later calls only finish the splash.
     */
    private var startedActivity = false
    /**
     * Current Branch init coroutine; each new init cancels the previous one first.
     */
    private var branchJob: Job? = null
    private var branchStartTime: Long = 0
    private var viewModelJob: Job? = null
    private var isImpersonating = false
    override lateinit var connectionChange: ConnectionChangeSubscriber
    private val signInViewModel: SignInViewModel by viewModels()
    /**
     * Counts connection attempts; each service disconnect retries, and the third call gives up by
     * passing null to onGoogleReferrerInit.
     */
    private var installGooglePlayReferrerTries = 0

    /**
     * Guard that lets only one continueProcessingCredentials call proceed; Auth0 init completion,
     * the refresh callback, go(), network reconnect, onBranchInit and the logged-in branch of
     * directUserToActivity clear it.
     */
    @Volatile
    private var isContinuingProcessingCredentials = false

    override fun registerConnectionChange() {
        // Delegate to the interface-default implementation.
        super<IConnectionChange>.registerConnectionChange()
    }

    override fun unregisterConnectionChanged() {
        super<IConnectionChange>.unregisterConnectionChanged()
    }

    /**
     * Suppresses the offline toast before super.onCreate so nothing shows it during launch. Inside
     * deeplinkTestIf the timers are armed first, so the maximum-time fallback also covers a
     * stalled Auth0 init, which starts last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        NetworkUtilities.setSuppressOfflineToast(true)
        ColdLaunchTrace.mark(ColdLaunchTrace.Phase.SPLASH_ON_CREATE_BEGIN)
        super.onCreate(savedInstanceState)
        Timber.d("(+)): onCreate()")
        setComposeContent()

        // Tracking failures must never block onCreate.
        try {
            Eventing.viewTracking("/page/splash", null)
        } catch (t: Throwable) {
            Timber.w(t, "[SP-EVENT] /page/splash viewTracking failed during cold launch")
        }

        deeplinkTestIf {
            init()
            setPrefs()
            removeCacheTempFiles()
            registerConnectionChange()
            initAuthAndThenStartSession()
        }
        ColdLaunchTrace.mark(ColdLaunchTrace.Phase.SPLASH_ON_CREATE_END)
    }

    private fun shouldShowDeeplinkTestDialog(): Boolean {
        applicationStorage.debugConfig
        return false
    }

    /**
     * Runs runWhenDone either after the test dialog's choice or right away. The first callback
     * stores a debug link marked $ltk_debug_deeplink_test; the second clears the link and hides
     * the dialog before continuing.
     */
    private fun deeplinkTestIf(runWhenDone: () -> Unit) {
        if (shouldShowDeeplinkTestDialog()) {
            AppUrlRouterDeeplinkTests.showDeeplinkTestDialog(
                { deeplink ->
                    testDeeplink = JSONObject().apply {
                        put("app_url", deeplink)
                        put("\$canonical_url", deeplink)
                        put("\$ltk_debug_deeplink_test", true)
                    }
                    runWhenDone()
                },
                {
                    testDeeplink = null
                    showSplashDialog = false
                    runWhenDone()
                }
            )
        } else {
            testDeeplink = null
            showSplashDialog = false
            runWhenDone()
        }
    }

    /**
     * Resets the companion counters for this launch and arms both splash timers.
     */
    private fun init() {
        refreshTries.set(0)
        auth0BusyReArmTries.set(0)
        setMinimumMaximumTimeInSplash()
    }

    /**
     * Called from onCreate, onStart and each network change. Every call resets
     * sessionIsEstablished inside initAuth0, which lets postBranchProcessing act again after Auth0
     * is ready.
     */
    private fun initAuthAndThenStartSession() {
        Timber.d("startup: onCreate() -> initAuth0()")
        initAuth0 {
            // showNetworkFooterIfOffline also calls startSession, so session setup follows every
            // completed Auth0 init.
            setSessionProperties()
            showNetworkFooterIfOffline()
        }
    }

    /**
     * Keeps the system bars shown during UI tests and hides them otherwise, then applies the
     * per-session app config.
     */
    private fun setSessionProperties() {
        if (!RsApplication.getAppBase().isUiTesting) {
            HideSystemUI.hideSystemUI(window, true)
        }
        setAppConfigSettings()
    }

    /**
     * With a session already established it goes through the Branch-or-post path with null params;
     * postBranchProcessing then does nothing, because the session flag is set.
     */
    private fun startSession() {
        Timber.d("   (+): startup: -> startSession()->establishSession()")
        if (SplashGlobals.sessionIsEstablished) {
            callOnBranchInitOrCallPostBranchProcessing(null, null)
        }
        else {
            // Clears Auth0's busy flag before starting, since onMaximumTimeInSplash re-arms its
            // timer while that flag is true.
            Auth0.getAuth0().isAuth0Busy = false
            establishSession()
        }
    }

    /**
     * The minimum job is only a delay, so joining it waits out whatever remains of the 500 ms
     * counted from this call.
     */
    private fun setMinimumMaximumTimeInSplash() {
        Timber.d("   (+): -> setMinimumMaximumTimeInSplash()")
        minimumTimeInSplashWaitJob = CoroutineScope.ioScope.launch {
            delay(MINIMUM_TIME_IN_SPLASH)
        }
        startMaximumTimeInSplashJob(MAXIMUM_TIME_IN_SPLASH)
    }

    /**
     * Starts the maximum splash clock and polls it; when it runs out before the splash
     * has finished, onMaximumTimeInSplash decides where to route the user.
     */
    private fun startMaximumTimeInSplashJob(delay: Long) {
        // Two jobs: a delay-only clock and a poller that checks every 100 ms. The poller reads the
        // field, not a captured job, so a re-arm that replaces the clock is seen. A null field
        // (after cleanUp) counts as expired, and onMaximumTimeInSplash then decides whether to
        // route.
        maximumTimeInSplashWaitJob = CoroutineScope.ioScope.launch {
            delay(delay)
        }
        maximumTimeInSplashJob = CoroutineScope.ioScope.launch {
            try {
                while (true) {
                    if (maximumTimeInSplashWaitJob == null || maximumTimeInSplashWaitJob?.isActive == false || splashIsFinished) {
                        // When the splash finished before the clock ran out, the still-running
                        // clock is cancelled here and the poller returns without routing.
                        if (maximumTimeInSplashWaitJob?.isActive == true) maximumTimeInSplashWaitJob?.cancel()
                        if (splashIsFinished) return@launch
                        onMaximumTimeInSplash()
                        return@launch
                    } else delay(100)
                }
            } catch (e: Exception) {
                // Also catches the CancellationException thrown when cleanUp cancels the poller
                // during delay; that is only logged.
                Timber.e(e)
            }
        }
    }

    /**
     * Directs the user to their initial activity once the maximum splash time has run out.
     * While Auth0 is busy the timer is re-armed a bounded number of times.
     */
    private suspend fun onMaximumTimeInSplash() {
        // Routing starts activities and reads view-model state, so the decision runs on Main.
        withContext(Dispatchers.Main) {
            if (!splashIsFinished) {
                Timber.d("   (+): startup: -> onMaximumTimeInSplash(), !splashIsFinished")
                // Busy re-arms are bounded: the counter goes 1, 2, 3 across three re-arms, and the
                // fourth expiry with Auth0 still busy falls through to the when below.
                if (Auth0.getAuth0().isAuth0Busy && auth0BusyReArmTries.get() < maxAuth0BusyReArms) {
                    auth0BusyReArmTries.incrementAndGet()
                    Timber.d("   (+): startup: -> onMaximumTimeInSplash(), auth0 busy -> re-arm timer (${auth0BusyReArmTries}/$maxAuth0BusyReArms), do not bail to AuthActivity")
                    startMaximumTimeInSplashJob(MAXIMUM_TIME_IN_SPLASH)
                    return@withContext
                }
                if (Auth0.getAuth0().isAuth0Busy) {
                    Timber.w("   (+): startup: -> onMaximumTimeInSplash(), auth0 still busy after $maxAuth0BusyReArms re-arms — falling through to default routing")
                }
                when {
                    // Only the first expired pass lands here. It sets refreshTries to 1 and
                    // re-arms a 1 s check; refreshTokensWithAuth0 then raises it to 2 and
                    // refreshes. If the splash is still up after that second, the next pass skips
                    // this branch and routes from whatever login state is then stored.
                    Shortcuts.isUserLoggedInAndExpired() && refreshTries.get() == 0 -> {
                        Timber.d("   (+): startup: -> onMaximumTimeInSplash(), logged in but expired->refreshOrDirect()")
                        refreshTries.incrementAndGet()
                        startMaximumTimeInSplashJob(1000)
                        refreshOrDirect(JSONObject(), null)
                    }
                    Shortcuts.isUserLoggedIn() && !Shortcuts.isUserExpired() -> {
                        Timber.d("   (+): startup: -> onMaximumTimeInSplash(), logged in NOT expired->directLoggedInUser()")
                        // Clears the guard so directLoggedInUser is not skipped because of an
                        // earlier call still marked in progress.
                        isDirectingLoggedInUser = false
                        directLoggedInUser(JSONObject(), null, "")
                    }
                    else                           -> {
                        Timber.d("   (+): startup: -> onMaximumTimeInSplash(), not logged in->directLoggedOutUser()")
                        directLoggedOutUser(this@SplashActivity)
                    }
                }
            }
        }
    }

    /**
     * Splash content is drawn with the view model's current refresh value; the dialog overlay
     * reads showSplashDialog, so toggling that flag shows or hides it.
     */
    private fun setComposeContent() {
        Timber.d("startup: onCreate() calling SplashScreenComposable")
        setContent {
            Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
                SplashScreenComposable(splashScreenVM, splashScreenVM.refresh.value)
                if (showSplashDialog) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        SplashDialogCompose()
                    }
                }
            }
        }
    }

    /**
     * Drops a stored AuthActivity sign-up flag on every launch, then reads currentUser so the user
     * is loaded before routing.
     */
    private fun setPrefs() {
        val editor = preferences.edit()
        editor.remove("com.cyrorio.liketoknowitAuthActivity_PREFERENCE_KEY_SIGNUP_REQUESTED_FROM_SSO_SCREEN")
        editor.apply()
        currentUser // loads the current user
    }

    /**
     * used to check authentication on startup
     */
    private fun initAuth0(runWhenDone: () -> Unit = {}) {
        // Clearing the session flag before Auth0 init lets a later postBranchProcessing set up
        // credentials again. The completion callback also clears the credentials guard before
        // continuing.
        Timber.d("(+): startup: initAuth0()")
        SplashGlobals.sessionIsEstablished = false
        Auth0.getAuth0().initialize.initThenRunWhenDone {
            Timber.d("(+): startup: initAuth0() -> done, runWhenDone()")
            isContinuingProcessingCredentials = false
            runWhenDone()
        }
    }

    private fun removeCacheTempFiles() {
        Timber.d("splash: removeAllToBeDeletedFiles() Start")
        // Runs on the calling thread, in onCreate before Auth0 init starts.
        LtkWebApiHelper.removeAllToBeDeletedFiles(applicationContext)
        Timber.d("splash: removeAllToBeDeletedFiles() End")
    }

    /**
     * On reconnect it stops the Lottie animation and clears the credentials guard so routing can
     * restart; in both states the animation is skipped. Unless the test dialog is up, Auth0 init
     * and session setup then run again.
     */
    override fun onNetworkStateChanged(isConnected: Boolean, staggerRun: () -> Unit) {
        StaggerRun.stagger {
            splashScreenVM.isNetworkAvailable.value = isConnected
            if (isConnected) {
                Timber.d("   (+): onNetworkStateChanged() -> stopWaitFors(), establishSession()")
                lottieAnimationView?.cancelAnimation()
                skipAnimation = true
                isAnimating = false
                Timber.d("   (+)(-): onNetworkStateChanged() -> establishSession()")
                isContinuingProcessingCredentials = false
            }
            else {
                skipAnimation = true
            }
            if (!shouldShowDeeplinkTestDialog()) {
                initAuthAndThenStartSession()
            }
        }
    }

    /**
     * Cancelling the jobs here also cancels any queued activity start; onStart re-runs Auth0 init
     * and session setup, but the splash timers are only armed from onCreate.
     */
    override fun onStop() {
        super.onStop()
        cleanUp()
    }

    /**
     * Cancels the pending jobs and unregisters the connection listener.
     */
    private fun cleanUp() {
        // Cancels every pending job and clears the fields, so startAppActivity stops waiting on
        // the minimum timer and the poller treats a null clock as expired.
        branchJob?.cancel()
        viewModelJob?.cancel()
        startActivityJob?.cancel()
        maximumTimeInSplashJob?.cancel()
        minimumTimeInSplashWaitJob?.cancel()
        maximumTimeInSplashWaitJob?.cancel()
        minimumTimeInSplashWaitJob?.cancel()
        branchJob = null
        viewModelJob = null
        startActivityJob = null
        maximumTimeInSplashJob = null
        maximumTimeInSplashWaitJob = null
        minimumTimeInSplashWaitJob = null
        // The lateinit check avoids UninitializedPropertyAccessException when registration never
        // assigned connectionChange.
        if (::connectionChange.isInitialized) {
            unregisterConnectionChanged()
        }
    }

    /**
     * Shows the offline footer and restarts Auth0 init and the session on every start, unless the
     * test dialog is up.
     */
    override fun onStart() {
        Timber.d("   (+): startup: onStart()->startSession()")
        super.onStart()
        if (!shouldShowDeeplinkTestDialog()) {
            showNetworkFooterIfOffline()
            initAuthAndThenStartSession()
        }
    }

    /**
     * Besides setting the footer from the current online state, this starts the session, so it
     * runs at every call site.
     */
    private fun showNetworkFooterIfOffline() {
        splashScreenVM.isNetworkAvailable.value = NetworkUtilities.isOnline()
        startSession()
    }

    /**
     * The session counter is read before addToNumberOfSessions, so the Auth0-only logout happens
     * only on the first session. The install-referrer lookup starts last, and its result feeds
     * postBranchProcessing.
     */
    private fun setAppConfigSettings() {
        if (AppConfig.isUpdatedApp()) {
            AppConfig.setHashtagsNeedUpdate()
        }
        try {
            // On the very first session without a logged-in user, make sure no cached
            // Auth0 login is left behind.
            if (AppConfig.getNumberOfSessions() == 0L && !Shortcuts.isUserLoggedIn()) {
                Auth0.getAuth0().logout.logoutJustAuth0 { _, _ -> }
            }
        } catch (ex: Exception) {
            Timber.e(ex, "Unable to logout of auth0")
        }
        AppConfig.addToNumberOfSessions()
        AppConfig.shouldSkipInstagramConnect(false)
        // Start point for the load time reported in onDestroy.
        time = System.currentTimeMillis()
        SyncHelper.clearSyncTime()
        AndroidUtilities.getInstallDate(this)
        installGooglePlayReferrer()
    }

    /**
     * Each call counts an attempt. For example: first connect (tries 1) disconnects, the retry
     * (tries 2) disconnects, and the third call (tries 3) passes null params. A non-OK response
     * code or a failed read also passes null, and the connection is closed before the result is
     * handed on.
     */
    internal fun installGooglePlayReferrer() {
        installGooglePlayReferrerTries++
        if (installGooglePlayReferrerTries > 2) {
            onGoogleReferrerInit(null)
            return
        }
        val referralClient = InstallReferrerClient.newBuilder(this).build()
        referralClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                val referrer = if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        referralClient.installReferrer.installReferrer
                    } catch (_: Exception) {
                        null
                    }
                } else {
                    null
                }
                referralClient.endConnection()
                onGoogleReferrerInit(referrer)
            }

            override fun onInstallReferrerServiceDisconnected() {
                installGooglePlayReferrer()
            }
        })
    }

    /**
     * Observes the sign-in result on Main. Only a successful impersonation response continues, by
     * storing that user and resuming processCredentials; any other or null response shows the API
     * error alert.
     */
    private fun setupViewModel(referringParams: JSONObject, error: BranchError?) {
        Timber.d("startup: setupViewModel()")

        viewModelJob = lifecycleScope.launch(Dispatchers.Main) {
            signInViewModel.user.observe(this@SplashActivity) { response ->
                hideLoading()
                if (response != null) {
                    if (response.isSuccessful) {
                        val user = response.data as? User
                        if (user != null && user.isImpersonating) {
                            isImpersonating = true
                            AuthActivity.processLogin(trackingName, response, this@SplashActivity, "")
                            // Sets the refresh token to "none" on the impersonated user's token
                            // before it is stored as the current user.
                            user.authToken?.refreshToken = "none"
                            User.setCurrentUser(user.authToken, UserInfoDelta.UserInfo())
                            processCredentials(referringParams, error)
                            return@observe
                        }
                    }
                    showApiErrorAlert(this@SplashActivity, true)
                } else {
                    showApiErrorAlert(this@SplashActivity, true)
                }
            }
        }
    }

    /**
     * A new debug session id is recorded on every call, and the previous Branch job is cancelled.
     * Online, a copy of the intent carrying BRANCH_FORCE_NEW_SESSION replaces the activity intent,
     * and Branch init runs on Main.immediate. Offline, or when init throws, routing goes on with
     * null params.
     */
    private fun establishSession() {
        Timber.d("startup: establishSession()")
        ColdLaunchTrace.mark(ColdLaunchTrace.Phase.SPLASH_ESTABLISH_SESSION_BEGIN)
        val debugConfig = applicationStorage.debugConfig
        val id = UUID.randomUUID().toString()
        debugConfig.setCurrentSession(id)

        branchJob?.cancel()
        if (NetworkUtilities.isOnline()) {
            branchStartTime = SystemClock.elapsedRealtime()
            // Ask Branch for a new session on a fresh copy of the intent.
            val newIntent = Intent(intent)
                .putExtra(BRANCH_FORCE_NEW_SESSION, true)
            // Replacing the activity intent means withData below and later reads of intent and
            // deeplink all use the copy with the extra.
            intent = newIntent
            branchJob = lifecycleScope.launch(Dispatchers.Main.immediate) {
                try {
                    Branch.sessionBuilder(this@SplashActivity)
                        .withCallback { referringParams, error ->
                            callOnBranchInitOrCallPostBranchProcessing(referringParams, error)
                        }
                        .withData(this@SplashActivity.intent.data)
                        .init()
                } catch (e: Exception) {
                    // A ConcurrentModificationException is also reported to Crashlytics, wrapped
                    // in an IllegalStateException; any other exception is only logged before
                    // routing goes on without Branch data.
                    if (e is ConcurrentModificationException) {
                        FirebaseCrashlytics.getInstance().recordException(
                            IllegalStateException("ANDROID-1414:branch-init-cme-guard residual CME: " + e.message, e)
                        )
                    }
                    Timber.w(e, "startup: Exception during Branch session initialization. Continuing without Branch data.")
                    callOnBranchInitOrCallPostBranchProcessing(null, null)
                }
            }
        } else {
            Timber.d("waitFor: establishSession() not online, postBranchProcessing(null)")
            callOnBranchInitOrCallPostBranchProcessing(null, null)
        }
    }

    /**
     * After a recorded success, new results skip onBranchInit's bookkeeping and go straight to
     * postBranchProcessing with nulls, which acts only while the session flag is still clear.
     */
    private fun callOnBranchInitOrCallPostBranchProcessing(referringParams: JSONObject?, error: BranchError?) {
        if (!branchInitWasSuccessful) {
            onBranchInit(referringParams, error)
        } else {
            Timber.d("waitFor: establishSession() already initialized, running postBranchProcessing(null)")
            postBranchProcessing(null, null)
        }
    }

    private fun paramsOrIntentData(referringParams: JSONObject?, error: BranchError?): JSONObject? {
        try {
            Timber.d("startup: paramsOrIntentData()")
            testDeeplink?.let { return it }
            if (referringParams == null && error == null) {
                // Without Branch params, use the deep link data in the intent if available
                val deepLinkData = intent.data?.toString().nullIfBlank()?.also {
                    Timber.d("startup: paramsOrIntentData() branch null params, using data: $it")
                }
                return deepLinkData?.let {
                    JSONObject().put("\$deeplink_path", it)
                }.also {
                    if (it == null) {
                        Timber.d("startup: paramsOrIntentData() branch null params, using null data")
                    }
                }
            } else {
                Timber.d("startup: paramsOrIntentData() have branch params: $referringParams")
                // Keep the intent's query when Branch's app URL lacks it.
                return referringParams?.let { withIntentDataIfBranchDroppedQuery(it) }
            }
        } catch (_: Exception) {
            return null
        }
    }

    private fun withIntentDataIfBranchDroppedQuery(referringParams: JSONObject): JSONObject {
        val intentDataString = intent?.dataString?.nullIfBlank() ?: return referringParams
        val branchAppUrl = AppUrlRouter.getAppUrl(referringParams, true).orEmpty()

        val intentHasQuery = intentDataString.contains("?")
        val branchAlreadyHasQuery = branchAppUrl.contains("?")

        if (!intentHasQuery || branchAlreadyHasQuery) {
            return referringParams
        }

        return JSONObject(referringParams.toString()).apply {
            put("\$android_deeplink_path", intentDataString)
            put("app_url", intentDataString)
            put("\$canonical_url", intentDataString)
        }
    }

    /**
     * Runs as part of onBranchInit only.
     *
     * Adds the intent's data as the non-Branch link when the params do not have one yet.
     */
    private fun stuffBrazeDeeplinkIfNeeded(referringParams: JSONObject?) {
        try {
            if (intent?.data != null) {
                // An existing +non_branch_link, such as one from the install referrer, is never
                // overwritten; otherwise the intent's Uri object is stored in the same params
                // instance passed to postBranchProcessing.
                if (referringParams?.has("+non_branch_link") == true) return
                Timber.d("brazePush: onBranchInit, stuffing deeplink")
                referringParams?.put("+non_branch_link", intent.data)
            }
        } catch (_: Exception) {
            // ignore any error
        }
    }

    /**
     * Runs its body once per reset of the session flag; the flag is set first, so re-entrant calls
     * return at once. A real Branch error is logged as a failed deeplink event, and routes are
     * configured only when params exist.
     */
    private fun postBranchProcessing(referringParams: JSONObject?, error: BranchError?) {
        Timber.d("(+): startup: postBranchProcessing(referring=$referringParams, error=$error)")
        if (!SplashGlobals.sessionIsEstablished) {
            SplashGlobals.sessionIsEstablished = true
            if (null != error && error.errorCode != -118) {
                EventTrackingManager.deeplink(false, AppUrlRouter.getAppUrl(referringParams ?: JSONObject(), true), "could not unfurl branch link")
            }
            initializeCredentials(referringParams ?: JSONObject(), error)
            // Route setup runs after initializeCredentials has already started the login or
            // routing chain.
            referringParams?.let { AppUrlRouter.configureRoutes(it, this, this, true, deeplink) }
        }
    }

    /**
     * The observer is registered before doLogin so the impersonation result is seen. Wish
     * collections are cleared on every pass. With an impersonation token, the current user is
     * logged out and the token is signed in; otherwise routing continues from the stored login.
     */
    private fun initializeCredentials(referringParams: JSONObject, error: BranchError?) {
        Timber.d("startup: initializeCredentials($referringParams, $error)")
        setupViewModel(referringParams, error)
        initializeData()
        val impersonatedUser = getImpersonationToken(referringParams)
        if (impersonatedUser != null) {
            User.getCurrentUser()?.logOut()
            signInViewModel.doLogin(impersonatedUser, lifecycleScope, 0L)
        } else {
            processCredentials(referringParams, error)
        }
    }

    /**
     * Logged-in EU users go through the policy check first; everyone else goes straight on to
     * refresh-or-route.
     */
    private fun processCredentials(referringParams: JSONObject, error: BranchError?) {
        Timber.d("startup: processCredentials($referringParams, $error)")
        setBranchReferrerInfo(referringParams)
        if (currentUser?.isLoggedIn() == true && currentUser?.isInEU() == true) {
            getPolicyAcceptance(referringParams, error)
        } else {
            continueProcessingCredentials(referringParams, error)
        }
    }

    /**
     * Branch's ~campaign and ~channel keys take precedence over utm_campaign and utm_source. For
     * example, {"utm_source":"x"} gives channel "x" and sets the attribution to "branch". A
     * non-String value throws ClassCastException, which is caught and logged.
     */
    private fun setBranchReferrerInfo(referringParams: JSONObject) {
        try {
            val referringCampaign = if (referringParams.has("~campaign")) referringParams.get("~campaign") as String else if (referringParams.has("utm_campaign")) referringParams.get("utm_campaign") as String else ""
            val referringChannel = if (referringParams.has("~channel")) referringParams.get("~channel") as String else if (referringParams.has("utm_source")) referringParams.get("utm_source") as String else ""
            if (referringCampaign.isNotEmpty() || referringChannel.isNotEmpty()) {
                AppConfig.setPartnerAttributionInfo("branch")
            }
        } catch (ex: Exception) {
            Timber.e("Error parsing referring params from Branch.")
        }
    }

    /**
     * Impersonation links carry the access token in the fragment; it is moved into the query before parsing.
     */
    private fun getImpersonationToken(referringParams: JSONObject): AuthToken? {
        // A missing +non_branch_link key makes get throw JSONException, which yields null.
        // Example: ".../impersonate#access_token=abc" is parsed as
        // ".../impersonate?access_token=abc"; the replace ignores case.
        try {
            Timber.d("startup: getImpersonationToken()")
            val link = referringParams.get("+non_branch_link") as? String
            link?.let {
                if (it.contains("/impersonate") && it.contains("#access_token=")) {
                    return User.impersonate(Uri.parse(it.replace("#access_token=", "?access_token=", true)))
                }
            }
        }
        catch (_: Exception) {
            // just return null
        }
        return null
    }

    /**
     * Expiry is re-checked at call time, so an expired stored user always refreshes first, up to
     * maxRefreshTries.
     */
    private fun refreshOrDirect(referringParams: JSONObject, error: BranchError?) {
        if (Shortcuts.isUserLoggedInAndExpired()) {
            Timber.d("   (+): startup: refreshOrDirect() -> refreshTokens()")
            refreshTokensWithAuth0(referringParams, error)
        } else {
            Timber.d("   (+): startup: refreshOrDirect() -> directUserToActivity()")
            directUserToActivity(referringParams, error)
        }
    }

    /**
     * The first caller sets the guard and goes on; any other call returns until one of the later
     * steps clears it.
     */
    private fun continueProcessingCredentials(referringParams: JSONObject, error: BranchError?) {
        Timber.d("startup: continueProcessingCredentials($referringParams, $error)")
        if (isContinuingProcessingCredentials) {
            Timber.d("startup: continueProcessingCredentials, already processing, leaving")
            return
        }
        isContinuingProcessingCredentials = true
        refreshOrDirect(referringParams, error)
    }

    /**
     * The shared counter bounds refreshes for the whole launch. The class's simple name is passed
     * as the caller tag, and the callback clears the guard before deciding between logout and
     * routing.
     */
    private fun refreshTokensWithAuth0(referringParams: JSONObject, error: BranchError?) {
        Timber.d("   (+): startup: refreshTokensWithAuth0() -> (refreshTokens { }), refreshTries($refreshTries) > 3")
        if (refreshTries.get() < maxRefreshTries) {
            Timber.d("   (+): startup: refreshTokensWithAuth0(), refreshTokens(), refreshTries($refreshTries) > 3")
            refreshTries.incrementAndGet()
            Auth0.getAuth0().refreshTokens.refreshTokens(javaClass.simpleName) { isSuccessful: Boolean, err: AuthorizationException? ->
                Timber.d("   (+): startup: refreshTokensWithAuth0() -> continueOrLogOut(), worked: $isSuccessful")
                isContinuingProcessingCredentials = false
                continueOrLogOut(isSuccessful, err, referringParams, error)
            }
        } else {
            Timber.d("   (+): startup: refreshTokensWithAuth0(), directLoggedOutUser(), refreshTries($refreshTries) > 3")

            directLoggedOutUser(this)
        }
    }

    /**
     * On failure with no stored user, or one still marked logged in, it logs out; the second
     * argument is false only for AuthorizationException.TYPE_GENERAL_ERROR. Every other case goes
     * back to directUserToActivity, which refreshes again if the token is still expired.
     */
    private fun continueOrLogOut(isSuccessful: Boolean, authEx: AuthorizationException?, referringParams: JSONObject, error: BranchError?) {
        Timber.d("startup: continueOrLogOut()")
        if (!isSuccessful && (User.getCurrentUser() == null || User.getCurrentUser()?.isLoggedIn() == true)) {
            BaseActivity.logOut(this, !(authEx != null && authEx.type == AuthorizationException.TYPE_GENERAL_ERROR), false, false)
        } else {
            directUserToActivity(referringParams, error)
        }
    }

    /**
     * Reads the current intent each time: a Braze push link first, then the URI of an ACTION_VIEW
     * intent, otherwise an empty string.
     */
    private val deeplink: String
        get() {
            val intent = intent
            return when {
                intent.isFromAppboy() -> intent.getBrazeDeepLink // Braze
                Intent.ACTION_VIEW == intent.action -> intent.dataString ?: ""
                else -> ""
            }
        }

    /**
     * An expired user goes to token refresh. Otherwise Home is opened with exactly one of: the
     * debug test link, the deep link after short-link resolution, the Branch app URL via
     * checkAppUrlRouterOrGo when there was no Branch error, or no extra at all.
     */
    private fun directLoggedInUser(referringParams: JSONObject, error: BranchError?, deepLink: String) {
        Timber.d("startup: directLoggedInUser()")
        if (isDirectingLoggedInUser) {
            return
        }
        isDirectingLoggedInUser = true
        Timber.d("startup: directLoggedInUser()")

        loggedInUserTasks()
        Eventing.setUser(currentUser?.userId)
        val start = SystemClock.elapsedRealtime()
        FirebaseUserBlock.initialize(this) {
            // Logs how long the FirebaseUserBlock initialization took.
            Timber.d("startup: splash time in FirebaseUserBlock was ${SystemClock.elapsedRealtime() - start}")
        }
        FollowingListFlow.updateUserProfileId(currentUser?.userId ?: "")
        val user = currentUser
        Eventing.brazeEventing.setUser(user?.userId)

        if (Shortcuts.isUserExpired()) {
            Timber.d("startup: auth0return: Splash going to AuthActivity, logged in and expired, will try to refresh tokens")
            refreshTokensWithAuth0(referringParams, error)
        } else {
            Timber.d("startup: auth0return: {+}: Splash logged in and not expired, going to Home")
            val intent = Intent(this, HomeActivity::class.java)

            if (testDeeplink != null) {
                intent.putExtra("REFERRING_PARAMS", testDeeplink.toString())
            } else if (deepLink.isNotEmpty()) {
                // Resolve short links before handing the deep link to Home.
                lifecycleScope.launch {
                    // On lifecycleScope, so the launch is dropped if the activity is destroyed
                    // first; the guard stays set until go runs, so overlapping calls return early.
                    val resolvedDeepLink = resolveDeepLinkBeforeHomeLaunch(deepLink)
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(resolvedDeepLink)
                    intent.putExtra(
                        "REFERRING_PARAMS",
                        "{\"app_url\":\"$resolvedDeepLink\",\"\$canonical_url\":\"$resolvedDeepLink\"}"
                    )
                    go(intent)
                    isDirectingLoggedInUser = false
                }
                return
            } else if (error == null) {
                Timber.d("startup: auth0return: Splash checking deeplink, logged in not expired, has password")
                checkAppUrlRouterOrGo(referringParams, intent)
                isDirectingLoggedInUser = false
                return
            }
            // Reached only when there is a Branch error and no deep link; Home opens without
            // REFERRING_PARAMS.
            go(intent)
        }
        isDirectingLoggedInUser = false
    }

    /**
     * Normalizes custom-scheme links, and resolves only single-segment links on the short-link
     * hosts through the API on IO. A blank resolved URL, a failed call or a failed decode all
     * return the normalized link.
     */
    private suspend fun resolveDeepLinkBeforeHomeLaunch(deepLink: String): String {
        val initialDeepLink = normalizeCustomSchemeDeepLink(deepLink)
        if (!shouldResolveLiketoKnowItShortLink(initialDeepLink)) {
            return initialDeepLink
        }

        val shortHash = Uri.parse(initialDeepLink)
            .lastPathSegment
            ?.trim()
            ?.nullIfBlank()
            ?: return initialDeepLink

        val response = try {
            withContext(Dispatchers.IO) {
                api.shortLink.getShortLink(shortHash)
            }
        } catch (e: CancellationException) {
            // Cancellation must propagate.
            throw e
        } catch (e: Exception) {
            Timber.w(e, "startup: failed to resolve short deeplink hash=%s", shortHash)
            return initialDeepLink
        }

        return try {
            val shortLinkResponse = format.decodeFromString(ShortLinkResponse.serializer(), response)
            shortLinkResponse.shortLink.url.nullIfBlank()?.let { resolvedUrl ->
                buildShortHashProductsRouteIfNeeded(resolvedUrl, shortLinkResponse.shortLink.hash)
                    .also { replacementDeepLink ->
                        Timber.d(
                            "startup: resolved short deeplink %s -> %s",
                            shortHash,
                            replacementDeepLink
                        )
                    }
            } ?: initialDeepLink
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.w(e, "startup: failed to resolve short deeplink hash=%s", shortHash)
            initialDeepLink
        }
    }

    /**
     * True only for one of the two short-link hosts (lowercased) with exactly one path segment.
     * "/abc" qualifies; "/a/b" and the bare root, with zero segments, do not.
     */
    private fun shouldResolveLiketoKnowItShortLink(url: String): Boolean {
        val uri = Uri.parse(url)
        val isShopltk = uri.host.orEmpty().lowercase() in setOf("liketk.it", "www.liketk.it")
        val isShortLink = uri.pathSegments.size == 1
        return isShopltk && isShortLink
    }

    /**
     * Only links in the app's custom scheme change. A short link found in the Branch referrer is
     * preferred; otherwise the scheme and server are stripped and the remaining path goes under
     * the fixed https web origin, with a blank path giving that origin's root.
     */
    private fun normalizeCustomSchemeDeepLink(url: String): String {
        val uri = Uri.parse(url)
        if (!uri.scheme.equals("com.cyrorio.liketoknowit", ignoreCase = true)) {
            return url
        }

        // Prefer a short link embedded in the Branch referrer.
        val extractedShortLink = extractLiketoKnowItShortUrl(uri)
        if (extractedShortLink != null) {
            Timber.d(
                "startup: extracted short deeplink from branch referrer %s -> %s",
                url,
                extractedShortLink
            )
            return extractedShortLink
        }

        val trimmedPath = AppUrlRouter.stripServer(stripLeadingSchemeOnly(url)).trimStart('/')
        val normalized = if (trimmedPath.isBlank()) {
            "https://www.shopltk.com/"
        } else {
            "https://www.shopltk.com/$trimmedPath"
        }

        Timber.d("startup: normalized custom deeplink %s -> %s", url, normalized)
        return normalized
    }

    /**
     * Steps run in order under the size caps: take the non-blank _branch_referrer value,
     * Base64-decode it (standard first, then URL-safe), gunzip up to the character cap, and return
     * the first short-link URL in the text. Any failure, such as data that is not gzip, returns
     * null.
     */
    private fun extractLiketoKnowItShortUrl(uri: Uri): String? {
        val referrer = uri.getQueryParameter("_branch_referrer")?.nullIfBlank() ?: return null
        if (referrer.length > MAX_BRANCH_REFERRER_ENCODED_CHARS) {
            return null
        }

        return try {
            // A '+' in Base64 can arrive as a space after query decoding; this puts it back.
            val normalized = referrer.replace(' ', '+')
            val decodedBytes = try {
                Base64.decode(normalized, Base64.DEFAULT)
            } catch (_: IllegalArgumentException) {
                // Retry as URL-safe Base64.
                Base64.decode(normalized, Base64.URL_SAFE or Base64.NO_WRAP)
            }
            if (decodedBytes.size > MAX_BRANCH_REFERRER_DECODED_BYTES) {
                return null
            }
            val decodedString = GZIPInputStream(decodedBytes.inputStream())
                .bufferedReader()
                .use { reader ->
                    val builder = StringBuilder()
                    val chunk = CharArray(2_048)
                    // Reads at most 2,048 chars at a time and never past the cap. With 63,000
                    // chars buffered, the next read asks for 1,000; at 64,000 the loop stops and
                    // the text is kept truncated.
                    while (builder.length < MAX_BRANCH_REFERRER_UNZIPPED_CHARS) {
                        val read = reader.read(chunk, 0, minOf(chunk.size, MAX_BRANCH_REFERRER_UNZIPPED_CHARS - builder.length))
                        if (read <= 0) break
                        builder.appendRange(chunk, 0, read)
                    }
                    builder.toString()
                }
            Regex("""https?://(?:www\.)?liketk\.it/[A-Za-z0-9]+""")
                .find(decodedString)
                ?.value
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Hashes of eight or more characters leave the URL unchanged. Example: hash "abc1234" (7) and
     * path /explore/posts/jane give segments [explore, posts, jane], so the result is the products
     * path for "jane" with rshash=abc1234. Without "posts", indexOf is -1, and the postsIndex
     * check leaves the URL unchanged.
     */
    private fun buildShortHashProductsRouteIfNeeded(resolvedUrl: String, hash: String): String {
        if (hash.length > 7) {
            return resolvedUrl
        }

        val segments = Uri.parse(resolvedUrl).pathSegments
        val postsIndex = segments.indexOf("posts")
        val username = segments.getOrNull(postsIndex + 1)?.nullIfBlank()
        return if (postsIndex >= 0 && !username.isNullOrBlank() && segments.firstOrNull() == "explore") {
            "https://www.shopltk.com/products/$username?rshash=$hash"
        } else {
            resolvedUrl
        }
    }

    private fun stripLeadingSchemeOnly(rawUrl: String): String {
        val scheme = Uri.parse(rawUrl).scheme.orEmpty()
        if (scheme.isBlank()) {
            return rawUrl
        }

        val slashTwo = "$scheme://"
        if (rawUrl.startsWith(slashTwo, ignoreCase = true)) {
            return rawUrl.removePrefix(slashTwo)
        }

        val slashOne = "$scheme:/"
        if (rawUrl.startsWith(slashOne, ignoreCase = true)) {
            return rawUrl.removePrefix(slashOne)
        }

        return rawUrl
    }

    /**
     * The coroutine updates the profile id, the Braze user and account settings, then sets Auth0's
     * configUserType to 1 for a publisher who checked the creator option, and initializes the user
     * block. The username service is started from the calling thread with the current user id and
     * publisher state.
     */
    private fun loggedInUserTasks() {
        val start = SystemClock.elapsedRealtime()
        CoroutineScope.ioScope.launch {
            FollowingListFlow.updateUserProfileId(currentUser?.userId ?: "")
            RsBrazeManager.changeUser(currentUser?.userId)
            auth0ViewModel.getAccountSettings()
            if (User.getCurrentUser()?.isPublisherByIdTokenAuth0(Auth0.getAuth0().authToken) == true &&
                AppConfig.isCheckedIAmACreator() &&
                Auth0.getAuth0().config.configUserType != 1) {
                Auth0.getAuth0().config.configUserType = 1
                isDirectingLoggedInUser = false
            }
            FirebaseUserBlock.initialize(this@SplashActivity) {
                // Logs how long the FirebaseUserBlock initialization took.
                Timber.d("startup: splash time in FirebaseUserBlock was ${SystemClock.elapsedRealtime() - start}")
            }
        }
        // Start the AutoShopper username service.
        AutoShopperUsernameService.kickOff(
            CoroutineScope.ioScope,
            currentUser?.userId,
            User.getCurrentUser()?.isPublisherByIdTokenAuth0(Auth0.getAuth0().authToken) == true,
            "splash"
        )
    }

    /**
     * For a logged-in user still on the older token who is not expired, it runs the migration when
     * allowed and then re-enters itself. An expired user refreshes tokens. Anyone else logged in
     * goes to directLoggedInUser with the deep link read on entry, and a logged-out user goes to
     * AuthActivity.
     */
    private fun directUserToActivity(referringParams: JSONObject, error: BranchError?) {
        Timber.d("   (+): startup: directUserToActivity()")
        val deepLink = deeplink
        if (Shortcuts.isUserLoggedIn()) {
            if (!Shortcuts.isUserAuth0() && !Shortcuts.isUserExpired() && AppConfig.isOkToTryMigrateTokenSigilToAuth0()) {
                Timber.d("   (+): startup: directUserToActivity(), migrateToken->directUserToActivity()")
                MigrateTokenSigilToAuth0.migrate {
                    directUserToActivity(referringParams, error)
                }
            } else if (Shortcuts.isUserExpired()) {
                Timber.d("   (+): startup: directUserToActivity(), refreshOrDirect(), refreshTries($refreshTries) <= 3")
                refreshTokensWithAuth0(referringParams, error)
            } else {
                Timber.d("   (+): startup: directUserToActivity(), directLoggedInUser()")
                isContinuingProcessingCredentials = false
                directLoggedInUser(referringParams, error, deepLink)
            }
        } else {
            Timber.d("   (+): startup: directUserToActivity(), directLoggedOutUser()")
            directLoggedOutUser(this)
        }
    }

    /**
     * When the params carry an app URL, they replace any REFERRING_PARAMS already on the intent,
     * including the AuthActivity one set in getPolicyAcceptance. Without one, a launcher relaunch
     * into an existing task just finishes the splash.
     */
    private fun checkAppUrlRouterOrGo(referringParams: JSONObject, intent: Intent) {
        Timber.d("startup: checkAppUrlRouterOrGo()")
        if (AppUrlRouter.isThereAppUrl(referringParams)) {
            intent.putExtra("REFERRING_PARAMS", referringParams.toString())
            go(intent)
        } else {
            if (shouldPreventRelaunchApp()) {
                finishSplash(this)
            } else {
                go(intent)
            }
        }
    }

    /**
     * Checks whether an EU user has accepted the policies; if not, the user is sent to AuthActivity.
     */
    private fun getPolicyAcceptance(referringParams: JSONObject, error: BranchError?) {
        Timber.d("startup: getPolicyAcceptance($referringParams, $error)")
        policyAcceptanceViewModel.getPolicyAcceptance(this@SplashActivity) { policyAcceptance ->
            val isAccepted = policyAcceptance?.signedPolicies?.accepted == true
            if (isAccepted) {
                continueProcessingCredentials(referringParams, error)
            } else {
                // Makes the next shouldPreventRelaunchApp return false, so checkAppUrlRouterOrGo
                // starts this AuthActivity instead of only closing the splash.
                overridePreventRelaunchApp = true
                val intent = Intent(this@SplashActivity, AuthActivity::class.java)
                intent.putExtra(LOGGED_IN_USER_NEEDS_TO_ACCEPT_POLICIES, "")
                // Pass the deeplink along so AuthActivity can route Home afterwards
                val deepLink = testDeeplink?.toString() ?: deeplink
                val referringParamsStr = "{\"app_url\":\"$deepLink\",\"\$canonical_url\":\"$deepLink\"}"
                intent.putExtra("REFERRING_PARAMS", referringParamsStr)
                checkAppUrlRouterOrGo(referringParams, intent)
            }
        }
    }

    /**
     * Only a logged-in user starts an activity here. The first call starts the intent and finishes
     * the splash afterwards; a later call only finishes the splash, and only when no start is
     * still queued.
     */
    private fun go(intent: Intent) {
        if (Shortcuts.guaranteedUser.isLoggedIn()) {
            Timber.d("   (+): startup: go()")
            isContinuingProcessingCredentials = false
            if (!startedActivity) {
                startAppActivity(intent, this) {
                    finishSplash(this)
                }
            } else {
                val isActive = startActivityJob?.isActive ?: false
                if (!isActive) {
                    finishSplash(this)
                }
            }
            startedActivity = true
        } else {
            // if user isn't logged in, let the post-login activity dictate when this one is finished
            startedActivity = true
        }
    }

    private fun initializeData() {
        // Runs on the IO dispatcher so the database call stays off the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            appDatabase.wishCollectionDao.clearAllWishCollections()
        }
    }

    /**
     * The override is consumed: it returns false once and resets. Otherwise true when a launcher
     * MAIN intent opened the splash on top of an existing task, so the existing stack can show
     * again.
     */
    private fun shouldPreventRelaunchApp(): Boolean {
        return if (overridePreventRelaunchApp) {
            // reset back to false and just return value
            overridePreventRelaunchApp = false
            false
        } else {
            !isTaskRoot && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action != null && intent.action == Intent.ACTION_MAIN
        }
    }

    /**
     * Keeps a copy as the activity intent. Only ACTION_VIEW intents with a non-blank URI for a
     * logged-in user are forwarded to Home; all others only replace the intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keep a copy of the new intent.
        setIntent(Intent(intent))

        // Forward the deep link to Home on warm resume when logged in.
        val deepLink = intent.dataString?.nullIfBlank()
        val isAppLink = Intent.ACTION_VIEW == intent.action && deepLink != null
        if (isAppLink && Shortcuts.isUserLoggedIn()) {
            forwardWarmResumeDeeplinkToHome(intent, deepLink!!)
        }
    }

    // Branch short links are resolved through a fresh Branch session when possible;
    // otherwise the raw deep link is forwarded to Home.
    private fun forwardWarmResumeDeeplinkToHome(intent: Intent, deepLink: String) {
        // The raw link goes in as both app_url and $canonical_url. A fresh Branch session is tried
        // only for a Branch short link, after an earlier successful Branch init and while online;
        // otherwise, and when the callback gives no data or init throws, the raw params go to
        // Home.
        val defaultParams = JSONObject().apply {
            put("app_url", deepLink)
            put("\$canonical_url", deepLink)
        }
        val eligibleForBranch =
            isBranchShortLink(deepLink) &&
                branchInitWasSuccessful &&
                NetworkUtilities.isOnline()
        if (!eligibleForBranch) {
            startHomeWithReferringParams(defaultParams.toString())
            return
        }

        val branchIntent = Intent(intent)
            .putExtra(BRANCH_FORCE_NEW_SESSION, true)
        // The Branch callback's fallback through paramsOrIntentData reads intent.data, so the new
        // intent is set before init.
        setIntent(branchIntent)
        branchJob?.cancel()
        branchJob = lifecycleScope.launch(Dispatchers.Main.immediate) {
            try {
                Branch.sessionBuilder(this@SplashActivity)
                    .withCallback { branchReferringParams, branchError ->
                        val jsonData = paramsOrIntentData(
                            referringParams = branchReferringParams,
                            error = branchError
                        )
                        startHomeWithReferringParams(jsonData?.toString() ?: defaultParams.toString())
                    }
                    .withData(this@SplashActivity.intent.data)
                    .init()
            } catch (e: Exception) {
                Timber.w(e, "ANDROID-1799: warm resume Branch re-init failed; forwarding raw deeplink")
                startHomeWithReferringParams(defaultParams.toString())
            }
        }
    }

    // Opens Home on top of the stack with the given referring params.
    private fun startHomeWithReferringParams(referringParamsJson: String) {
        // With CLEAR_TOP and SINGLE_TOP, a Home instance already in the task is brought to the
        // front and receives the params through onNewIntent instead of being recreated.
        val homeIntent = Intent(this, HomeActivity::class.java)
            .addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                    or Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
            .putExtra("REFERRING_PARAMS", referringParamsJson)
        startActivity(homeIntent)
    }

    /**
     * Re-enables the offline toast, reports the time since setAppConfigSettings as load time, and
     * unregisters the connection listener when it was initialized.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Restore the global offline-toast flag.
        NetworkUtilities.setSuppressOfflineToast(false)
        val endTime = System.currentTimeMillis() - time
        EventTrackingManager.loadComplete(endTime)
        if (::connectionChange.isInitialized) {
            unregisterConnectionChanged()
        }

    }

}
