/*
 * Holds the state of an onboarding launch page. It fetches onboarding posts and creators, records
 * the result in launchDataVM's ready, error and fetching flags, and marks the load failed once the
 * elapsed-time ticker reports six seconds without a success. The tick listener is registered
 * during construction, and only fetchSuccess or clear stops the ticker. A success that arrives
 * after an earlier error restarts the onboarding flow from the latest activity. The companion
 * object builds AuthActivity intents for sign-up, log-in and starting the flow, and shares a
 * two-second guard across every instance.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.page

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import applicationstorage.ApplicationStorage
import com.cyrorio.liketoknowit.AuthActivity
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.ElapsedTimeTicker
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.api.ApiResponseOnboarding
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.data.OnboardingApiData
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.featureflag.ForceFeatureFlagToFalse
import com.cyrorio.liketoknowit.featureflag.repository.RecommendationRepository
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.UUID
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import timber.log.Timber

class PageDataVM(
    val scope: CoroutineScope,
    val launchDataVM: LaunchDataVM = LaunchDataVM(),
    val cmDataVM: CMDataVM = CMDataVM(),
    var gridHeight: MutableState<Int> = mutableStateOf(0),
    val ltkIds: SnapshotStateList<String> = mutableStateListOf(),
    var refreshKey: MutableState<String> = mutableStateOf(UUID.randomUUID().toString())
) : KoinComponent {

    var ltkHeroImageVms: List<LtkHeroImageVM>? = null

    private val applicationStorage: ApplicationStorage by inject()
    private val recommendationRepository: RecommendationRepository by inject()
    val ltksRepository: LtksRepository = get()

    /**
     * Runs on the same scope passed to the constructor; the listener that enforces the six-second
     * failure is attached in init.
     */
    var elapsedTime = ElapsedTimeTicker(scope)
    var page = mutableStateOf(0)

    // Feed Or Grid
    var maxFeedPostSeen = -1

    var isOnBoardingComplete = MutableLiveData(false)

    val shouldSHowQuizIntro = mutableStateOf(false)

    init {
        launchElapsedTime()
    }

    /**
     * Stops the ticker and resets the child view models, the ids and the page index. gridHeight,
     * refreshKey and isOnBoardingComplete keep their values.
     */
    fun clear() {
        elapsedTime.stopTrackingElapsedTime = true
        launchDataVM.clear()
        cmDataVM.clear()
        ltkIds.clear()
        page.value = 0
    }

    fun fetchData() {
        val disposeBag = CompositeDisposable()
        // A result goes to fetchSuccess, and an error goes to fetchFailure.
        recommendationRepository.fetchOnboardingPostsAndCreatorsRx()
            .subscribeBy(
                onError = { error ->
                    fetchFailure(error)
                },
                onSuccess = {
                    if (applicationStorage.debugConfig.forceOnboardDataError) {
                        // The debug flag routes even a successful response into the failure path,
                        // so the error state can be shown with real data.
                        fetchFailure(Exception())
                    } else {
                        fetchSuccess(it)
                    }
                }
            )
            .addTo(disposeBag)
    }

    private fun fetchSuccess(data: ApiResponseOnboarding) {
        // This must be read before the flag is reset below. It records whether an earlier attempt
        // had already been marked failed, for example by the six-second timeout that fired before
        // this response arrived.
        var isSecondFetch = launchDataVM.isDataError.value
        OnboardingApiData.data = data
        // The stored data is shuffled once, at the moment it is stored.
        OnboardingApiData.data.shuffle()
        launchDataVM.isDataReady.value = true
        launchDataVM.isDataError.value = false
        launchDataVM.isFetchingData.value = false
        // Stops the ticker so that the 6-second timeout does not mark this load as failed.
        elapsedTime.stopTrackingElapsedTime = true
        ForceFeatureFlagToFalse.showOnboardingOverhaulWillBeFalse3SecondReset = false
        Timber.d("fetchData: LaunchPage, fetchData(), got OnboardingApiData.data")

        // A load that succeeds after an error has already been reported relaunches onboarding so
        // the screen leaves its error state.
        if (isSecondFetch == true) {
            val context = RsApplication.appBase.latestActivity
            // The restart happens only from a ComponentActivity that is not already AuthActivity.
            if (context is ComponentActivity && context !is AuthActivity) {
                Timber.d("fetchData: LaunchPage, fetchData(), restarting onboarding flow")
                startOnboardingFlow(context)
                Timber.d("isUiTesting: fetchSuccess(): " + RsApplication.appBase.isUiTesting())
            }
        }
    }

    /**
     * Called both by the fetch error path and by the timeout. The throwable is accepted but not
     * read.
     */
    fun fetchFailure(throwable: Throwable? = null) {
        launchDataVM.isDataError.value = true
        launchDataVM.isDataReady.value = false
        launchDataVM.isFetchingData.value = false
    }

    private fun launchElapsedTime(): ElapsedTimeTicker {
        // The anonymous listener passes itself along so that elapsedTimeTick can unregister
        // exactly this instance.
        elapsedTime.registerElapsedTimeListener(object : ElapsedTimeTicker.ElapsedTimeListener {
            override fun tick(timeMillis: Long) {
                Timber.d("fetchData: LaunchPage, launchElapsedTime().tick() ${timeMillis}")
                elapsedTimeTick(timeMillis, this)
            }
        })

        return elapsedTime
    }

    private fun elapsedTimeTick(timeMillis: Long, elapsedTimeListener: ElapsedTimeTicker.ElapsedTimeListener) {
        // The threshold is 6000 ms. A tick at 5999 does nothing. The first tick at 6000 or later
        // stops and unregisters the ticker, so fetchFailure runs only once.
        if (timeMillis >= 6.seconds.inWholeMilliseconds) {
            elapsedTime.stopTrackingElapsedTime = true
            elapsedTime.unregisterElapsedTimeListener(elapsedTimeListener)
            Timber.d("fetchData: LaunchPage, fetchData(), it's been 6 seconds, setting data error")
            fetchFailure()
        }
    }

    companion object {
        /**
         * Lives in the companion, so the pending-reset job and both flags are shared by all
         * PageDataVM instances.
         */
        private var job: Job? = null
        internal var wasForced = false
        internal var isStartingOnboardingFlow = false

        /**
         * Carries the current activity's extras over to AuthActivity, then adds the authentication
         * arguments. The calling activity is finished only when the online check passes.
         */
        private fun authenticate(activity: ComponentActivity, logIn: Boolean, header: String? = null, forceShowSignUpFragment: Boolean = false, email: String? = null, password: String? = null) {
            val intent = Intent(activity, AuthActivity::class.java)
            activity.intent.extras?.let {
                intent.putExtras(it)
            }
            header?.let {
                intent.putExtra("ARG_SIGNUP_HEADER", it)
            }
            // forceShowSignUpFragment overrides logIn. For example, logIn true with force true
            // sends false.
            intent.putExtra("ARG_LOG_IN", if (forceShowSignUpFragment) false else logIn)
            intent.putExtra("ARG_EMAIL", email)
            intent.putExtra("ARG_PASSWORD", password)
            intent.putExtra("ARG_BACK_PRESSED_GOES_TO_SPLASH", false)
            KotlinExtensions.startActivity(intent, activity)
            if (NetworkUtilities.isOnlineOrToast()) {
                activity.finish()
            }
        }

        fun signUp(activity: ComponentActivity, header: String? = null, forceShowSignUpFragment: Boolean) {
            authenticate(activity, false, header, forceShowSignUpFragment)
        }

        fun logIn(activity: ComponentActivity, email: String? = null, password: String? = null) {
            authenticate(activity, true, email = email, password = password)
        }

        fun startOnboardingFlow(activity: ComponentActivity) {
            Timber.d("fetchData: LaunchPageVM, entry: startOnboardingFlow() alreadyStarted: $isStartingOnboardingFlow")
            // While a start is still pending, every other repeated call is let through
            // and the rest are ignored.
            if (isStartingOnboardingFlow) {
                // Here is a trace of calls made within the two-second window. The first call finds
                // the flag false and proceeds. The second finds wasForced false, sets it and
                // proceeds. The third finds wasForced true, clears it and returns.
                if (wasForced) {
                    wasForced = false
                    return
                } else {
                    wasForced = true
                }
            }

            isStartingOnboardingFlow = true
            // Cancelling the earlier reset makes the two-second window count from the latest
            // accepted call.
            job?.let {
                if (it.isActive) {
                    it.cancel()
                }
            }
            // Both flags are cleared two seconds after the last accepted call, which lets the next
            // call through unconditionally.
            job = activity.lifecycleScope.launch {
                delay(2.seconds)
                isStartingOnboardingFlow = false
                wasForced = false
            }

            Timber.d("fetchData: LaunchPageVM, starting OnboardActivity (overhaul)")
            // From an AuthActivity only the guard state changes, and no navigation happens.
            if (activity !is AuthActivity) {
                val intent = Intent(activity, AuthActivity::class.java)
                Timber.d("fetchData: LaunchPageVM, startActivity")
                // NEW_TASK together with CLEAR_TASK removes the existing task, so AuthActivity
                // becomes its root activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                KotlinExtensions.startActivity(intent, activity)
                activity.finish()
            }
        }
    }
}
