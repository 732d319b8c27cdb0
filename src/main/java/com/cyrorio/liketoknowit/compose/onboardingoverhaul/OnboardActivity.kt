/*
 * Runs a page-by-page onboarding flow inside one activity, whose Compose content picks what to
 * show from an integer page state. The intent sets the start page and the SSO entry flag, and both
 * decide whether launch-data readiness and error fallbacks apply. Back presses are routed into
 * composition through a shared mutable flag, and the content turns that flag into page changes.
 * When onboarding completes, either through the page-data view model's completion signal or the
 * personalizing page, the stored follow and like choices are replayed against the backend and the
 * home screen replaces the task.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul

import android.content.Intent
import android.os.Bundle
import android.transition.ChangeBounds
import android.view.Window
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.HomeActivity
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.Style
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.api.OnboardLtkWithPublisher
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.creatormatching.CMPageComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.creatormatching.CreatorMatchingVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.creatormatching.myTopHeight
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.data.OnboardingApiData
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.favoritesfeed.FavPageComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.interests.InterestSelectionComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.interests.InterestSelectionVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.interests.OnboardingProfileWizardComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.interests.PersonalizingComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.interests.PushPrimerComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.launch.LaunchPage
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loading.LoadingFixedTimePageComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.page.PageDataVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.quizintro.QuizIntroPageComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.quizsummary.PageComposable
import com.cyrorio.liketoknowit.compose.postcard.BadgeVisibility
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.connectivity.ConnectionChangeSubscriber
import com.cyrorio.liketoknowit.connectivity.IConnectionChange
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.likes.LikedSource
import com.cyrorio.liketoknowit.likes.ui.LikesViewModel
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.PermissionHelper
import com.cyrorio.liketoknowit.wishcollection.api.CountDownToRunWithTimeout
import common.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import models.FollowResponse
import models.FollowType
import models.FollowersRequestData
import models.ProfileFollowed
import org.koin.core.component.KoinComponent
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * Takes network callbacks through IConnectionChange and pulls its repository and likes view model
 * from Koin instead of constructor injection.
 */
class OnboardActivity : ComponentActivity(), KoinComponent, IConnectionChange {
    companion object {
        /**
         * Resolved from Koin once, when the companion is first loaded, so every instance of this
         * activity shares one likes view model.
         */
        private val likesViewModel: LikesViewModel = KoinJavaComponent.get(LikesViewModel::class.java)
        /**
         * Page ids are plain ints that are compared directly in the page-state checks; 0 is
         * LAUNCH_PAGE, which the back handler and the error paths also write as a bare 0.
         */
        const val KEY_START_PAGE: String = "KEY_START_PAGE"
        const val LAUNCH_PAGE: Int = 0
        const val QUIZ_SUMMARY_PAGE: Int = 1
        const val FAVORITES_FEED_PAGE: Int = 2
        const val LOADING_PAGE: Int = 3
        const val CREATOR_MATCHING_PAGE: Int = 4
        const val SIGN_UP_PAGE: Int = 5

        /**
         * Set when onboarding is opened from the SSO screen.
         */
        const val KEY_IS_REQUESTED_FROM_SSO_SCREEN: String = "KEY_IS_REQUEST_COMING_FROM_SSO_SCREEN"
        /**
         * Pages 6 to 10 make up the interest-led flow, which is used only when the interest-led
         * discovery feature flag is on.
         */
        const val QUIZ_INTRO_PAGE: Int = 6
        const val INTEREST_SELECTION_PAGE: Int = 7
        const val PUSH_PRIMER_PAGE: Int = 8
        const val PERSONALIZING_PAGE: Int = 9
        const val PROFILE_WIZARD_PAGE: Int = 10
    }

    /**
     * Set only in onCreate, from KEY_IS_REQUESTED_FROM_SSO_SCREEN, and read again on every
     * recomposition of the content.
     */
    private var isRequestedFromSSOScreen: Boolean = false
    override lateinit var connectionChange: ConnectionChangeSubscriber

    /**
     * Read from KEY_START_PAGE in onCreate, defaulting to LAUNCH_PAGE; any other value counts as a
     * direct launch.
     */
    private var startPage: Int = 0

    private fun isDebugDirectLaunch() = startPage != LAUNCH_PAGE

    /**
     * When true, the content never runs the launch-data ready or error handlers, and the interest
     * selection page does not fall back to sign-up on a launch-data error. This is the case for a
     * direct launch, or for an SSO entry with the interest-led flag on.
     */
    private val shouldIgnoreLaunchDataFallbacks
        get() = isDebugDirectLaunch() ||
                (isRequestedFromSSOScreen && IsFeatureFlag.interestLedDiscoveryEnabled())

    override fun onNetworkStateChanged(isConnected: Boolean, staggerRun: () -> Unit) {
        // The logging and rebuild run inside the lambda passed to the superclass implementation.
        // On reconnect the content is set again, which starts a new composition and drops every
        // remembered page state, so the flow goes back to its computed start page.
        super.onNetworkStateChanged(isConnected) {
            Timber.d("(+): onNetworkChanged() isConnected: $isConnected")
            if (isConnected) {
                setContent()
            }
        }
    }

    /**
     * Activity-level state that onBackPressed writes and the composition reads; the content clears
     * it after each back press has been handled.
     */
    private val wasBackPressed = mutableStateOf(false)
    /**
     * Set just before finishAffinity and passed to LaunchPage.
     */
    private val isLeaving = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An SSO entry also asks the launch page view model to show the quiz intro, before any
        // content exists.
        if (intent.getBooleanExtra(KEY_IS_REQUESTED_FROM_SSO_SCREEN, false)) {
            isRequestedFromSSOScreen = true
            launchPageVM.shouldSHowQuizIntro.value = true
        }
        startPage = intent.getIntExtra(KEY_START_PAGE, LAUNCH_PAGE)
        registerConnectionChange()

        // Window features must be requested before content is added; content is first set in
        // onStart, which comes after this.
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        window.enterTransition = ChangeBounds()

        observeOnBoardingCompletion()
        setWindowInsets()
    }

    override fun onStart() {
        super.onStart()

        setContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterConnectionChanged()
    }

    private fun setContent() {
        // Called from onStart and on network reconnect, so returning to the activity rebuilds the
        // composition and resets page state to startPageValue.
        setContent {
            val startPageValue = remember {
                // An SSO cold start with the interest-led flag on skips the launch page.
                // coldStartEntryPage then returns PROFILE_WIZARD_PAGE, because the flag was just
                // checked.
                if (startPage == LAUNCH_PAGE && isRequestedFromSSOScreen && IsFeatureFlag.interestLedDiscoveryEnabled()) {
                    coldStartEntryPage()
                } else {
                    startPage
                }
            }
            val pageState = remember { mutableStateOf(startPageValue) }

            val state = remember { FavoritedLtksVM() }
            // Wraps the activity's own launchPageVM, so the data state is the same object that the
            // lifecycle callbacks and the completion observer use.
            val dataState = remember { launchPageVM }

            val wasBackPressedState = remember { wasBackPressed }
            val isPersonalizingPendingState = remember { mutableStateOf(false) }

            // Evaluated once per composition: any non-blank REFERRING_PARAMS extra marks the
            // session as deep-linked, and ShowComposable then sends the quiz summary page to
            // sign-up.
            remember {
                state.haveDeeplink =
                    (intent.getStringExtra("REFERRING_PARAMS")?.isNotBlank() == true)
            }

            // Ready runs before error. The error handler is called only when data is not also
            // ready, and it resets the page to the launch page.
            if (!shouldIgnoreLaunchDataFallbacks) {
                if (dataState.launchDataVM.isDataReady().value) {
                    isDataReady(dataState)
                }

                if (dataState.launchDataVM.isDataError().value && !dataState.launchDataVM.isDataReady().value) {
                    isDataError(dataState, pageState)
                }
            }

            if (wasBackPressedState.value) {
                // Interest-led pages step back one page at a time. A null result, which is
                // returned for the profile wizard, leaves the page unchanged, so back does nothing
                // there.
                if (IsFeatureFlag.interestLedDiscoveryEnabled() && isInterestLedOnboardingPage(pageState.value)) {
                    previousInterestLedPage(
                        pageState.value,
                        isPersonalizingPendingState.value,
                    )?.let {
                        pageState.value = it
                    }
                } else {
                    // With the flag off, any positive page, including interest-led ids, goes
                    // straight back to the launch page and clears the favorited-LTK state.
                    // Negative values match no branch and are left unchanged.
                    when (pageState.value) {
                        LAUNCH_PAGE -> {
                            isLeaving.value = true
                            finishAffinity()
                            // Returns before the flag reset below, so wasBackPressed stays true
                            // while the task finishes.
                            return@setContent
                        }

                        in 1..Int.MAX_VALUE -> {
                            pageState.value = 0
                            state.clear()
                        }
                    }
                }
                wasBackPressedState.value = false
            }

            ShowComposable(state, dataState, pageState, isPersonalizingPendingState)
        }
    }

    private fun setWindowInsets() {
        // Pads the root content view by the system bar insets and consumes them, so child views do
        // not apply the same insets a second time.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, windowInsets ->
            val systemBarsFlags = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                systemBarsFlags.left,
                systemBarsFlags.top,
                systemBarsFlags.right,
                systemBarsFlags.bottom
            )

            WindowInsetsCompat.CONSUMED
        }
    }

    private fun observeOnBoardingCompletion() {
        // Lifecycle-aware observation: a true value from the page-data view model leads to home,
        // and a false value is ignored.
        launchPageVM.isOnBoardingComplete.observe(this@OnboardActivity) {
            if (it) goToHomeActivity()
        }
    }



    private fun goToHomeActivity() {
        // Both sets are read before they are reset below, and the local copies are what autoFollow
        // and autoLike receive.
        val followedItems = AppConfig.getOnboardingFollowed()
        val likedItems = AppConfig.getOnboardingLiked()
        val referringParams = intent.getStringExtra("REFERRING_PARAMS")

        // A deep link counts as organic only when referring params are present and do not contain
        // the click-id redirect marker. For example, "redirect?click_id=9" gives false, and any
        // other non-blank value gives true.
        val isDeepLinkOrganic = !referringParams.isNullOrBlank() && !referringParams.contains("redirect?click_id=")

        // A null result leaves the stored For You versus Following preference unchanged.
        resolveOnboardingFollowCheckResult(
            IsFeatureFlag.interestLedDiscoveryEnabled(),
            isDeepLinkOrganic,
            followedItems.isEmpty(),
        )?.let {
            AppConfig.setShowForYouInsteadOfFollowing(it)
        }

        AppConfig.resetOnboardingLiked()
        AppConfig.resetOnboardingFollowed()

        autoFollow(followedItems)
        autoLike(likedItems)

        val intent = Intent(this, HomeActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes this activity and any others in its task, so back from
        // home cannot return to onboarding.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        KotlinExtensions.startActivity(intent, this)
    }

    private fun autoFollow(followersSet: Set<String>) {
        val followersList = ArrayList<ProfileFollowed>()
        followersSet.forEach { profileId -> followersList.add(ProfileFollowed(profileId)) }

        // An empty follow set returns here, so no countdown or coroutine is created.
        if (followersList.size < 1) {
            Timber.d("OnboardActivity - autoFollow - no profile to follow")
            return
        }

        // The countdown expects one decrement per profile, with a 3000 timeout value passed to it.
        // The loop below decrements once for every response, whether the follow failed or
        // succeeded.
        val countdown = CountDownToRunWithTimeout(
            followersSet.size,
            3000,
        ) { Timber.d("OnboardActivity - autoFollow done") }

        // A standalone Main-dispatcher scope, not lifecycleScope, so the follow requests keep
        // running after this activity is finished by the home launch. SupervisorJob keeps a failed
        // child from cancelling the scope.
        val CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        CoroutineScope.launch {
            // Follows are sent one after another in set order, each one suspending until its
            // response arrives.
            for (profileId in followersSet) {
                val followResponse = repo.addFollows(
                    FollowersRequestData(profileId, FollowType.USER)
                )

                // Only 200 and 201 count as success; any other status is logged and counted down
                // without emitting an event.
                if (followResponse.responseStatus != 200 && followResponse.responseStatus != 201) {
                    Timber.d("error autoFollow - status: " + followResponse.responseStatus + ", error message: " + followResponse.responseMessage)
                    countdown.decrement()
                } else {
                    val data = followResponse.data as FollowResponse?
                    if (data != null) {
                        val followedProfileId = data.follow?.profileId
                        // The follow event uses the profile id echoed by the server. The display
                        // name is looked up in the onboarding profiles and may be null when no
                        // match is found.
                        followedProfileId?.let { id ->
                            val profile = OnboardingApiData.data.profiles
                                .firstOrNull { it.id.eq(id) }

                            EventTrackingManager.publisherFollowed(
                                id,
                                profile?.displayName,
                                "onboarding-creator-intro",
                            )
                        }
                    }

                    countdown.decrement()
                }
            }
        }
    }

    private fun autoLike(likedSet: Set<String>) {
        // Each stored entry must hold "ltkId|profileId", with at least one separator, or data[1]
        // throws. Anything after a second separator is ignored; for example, "a|b|c" gives LTK a
        // and profile b.
        val likedList = likedSet.map {
            val data = it.split("|")
            val ltkId = data[0]
            val profileId = data[1]
            LtkWithPublisher(
                Ltk(ltkId),
                Publisher(ProfileLegacy(profileId))
            )
        }
        likedList.forEach {
            // Each like is sent through the shared companion view model, and the like event is
            // tracked only when the callback reports a non-null success.
            likesViewModel.likeLtkRx(it, false) { onSuccess ->
                onSuccess?.apply {
                    EventTrackingManager.like(
                        it,
                        LikedSource.ONBOARDING,
                    )
                }
            }
        }
    }

    override fun onResume() {
        // The elapsed-time tracker is paused while the activity is not in the foreground and
        // resumed on return.
        launchPageVM.elapsedTime.onResume()
        super.onResume()
    }

    override fun onPause() {
        launchPageVM.elapsedTime.onPause()
        super.onPause()
    }

    @Composable
    private fun ShowComposable(
        state: FavoritedLtksVM,
        dataState: PageDataVM,
        pageState: MutableState<Int>,
        isPersonalizingPendingState: MutableState<Boolean>,
    ) {
        // Per-composition guards so that each page's view event is logged once. They take the
        // return value of logEventAction, so a false result lets the event log again on the next
        // recomposition.
        val isLaunchOnsetEvent = remember { mutableStateOf(false) }
        val isQuizOnsetEvent = remember { mutableStateOf(false) }
        val isFeedOnsetEvent = remember { mutableStateOf(false) }
        val isCreatorsMatchingOnsetEvent = remember { mutableStateOf(false) }

        // Deep-linked sessions never see the quiz summary; writing the page state here recomposes
        // straight into the sign-up branch.
        if (pageState.value == QUIZ_SUMMARY_PAGE && state.haveDeeplink) {
            pageState.value = SIGN_UP_PAGE
        }

        LtkTheme {
            when (pageState.value) {
                LAUNCH_PAGE -> {
                    if (isRequestedFromSSOScreen) {
                        launchPageVM.shouldSHowQuizIntro.value = true
                        // Keyed on Unit, so the 4-second wait starts once while this branch stays
                        // composed, and it is cancelled if the page changes first. After the wait
                        // the page moves to the cold-start entry page.
                        LaunchedEffect(Unit) {
                            delay(4000)
                            pageState.value = coldStartEntryPage()
                        }
                    } else
                        if (!isLaunchOnsetEvent.value) isLaunchOnsetEvent.value =
                            Eventing.logEventAction("/onboarding/launch-screen")
                    LaunchPage(
                        isLeaving,
                        dataState,
                        pageState,
                        this
                    )
                }

                QUIZ_SUMMARY_PAGE -> {
                    // This page and the next three show sign-up instead of their content while
                    // launch data is in error.
                    if (dataState.launchDataVM.isDataError().value) {
                        ShowSignUpPage(state, pageState)
                    } else {
                        if (!isQuizOnsetEvent.value) isQuizOnsetEvent.value =
                            Eventing.logEventAction("/onboarding/get-started/")
                        PageComposable(dataState, pageState, this)
                    }
                }

                FAVORITES_FEED_PAGE -> {
                    if (dataState.launchDataVM.isDataError().value) {
                        ShowSignUpPage(state, pageState)
                    } else {
                        if (!isFeedOnsetEvent.value) isFeedOnsetEvent.value =
                            Eventing.logEventAction("/onboarding/onboard-post-feed/")
                        // These resets run on every composition of this branch, so the stored
                        // liked and followed sets are emptied whenever the feed page is composed.
                        AppConfig.resetOnboardingLiked()
                        AppConfig.resetOnboardingFollowed()
                        FavPageComposable(state, dataState, pageState)
                    }
                }

                LOADING_PAGE -> {
                    if (dataState.launchDataVM.isDataError().value) {
                        ShowSignUpPage(state, pageState)
                    } else {
                        // Shows a loading page for a fixed 4000 and is handed the page state.
                        LoadingFixedTimePageComposable(4000, pageState)
                    }
                }

                CREATOR_MATCHING_PAGE -> {
                    if (dataState.launchDataVM.isDataError().value) {
                        ShowSignUpPage(state, pageState)
                    } else {
                        // Negated top height, so a top height of 120 gives Dp(-120); the same
                        // value is used as the view model's size and as the loader's y offset.
                        val yPos = Dp(myTopHeight() * -1f)

                        // Remembered so recompositions reuse one creator-matching view model while
                        // this branch stays composed.
                        val vm = remember {
                            getCreatorMatchingVM(
                                state,
                                dataState,
                                yPos,
                            )
                        }

                        // Runs once per composition: it clears earlier follow picks and marks
                        // creator-matching data as not ready before the page draws.
                        if (!isCreatorsMatchingOnsetEvent.value) {
                            AppConfig.resetOnboardingFollowed()
                            dataState.cmDataVM.isDataReady().value = false
                            isCreatorsMatchingOnsetEvent.value = true
                        }

                        CMPageComposable(
                            vm,
                            state,
                            dataState,
                            pageState,
                            this
                        )
                    }
                }

                SIGN_UP_PAGE -> {
                    ShowSignUpPage(state, pageState)
                }

                QUIZ_INTRO_PAGE -> {
                    QuizIntroPageComposable()
                }

                INTEREST_SELECTION_PAGE -> {
                    // Direct launches and SSO interest-led entries keep this page even when launch
                    // data has failed.
                    if (!shouldIgnoreLaunchDataFallbacks && dataState.launchDataVM.isDataError().value) {
                        ShowSignUpPage(state, pageState)
                    } else {
                        val vm = remember {
                            // The second argument is true only when the activity began at the
                            // launch page.
                            InterestSelectionVM(
                                lifecycleScope,
                                !isDebugDirectLaunch(),
                            )
                        }
                        InterestSelectionComposable(vm) {
                            // Reaching the next page from selection clears the pending flag, so
                            // back from personalizing returns to selection, not the push primer.
                            isPersonalizingPendingState.value = false
                            pageState.value = postInterestEntryPage()
                        }
                    }
                }

                PUSH_PRIMER_PAGE -> {
                    PushPrimerComposable {
                        PermissionHelper.setHasNotificationPermissionBeenAsked(true)
                        // Marks personalizing as reached through the primer, which
                        // previousInterestLedPage uses to send back to the primer.
                        isPersonalizingPendingState.value = true
                        pageState.value = PERSONALIZING_PAGE
                    }
                }

                PERSONALIZING_PAGE -> {
                    PersonalizingComposable {
                        goToHomeActivity()
                    }
                }

                PROFILE_WIZARD_PAGE -> {
                    OnboardingProfileWizardComposable {
                        pageState.value = INTEREST_SELECTION_PAGE
                    }
                }
            }
        }
    }

    /**
     * First page of a cold start: the profile wizard when interest-led discovery is on,
     * otherwise the favorites feed.
     */
    internal fun coldStartEntryPage(): Int =
        if (IsFeatureFlag.interestLedDiscoveryEnabled()) PROFILE_WIZARD_PAGE else FAVORITES_FEED_PAGE

    /**
     * With the flag on, users who already have notification permission skip the push primer and go
     * straight to personalizing.
     */
    private fun postInterestEntryPage(): Int =
        if (!IsFeatureFlag.interestLedDiscoveryEnabled()) {
            FAVORITES_FEED_PAGE
        } else if (PermissionHelper.hasNotificationPermissions()) {
            PERSONALIZING_PAGE
        } else {
            PUSH_PRIMER_PAGE
        }

    /**
     * Inverse of the forward order profile wizard → interest selection → push primer →
     * personalizing, except that personalizing returns to selection when the primer was skipped.
     * Any page with no step back gives null.
     */
    private fun previousInterestLedPage(
        currentPage: Int,
        isPersonalizingPendingState: Boolean,
    ): Int? =
        when (currentPage) {
            INTEREST_SELECTION_PAGE -> PROFILE_WIZARD_PAGE
            PUSH_PRIMER_PAGE -> INTEREST_SELECTION_PAGE
            PERSONALIZING_PAGE -> {
                if (isPersonalizingPendingState) {
                    PUSH_PRIMER_PAGE
                } else {
                    INTEREST_SELECTION_PAGE
                }
            }
            else -> null
        }

    private fun isInterestLedOnboardingPage(page: Int): Boolean =
        page == PROFILE_WIZARD_PAGE ||
            page == INTEREST_SELECTION_PAGE ||
            page == PUSH_PRIMER_PAGE ||
            page == PERSONALIZING_PAGE

    /**
     * Built at construction with the activity's lifecycle scope; onCreate already reads it, so it
     * must stay a constructor-time initializer.
     */
    private val launchPageVM = PageDataVM(lifecycleScope)

    internal val repo: Repo = KoinJavaComponent.get(Repo::class.java)

    val rsAppBase = RsApplication.appBase

    @Composable
    private fun ShowSignUpPage(state: FavoritedLtksVM, pageState: MutableState<Int>) {
        val isSignUpReady = remember(pageState) { { pageState.value = LAUNCH_PAGE } }
        derivedStateOf(isSignUpReady)

        // Called from the composable body, so it runs on every composition of this function. The
        // sign-up label string is passed only for deep-linked sessions and null otherwise.
        PageDataVM.signUp(
            this,
            if (state.haveDeeplink) getString(R.string.sign_up) else null,
            true,
        )
    }

    private fun getCreatorMatchingVM(
        state: FavoritedLtksVM,
        dataState: PageDataVM,
        yPos: Dp,
    ) = CreatorMatchingVM(
        state,
        dataState,
        mySize = yPos,
        loaderVM = LoaderVM(offsetY = yPos),
    )

    /**
     * Clears the ready flag and returns to page 0 before reporting the failure, so the next
     * composition does not also run the ready handler.
     */
    private fun isDataError(
        dataState: PageDataVM,
        pageState: MutableState<Int>,
    ) {
        if (dataState.launchDataVM.isDataError().value) {
            Timber.d("fetchData: OnboardActivity, isDataError()=y")
            dataState.launchDataVM.isDataReady().value = false
            pageState.value = 0
            dataState.fetchFailure()
        }
    }

    private fun isDataReady(dataState: PageDataVM) {
        if (dataState.launchDataVM.isDataReady().value) {

            Timber.d("fetchData: OnboardActivity, isDataReady()=y")

            // Leaves existing hero images in place when onboarding LTKs are loaded and the list is
            // already built; otherwise it rebuilds from the recommended list.
            if (OnboardingApiData.data.onboardLtksWithPublisher.isNotEmpty() && !dataState.ltkHeroImageVms.isNullOrEmpty()) {
                return
            }
            // Keeps at most the first 25 recommended items; for example, 40 items give 25 view
            // models with indexes 0 to 24, and an empty list gives an empty list.
            dataState.ltkHeroImageVms = OnboardingApiData.data.recommended
                .take(25)
                .mapIndexed { index, it ->
                    LtkHeroImageVM(
                        index = index,
                        ltkWithPublisher = mutableStateOf(OnboardLtkWithPublisher.toLtkWithPublisher(it)),
                        style = Style.FIXED_WIDTH,
                        padding = PaddingValues(6.dp),
                        storytellingVisibility = BadgeVisibility.Hidden,
                    )
                }
        }
    }

    override fun onBackPressed() {
        // Registered callbacks, such as ones added from composables, take precedence. Only when
        // none is enabled does the back press reach the page-state logic through wasBackPressed.
        if (onBackPressedDispatcher.hasEnabledCallbacks()) {
            onBackPressedDispatcher.onBackPressed()
            return
        }
        wasBackPressed.value = true
    }
}
