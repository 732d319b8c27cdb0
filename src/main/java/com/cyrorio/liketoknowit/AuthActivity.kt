/*
 * Runs the login and sign-up entry screen. It fills an AuthEntryVM with texts chosen from
 * AppConfig flags and the activity's sign-up state, and starts Auth0 web authentication from the
 * email or social buttons. Each result goes through processAuthRequest and
 * processAuth0LoginOrSignUp into the companion's onLoginAuth0 or createUserAuth0, which emit
 * repository events and then call showNextFragment. That call turns currentScreen into
 * AuthFlowEvents for AuthFlowViewModel. The Compose content set in showContent watches that view
 * model's state: it shows policy consent, a loading logo or the entry screen, and starts
 * HomeActivity or OnboardActivity when the state asks. currentScreen, isSigningUp and
 * forceShowSignUp are read and written by all of these paths, and the companion's flags are shared
 * by every instance of the activity.
 */
package com.cyrorio.liketoknowit

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.account.AutoShopperUsernameService
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.UserRepository
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.auth0.LoginType
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts
import com.cyrorio.liketoknowit.account.auth0.interfaces.IDoNotPollAuth0
import com.cyrorio.liketoknowit.account.auth0.webauth.WebAuth
import com.cyrorio.liketoknowit.account.exceptions.AccountDoesNotExistException
import com.cyrorio.liketoknowit.account.exceptions.InvalidLoginCredentialsException
import com.cyrorio.liketoknowit.account.exceptions.InvalidPasswordException
import com.cyrorio.liketoknowit.account.ui.AuthPoliciesDelegate
import com.cyrorio.liketoknowit.account.ui.AuthShowNextDelegate
import com.cyrorio.liketoknowit.account.ui.DisagreeConfirmationDialogFragment
import com.cyrorio.liketoknowit.account.ui.viewmodels.CheckEmailViewModel
import com.cyrorio.liketoknowit.agesignals.AgeSignalsCoordinator
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.error.ApiError
import com.cyrorio.liketoknowit.api.error.ApiException
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.KotlinExtensions.startActivity
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.auth.AuthFlowEvent
import com.cyrorio.liketoknowit.auth.AuthFlowState
import com.cyrorio.liketoknowit.auth.AuthFlowViewModel
import com.cyrorio.liketoknowit.compose.auth.PolicyConsentScreen
import com.cyrorio.liketoknowit.compose.auth.authentry.AuthScreen
import com.cyrorio.liketoknowit.compose.auth.authentry.viewmodels.AuthEntryVM
import com.cyrorio.liketoknowit.compose.auth.authentry.viewmodels.ShowPageState
import com.cyrorio.liketoknowit.compose.auth.socialauth.viewmodels.BottomButtonVM
import com.cyrorio.liketoknowit.compose.auth.socialauth.viewmodels.SocialAuthType
import com.cyrorio.liketoknowit.compose.loading.CenterScreenLtkLogoComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.OnboardActivity
import com.cyrorio.liketoknowit.connectivity.ConnectionChangeSubscriber
import com.cyrorio.liketoknowit.connectivity.IConnectionChange
import com.cyrorio.liketoknowit.databinding.AuthActivityBinding
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.gdpr.DeleteAccountRequest
import com.cyrorio.liketoknowit.likes.LikedSource
import com.cyrorio.liketoknowit.likes.ui.LikesViewModel
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.publishers.blockprofile.FirebaseUserBlock
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.settings.privacysettings.PolicyAcceptanceViewModel
import com.cyrorio.liketoknowit.utilities.AlertUtilities
import com.cyrorio.liketoknowit.utilities.HideSystemUI
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.wishcollection.api.CountDownToRunWithTimeout
import common.CoroutineScope
import common.Repo
import common.extensions.KotlinExtensions.nullIfBlank
import models.ProfileFollowed
import net.openid.appauth.AuthorizationException
import org.koin.android.ext.android.inject
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope as KCoroutineScope
import kotlinx.coroutines.withContext

/**
 * Entry screen for logging in and signing up.
 */
class AuthActivity : BaseActivity(),
  AuthShowNextDelegate,
  AuthPoliciesDelegate,
  IConnectionChange,
  IDoNotPollAuth0,
  DisagreeConfirmationDialogFragment.DisagreeListener {

  private val userRepository: UserRepository by inject()
  private val ageSignalsCoordinator: AgeSignalsCoordinator by inject()
  val toastFactory: ToastFactory by inject()
  private val policyAcceptanceViewModel: PolicyAcceptanceViewModel by inject()
  private val preferences: SharedPreferences by inject()
  /**
   * Scoped to this activity, so the state machine that drives the Compose content in showContent
   * lives as long as the activity's view model store.
   */
  val authFlowViewModel: AuthFlowViewModel by viewModels()

  override lateinit var connectionChange: ConnectionChangeSubscriber

  private var isBackToSplash = true // this may not be used anymore
  /**
   * Read by isInSignUpFlow, syncSignUpStateFromConfig and showNextFragment; replaceFragment clears
   * it after every call, so a forced sign-up applies to one auth step only.
   */
  private var forceShowSignUp = false
  /**
   * Combined with forceShowSignUp in isInSignUpFlow to pick LoginType and the isSignUp flag passed
   * to webAuth; flipped by the entry link, showLogin and showSignUp.
   */
  var isSigningUp = false
  private var email: String? = null
  private var password: String? = null
  private var signUpHeader: String? = null
  /**
   * Copied from the REFERRING_PARAMS extra in onCreate and forwarded to HomeActivity by startHome,
   * unless it holds a redirect click link.
   */
  private var referringParams: String? = null
  @Volatile
  var currentScreen: String = "" // related to the screen showing on contentView
  /**
   * Counts social sign-in attempts made without a reset; socialAuthSignInRequest only starts
   * webAuth while the count is at most 1.
   */
  private var ssoEndlessLoopCounter = 0

  companion object {

    const val THIRTY_SECONDS_MILLIS: Long = 30000

    const val ARG_SIGNUP_HEADER = "ARG_SIGNUP_HEADER"
    const val ARG_BACK_TO_SPLASH = "ARG_BACK_TO_SPLASH"
    const val ARG_BACK_PRESSED_GOES_TO_SPLASH = "ARG_BACK_PRESSED_GOES_TO_SPLASH"
    const val ARG_EMAIL = "ARG_EMAIL"
    const val ARG_PASSWORD = "ARG_PASSWORD"
    const val ARG_LOG_IN = "ARG_LOG_IN"
    const val ARG_IS_FROM_OLD_ONBOARDING = "IS_FROM_OLD_ONBOARDING"
    const val SIGN_UP = "SIGN_UP"
    const val LOGIN = "LOGIN"
    const val GDPR_AGREE = "GDPR_AGREE"
    const val FORGOT_PASSWORD = "FORGOT_PASSWORD"
    /**
     * Key for a boolean in the injected preferences; showNextFragment copies it into
     * authFlowViewModel.isRequestFromSSOScreen, and startOnBoarding removes it once the activity
     * can finish.
     */
    const val PREFERENCE_KEY_SIGNUP_REQUESTED_FROM_SSO_SCREEN = "com.cyrorio.liketoknowitAuthActivity_PREFERENCE_KEY_SIGNUP_REQUESTED_FROM_SSO_SCREEN"

    const val USER_CREATED_AT = "user_created_at"

    /**
     * Companion fields are shared by every AuthActivity instance and outlive each one, so
     * createUserAuth0 resets the sign-up flags at the start of each result.
     */
    private var isShowingAccountDoesNotExistAlert = false
    private var eventedSuccess: Boolean = false
    /**
     * Guards signUpSuccessful so that showNextFragment runs once per createUserAuth0 call, even if
     * the success path is reached more than once.
     */
    private var isSignUpSuccessful: Boolean = false

    private var autoFollowError: Boolean = false
    private var autoLikeError: Boolean = false

    var loginTrackingName: String = "login"

    val repo: Repo = KoinJavaComponent.get(Repo::class.java)
    private val likesViewModel: LikesViewModel = KoinJavaComponent.get(LikesViewModel::class.java)


    /**
     * Handles the result of an Auth0 sign up.
     */
    fun createUserAuth0(isSuccessful: Boolean, isFromOldOnboarding: Boolean, activity: BaseActivity) {
      // Reset first so a result from an earlier sign-up attempt cannot leave these flags set for
      // this one.
      autoFollowError = false
      autoLikeError = false
      eventedSuccess = false
      isSignUpSuccessful = false

      Timber.d("auth0return: AuthSignUpFragment logged in?: $isSuccessful")

      // Both outcomes carry User.currentUser; only the status differs, and
      // processCreateUserResponse branches on that status through isSuccessful.
      val signUpResponse = if (isSuccessful) {
        ApiResponse(
          ApiResponse.Status.SUCCESS, User.currentUser
        )
      } else {
        ApiResponse(
          ApiResponse.Status.ERROR, User.currentUser
        )
      }

      UserRepository.emitEventsSignUp(signUpResponse)
      processCreateUserResponse(null, isFromOldOnboarding, signUpResponse, activity)
    }

    /**
     * ageString is always null from createUserAuth0, so saveOnboardingInfo records an age of -1 on
     * that path. Nothing happens on success when isOnlineOrToast returns false.
     */
    private fun processCreateUserResponse(
      ageString: String?, isFromOldOnboarding: Boolean, response: ApiResponse<*>, activity: BaseActivity
    ) {
      if (response.isSuccessful) {
        if (NetworkUtilities.isOnlineOrToast()) {
          // New-flow sign-ups save onboarding info first and advance only from its callback;
          // old-onboarding sign-ups advance at once.
          if (!isFromOldOnboarding) {
            saveOnboardingInfo(response, isFromOldOnboarding, ageString) {
              signUpSuccessful(activity)
            }
          } else {
            signUpSuccessful(activity)
          }

        }
      } else {
        UserRepository.emitEventsSignUp(response)
      }
    }

    private fun signUpSuccessful(activity: BaseActivity) {
      (activity as? AuthActivity)?.let {
        if (!isSignUpSuccessful) {
          isSignUpSuccessful = true

          UIUtilities.hideSoftInputForView(it)

          // Starts the username job on the IO scope with false as the third argument, where
          // processLogin passes the publisher check from the ID token.
          AutoShopperUsernameService.kickOff(
            CoroutineScope.ioScope, User.currentUser?.userId, false, "signup"
          )

          it.showNextFragment()
        }
      }

    }

    private fun saveOnboardingInfo(
      userInfo: ApiResponse<*>, isFromOldOnboarding: Boolean, ageString: String?, runWhenDone: () -> Unit
    ) {
      // A missing or non-numeric age becomes -1; for example "25" gives 25, "abc" gives -1 and
      // null gives -1.
      val age: Int = ageString?.toIntOrNull() ?: -1
      val followedProfileIds = arrayOf<String>()

      if (isFromOldOnboarding) {
        EventTrackingManager.onboardingAge(age)
      }

      // Saves the age with an empty array of followed profile ids and null as the third value.
      AppConfig.saveOnboardingProfileInfo(age, followedProfileIds, null)

      // runWhenDone is posted to a new main-thread coroutine rather than called directly, so it
      // runs after the current call stack returns.
      KCoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
        withContext(Dispatchers.Main) {
          runWhenDone()
        }
      }
    }


    /**
     * Builds one ProfileFollowed per id; the countdown is passed on to the top-level autoFollow,
     * which counts it down per follow.
     */
    fun autoFollow(followers: MutableSet<String>, countdown: CountDownToRunWithTimeout) {
      val followedProfiles = mutableListOf<ProfileFollowed>()
      followers.forEach {
        followedProfiles.add(ProfileFollowed(profileId = it))
      }

      // On an empty set it returns before launching anything, so the countdown is not decremented
      // here.
      if (followedProfiles.size < 1) {
        Timber.d("AuthSignUpFragment - autoFollow - no profile to follow")
        return
      }

      KCoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
        try {
          // The follows run one by one (AuthActivityCompanionAutoFollow.kt), each counting down once.
          com.cyrorio.liketoknowit.autoFollow(followedProfiles, countdown)
        } catch (ex: Exception) {
          autoFollowError = true
          Timber.e("autoFollow FAILED. ex: $ex")
        }
      }

    }

    /**
     * Each entry is expected as "ltkId|publisherId"; for example "a1|p9" becomes Ltk id "a1" with
     * publisher "p9".
     */
    fun autoLike(liked: MutableSet<String>, countdown: CountDownToRunWithTimeout) {
      val likedList = liked.map { likedString ->
        val ltkWithPublisher = likedString.split("|")
        val ltkId = ltkWithPublisher[0]
        val pubId = ltkWithPublisher[1]
        LtkWithPublisher(
          Ltk(id = ltkId), Publisher(
            ProfileLegacy(pubId)
          )
        )
      }

      // Each like decrements the countdown exactly once in its callback, whether the like
      // succeeded or not. A null delta sets autoLikeError and skips the like event.
      likedList.forEach { ltkWithPublisher ->
        likesViewModel.likeLtkRx(ltkWithPublisher, false) { likeDelta ->
          if (likeDelta != null) {
            EventTrackingManager.like(ltkWithPublisher, LikedSource.ONBOARDING)
          } else {
            autoLikeError = true
          }
          countdown.decrement()
        }
      }

    }

    /**
     * Returns mutable copies, so callers can change the sets without touching the AppConfig values
     * they came from.
     */
    fun getOnboardingData(): Pair<MutableSet<String>, MutableSet<String>> {
      val followedProfiles = AppConfig.getOnboardingFollowed()
      val likedLtks = AppConfig.getOnboardingLiked()
      return Pair(followedProfiles.toMutableSet(), likedLtks.toMutableSet())
    }

    /**
     * Handles the result of an Auth0 login.
     */
    fun onLoginAuth0(
      isSuccessful: Boolean,
      authEx: AuthorizationException?,
      isFromOldOnboarding: Boolean,
      trackingName: String?,
      activity: BaseActivity
    ) {
      Timber.d("auth0return: AuthLogInFragment logged in?: $isSuccessful")

      // Like the sign-up path, both outcomes wrap User.currentUser, and only the status tells
      // processLogin which branch to take.
      val loginResponse = ApiResponse(
        if (isSuccessful) ApiResponse.Status.SUCCESS else ApiResponse.Status.ERROR, User.currentUser
      )

      UserRepository.emitEventsLogin(loginResponse, true)
      processLogin(trackingName, loginResponse, activity)
    }

    /**
     * A null activity always goes to handleApiError, even on a successful response; the alert
     * helpers tolerate a null activity and show nothing.
     */
    fun processLogin(trackingName: String?, response: ApiResponse<*>, activity: BaseActivity?, email: String? = null) {
      if (activity != null) {
        if (response.isSuccessful) {
          val startTime = SystemClock.elapsedRealtime()
          // Starts FirebaseUserBlock for the logged-in user; the callback only logs how long
          // initialization took.
          FirebaseUserBlock.initialize(activity) {
            Timber.d("startup: time in FirebaseUserBlock was ${SystemClock.elapsedRealtime() - startTime}ms")
          }

          AutoShopperUsernameService.kickOff(
            CoroutineScope.ioScope, User.currentUser?.userId,
            User.currentUser?.isPublisherByIdTokenAuth0(Auth0.auth0.authToken) == true, "login"
          )

          EventTrackingManager.skippableAuthAuthWallComplete()
          EventTrackingManager.allowEventGateOpen = false // turn off skipping of auth wall because user successfully logged in
          (activity as? AuthActivity)?.showNextFragment()
        } else {
          handleApiError(response.apiError, activity, email)
        }
      } else {
        handleApiError(response.apiError, activity, email)
      }
    }

    /**
     * Maps exceptions to alerts: invalid credentials or password show the incorrect-credentials
     * alert, a missing account offers sign-up, and anything else, including a null apiError, shows
     * the generic API error when an activity exists.
     */
    private fun handleApiError(apiError: ApiError?, activity: BaseActivity?, email: String? = null) {
      if (apiError != null) {
        val ex = apiError.apiException
        if (ex is InvalidLoginCredentialsException || ex is InvalidPasswordException) {
          showIncorrectUserCredentialsAlert(activity as AppCompatActivity?)
        } else if (ex is AccountDoesNotExistException) {
          showAccountDoesNotExistAlert(activity as AppCompatActivity?)
        } else if (activity != null) {
          BaseActivity.showApiErrorAlert(activity, true)
        }
      } else if (activity != null) {
        BaseActivity.showApiErrorAlert(activity, true)
      }
    }

    private fun showIncorrectUserCredentialsAlert(activity: AppCompatActivity?) {
      // With a null activity the builder chain yields null, and nothing is shown.
      activity?.let {
        AlertUtilities.newDialogBuilder(
          it, R.string.login_error, R.string.sorry_but_that_username_and_password_are_incorrect
        )
          .setPositiveButton(R.string.ok) { dialog, _ ->
            dialog.dismiss()
          }
          .create()
      }?.show()
    }

    /**
     * Alert that a user doesn't exist with that email address
     */
    private fun showAccountDoesNotExistAlert(activity: AppCompatActivity?) {
      // The shared flag keeps a second alert from stacking while one is open; either button clears
      // it.
      if (!isShowingAccountDoesNotExistAlert) {
        isShowingAccountDoesNotExistAlert = true
        activity?.let {
          AlertUtilities.newDialogBuilder(
            it, R.string.new_to_like_to_know_it, R.string.this_email_is_not_registered
          )
        }?.let { builder ->
          builder.setPositiveButton(R.string.sign_up) { dialog, _ ->
            isShowingAccountDoesNotExistAlert = false
            (activity as? AuthActivity)?.showSignUp()
            dialog.dismiss()
          }
          builder.setNegativeButton(R.string.cancel) { dialog, _ ->
            isShowingAccountDoesNotExistAlert = false
            dialog.dismiss()
          }.create()
        }?.show()
      }
    }
  }

  override val trackingName: String? = null

  override fun registerConnectionChange() {
    super.registerConnectionChange()
  }

  override fun unregisterConnectionChanged() {
    super.unregisterConnectionChanged()
  }

  /**
   * Uses its own block in place of staggerRun; on reconnect it rebuilds the content through
   * showContent.
   */
  override fun onNetworkStateChanged(
    isConnected: Boolean, staggerRun: () -> Unit
  ) {
    super.onNetworkStateChanged(isConnected) {
      Timber.d("(+): onNetworkChanged() isConnected: $isConnected")
      if (isConnected) showContent()
    }
  }

  private lateinit var binding: AuthActivityBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    Timber.d("(+): onCreate()")
    super.onCreate(savedInstanceState)
    // Read before hasDeeplink is computed, since that value depends on referringParams.
    if (intent.hasExtra("REFERRING_PARAMS")) {
      referringParams = intent.getStringExtra("REFERRING_PARAMS")
    }
    // True only for non-blank params without "redirect?click_id="; for example null or a redirect
    // link both give false, and a plain link gives true.
    authFlowViewModel.hasDeeplink = referringParams.nullIfBlank()?.contains("redirect?click_id=") == false
    // Fills authEntryVM and wires its callbacks; the result is not stored because the same
    // authEntryVM field is mutated.
    getAuthEntryState()
    registerConnectionChange()
    loadArguments()
    // Inflated after the arguments are loaded; the Compose content is only attached later, by
    // showContent.
    binding = AuthActivityBinding.inflate(LayoutInflater.from(this))
    setContentView(binding.root)
  }

  fun showContent() {
    Timber.d("(+): showContent()")
    // A logged-in EU user launched with the GDPR_AGREE extra is sent into the state machine as a
    // completed login, which decides whether policy consent is needed.
    if (Shortcuts.isUserLoggedIn() && isGDPR) {
      intent.extras?.getString("LOGGED_IN_USER_NEEDS_TO_ACCEPT_POLICIES")?.let { state ->
        if (state == GDPR_AGREE) {
          authFlowViewModel.onEvent(AuthFlowEvent.Auth0Completed(false))
        }
      }
    }
    // Recomputed on every call from isSigningUp, so any previous value such as FORGOT_PASSWORD is
    // replaced here.
    currentScreen = if (isSigningUp) SIGN_UP else LOGIN
    Timber.d("(+): showContent() is login? " + (currentScreen == LOGIN))

    // The Compose view replaces the fragment container, which is hidden.
    binding.composeView.visibility = View.VISIBLE
    binding.container.visibility = View.GONE

    // Disposes the composition with the view tree's lifecycle, so the state collection below stops
    // when the activity is destroyed.
    binding.composeView.setViewCompositionStrategy(
      ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
    )
    binding.composeView.setContent {
      val state by authFlowViewModel.state.collectAsStateWithLifecycle()
      // Keyed on state, so navigation starts once per state change and not on every recomposition.
      LaunchedEffect(state) {
        when (state) {
          is AuthFlowState.NavigatingToHome -> startHome()
          is AuthFlowState.NavigatingToOnboard -> startOnBoarding()
          else -> Unit
        }
      }

      // The rendered screen follows the same state: consent UI, a loading logo while navigating,
      // or the entry screen.
      when (state) {
        is AuthFlowState.PolicyConsent -> {
          PolicyConsentScreen(
            onAgree = ::onPolicyAgree,
            onDisagree = ::onPolicyDisagree,
          )
        }

        is AuthFlowState.NavigatingToHome,
        is AuthFlowState.NavigatingToOnboard -> {
          CenterScreenLtkLogoComposable(true)
        }

        else -> {
        // Screen load event for the sign-up and login entry screens
        val currentScreenLoadEvent = when (currentScreen) {
          SIGN_UP -> "/page/signup"
          LOGIN -> "/page/login"
          else -> null
        }
        currentScreenLoadEvent?.let { screen ->
          LaunchedEffect(screen) {
            Timber.d("(+): $screen .load()")
            EventTrackingManager.setCurrentScreen(screen, "$screen.load()")
          }
        }

        // Shows the loading logo instead of the entry screen while an Auth0 request is in
        // progress.
        if (Auth0.auth0.isAuth0Busy) {
          CenterScreenLtkLogoComposable(true)
        } else {
          AuthScreen(authEntryVM)
        }
        }
      }
    }
  }

  internal fun onPolicyAgree() {
    // PolicyAccepted is sent only from the acceptPolicy callback, after acceptance has been
    // handled.
    policyAcceptanceViewModel.acceptPolicy(this) {
      authFlowViewModel.onEvent(AuthFlowEvent.PolicyAccepted)
    }
  }

  internal fun onPolicyDisagree() {
    // Null means no agreement dialog is passed to the confirmation dialog, as opposed to disagree
    // calls that come from a dialog.
    disagree(null)
  }

  private fun loadArguments() {
    signUpHeader = intent.getStringExtra(ARG_SIGNUP_HEADER)
    isBackToSplash = intent.getBooleanExtra(ARG_BACK_PRESSED_GOES_TO_SPLASH, false)
    email = intent.getStringExtra(ARG_EMAIL)
    password = intent.getStringExtra(ARG_PASSWORD)
    // When configUserType is 1, both sign-up flags are cleared, so isInSignUpFlow is false.
    if (Auth0.auth0.config.configUserType == 1) {
      isSigningUp = false
      forceShowSignUp = false
    }
    // The reordered-login flag is only kept when a user is logged in.
    if (!Shortcuts.isUserLoggedIn()) {
      AppConfig.isForceShowReorderedLogin = false
    }
  }

  private val authEntryVM = AuthEntryVM()
  private val authEntryGraphic = R.drawable.ios_ic_icon_search_ltk_logo_3x_inverse

  /**
   * Always null, and assigned into the view model's composition on every setAuthEntryVMFields
   * call.
   */
  private val authEntryComposition: (@Composable (Unit) -> Unit)? = null

  /**
   * Computes the entry texts from AppConfig and the sign-up state. With mutateAnchorGraph false,
   * isForceShowReorderedLogin is cleared for the computation and then restored; for example, with
   * the flag true after a link click, the texts follow showAuth0LoginInsteadOfSignup and the flag
   * is true again afterwards.
   */
  private fun setAuthEntryVMFields(state: AuthEntryVM, mutateAnchorGraph: Boolean) {
    val hadForceShowReorderedLoginFlag = AppConfig.isForceShowReorderedLogin
    if (mutateAnchorGraph) {
      // When the reordered-login flag is set on the initial fill, the screen is forced out of
      // sign-up mode.
      if (hadForceShowReorderedLoginFlag) {
        isSigningUp = false
      }
    } else {
      AppConfig.isForceShowReorderedLogin = false
    }

    // Must run before the getters below, because they read currentScreen and isSigningUp, which
    // this may change.
    syncSignUpStateFromConfig()

    state.title.value = getAuthEntryTitle()
    state.subtitle.value = getAuthEntrySubtitle()
    state.graphic.value = authEntryGraphic
    state.composition.value = authEntryComposition
    state.nonLinkText.value = getAuthEntryNonLinkText()
    state.linkText.value = getAuthEntryLinkText()
    state.buttonText.value = getAuthEntryButtonText()

    // Puts back the flag value read at the start, so the temporary clear above does not last past
    // this call.
    if (hadForceShowReorderedLoginFlag != AppConfig.isForceShowReorderedLogin) {
      AppConfig.isForceShowReorderedLogin = hadForceShowReorderedLoginFlag
    }
  }

  private fun syncSignUpStateFromConfig() {
    when {
      // The forcing flags win and leave the state untouched; otherwise
      // showAuth0LoginInsteadOfSignup picks login, and sign-up is the default.
      AppConfig.isForceShowReorderedLogin || (forceShowSignUp && currentScreen != LOGIN) -> {
        return
      }
      AppConfig.showAuth0LoginInsteadOfSignup -> {
        isSigningUp = false
        currentScreen = LOGIN
      }
      else -> {
        isSigningUp = true
        currentScreen = SIGN_UP
      }
    }
  }

  private fun getAuthEntryState(): AuthEntryVM {
    authEntryVM.apply {
      setAuthEntryVMFields(this, true)
      // Toggles between login and sign-up, records the choice in showAuth0LoginInsteadOfSignup,
      // and recomputes the texts without the reordered-login flag.
      onClickLinkText = {
        if (isSigningUp) {
          isSigningUp = false
          currentScreen = LOGIN
          AppConfig.showAuth0LoginInsteadOfSignup = true
        } else {
          isSigningUp = true
          // A default header is only filled in when none came from the intent, and it is passed
          // later as the webAuth suffix by processAuth0SignUp.
          if (signUpHeader == null) {
            signUpHeader = getString(R.string.sign_up)
          }
          currentScreen = SIGN_UP
          AppConfig.showAuth0LoginInsteadOfSignup = false
        }

        setAuthEntryVMFields(this, false)

        CoroutineScope.mainScope.launch {
          // Runs the view model's link effect on the main scope after the fields have been
          // updated.
          this@apply.onClickLinkTextEffect()
        }
      }

      onClickSocial = socialAuthSignInRequest

      emailButtonState = BottomButtonVM.createBottomButtonState(
        context = this@AuthActivity,
        authEntryVM = this,
        onClick = {
          loginType.value = if (isInSignUpFlow()) {
            preferences.edit {
              putBoolean("FollowersDataVM_FLAG_FIRST_LAUNCH_AFTER_SIGNUP", true)
            }
            LoginType.SIGN_UP
          } else {
            preferences.edit {
              putBoolean("FollowersDataVM_FLAG_FIRST_LAUNCH_AFTER_SIGNUP", false)
            }
            LoginType.LOGIN
          }

          if (NetworkUtilities.isOnlineOrToast()) {
            // Marks a request as coming from the SSO screen when the button text contains "sign",
            // which the entry getters set for the sign-up label.
            if (buttonText.value.lowercase().contains("sign")) {
              preferences.edit {
                putBoolean(PREFERENCE_KEY_SIGNUP_REQUESTED_FROM_SSO_SCREEN, true)
              }
            }

            // Offline taps still update loginType and the follower flag but start no auth request.
            emailAuthRequest(email.value, loginType.value)
          }
        }
      )

    }

    return authEntryVM
  }

  /**
   * isReset true zeroes the counter. Retries from processAuthRequest pass false, so starting from
   * 0 a failed attempt retries once at count 1, and the next failure reaches 2 and stops.
   */
  private val socialAuthSignInRequest: (SocialAuthType, Boolean) -> Unit = { socialAuthType, isReset ->
    if (isReset) {
      ssoEndlessLoopCounter = 0
    } else {
      ssoEndlessLoopCounter++
    }
    if (ssoEndlessLoopCounter <= 1) {
      // Uses the activity's stored email, or an empty string when none was entered.
      Auth0.auth0.setEmail(this.email ?: "")
      Timber.d("(+): clicked social button: socialAuthSignInRequest() (webAuth)")
      // The state machine is told auth has started before webAuth is launched.
      authFlowViewModel.onEvent(AuthFlowEvent.StartAuth0(isInSignUpFlow()))
      Auth0.auth0.webAuth.webAuth(
        loginType = when (socialAuthType) {
          SocialAuthType.GOOGLE -> LoginType.GOOGLE
          SocialAuthType.FACEBOOK -> LoginType.FACEBOOK
          SocialAuthType.APPLE -> LoginType.APPLE
        },
        isSignUp = isInSignUpFlow(),
        trackingName = javaClass.simpleName,
        runWhenDone = { isSuccessful, authEx ->

          Timber.d("(+): Out Of WebAuth: socialAuthSignInRequest - runWhenDone webAuth():, isSuccessful = $isSuccessful")
          processAuthRequest(isSuccessful, authEx, socialAuthType)
        }
      )
    }
  }

  private val emailAuthRequest: (String, LoginType) -> Unit = { email, loginType ->
    this.email = email
    Auth0.auth0.setEmail(email)
    Timber.d("(+): clicked email login: emailAuthRequest() (webAuth)")
    if (AppConfig.isCheckedIAmACreator && !isInSignUpFlow()) {
      Auth0.auth0.config.configUserType = 1
    }
    authFlowViewModel.onEvent(AuthFlowEvent.StartAuth0(isInSignUpFlow()))
    Auth0.auth0.webAuth.webAuth(
      loginType = loginType,
      isSignUp = isInSignUpFlow(),
      suffix = null,
      trackingName = javaClass.simpleName,
      runWhenDone = { isSuccessful, authEx ->

        Timber.d("(+): Out Of WebAuth: emailAuthRequest - runWhenDone webAuth():, isSuccessful = $isSuccessful")
        processAuthRequest(isSuccessful, authEx)
      }
    )
  }

  /**
   * False when there is no current user or isInEU is not true.
   */
  private val isGDPR: Boolean
    get() = currentUser?.isInEU == true

  /**
   * True if either flag is set, so a forced sign-up counts even when isSigningUp is false.
   */
  private fun isInSignUpFlow() = forceShowSignUp || isSigningUp

  private fun getAuthEntryTitle(): String {
    return getAuthEntryButtonText()
  }

  private fun getAuthEntrySubtitle(): String {
    val title = getAuthEntryButtonText()
    // Picks the subtitle by whether the button label contains "sign", ignoring case.
    return if (title.lowercase().contains("sign"))
      getString(R.string.create_an_ltk_account)
    else
      getString(R.string.log_in_to_your_ltk_account)
  }

  private fun isAuthEntrySignupText(): Boolean {
    return getAuthEntryLinkText() == getString(R.string.sign_up_sentence)
  }

  private fun getAuthEntryNonLinkText(): String {
    return if (isAuthEntrySignupText()) getString(R.string.dont_have_an_account)
    else getString(R.string.have_an_account_qm)
  }

  /**
   * Each branch returns the opposite sentence of getAuthEntryButtonText under the same condition,
   * so the link always offers the other mode; the conditions are checked in the same order in both
   * functions.
   */
  private fun getAuthEntryLinkText(): String {
    return when {
      AppConfig.isForceShowReorderedLogin -> getString(R.string.sign_up_sentence)
      forceShowSignUp && currentScreen != LOGIN -> getString(R.string.log_in_sentence)
      AppConfig.showAuth0LoginInsteadOfSignup -> getString(R.string.sign_up_sentence)
      !AppConfig.showAuth0LoginInsteadOfSignup -> getString(R.string.log_in_sentence)
      isSigningUp -> getString(R.string.log_in_sentence)
      else -> getString(R.string.sign_up_sentence)
    }
  }

  /**
   * Priority: the reordered-login flag forces login; a forced sign-up not on LOGIN forces sign-up;
   * otherwise showAuth0LoginInsteadOfSignup decides between login and sign-up.
   */
  private fun getAuthEntryButtonText(): String {
    return when {
      AppConfig.isForceShowReorderedLogin -> getString(R.string.log_in_sentence)
      forceShowSignUp && currentScreen != LOGIN -> getString(R.string.sign_up_sentence)
      AppConfig.showAuth0LoginInsteadOfSignup -> getString(R.string.log_in_sentence)
      !AppConfig.showAuth0LoginInsteadOfSignup -> getString(R.string.sign_up_sentence)
      isSigningUp -> getString(R.string.sign_up_sentence)
      else -> getString(R.string.log_in_sentence)
    }
  }

  /**
   * Called when a [WebAuth.webAuth] started by [emailAuthRequest] or [socialAuthSignInRequest] returns.
   * On success, continues with [processAuth0LoginOrSignUp]; otherwise logs out and shows the error.
   * @param isSuccessful - true if webAuth login was successful,
   * @param authEx - any webAuth exception
   * @param socialAuthType - the type of login to use: Google, Facebook, etc.
   */
  private fun processAuthRequest(isSuccessful: Boolean, authEx: AuthorizationException?, socialAuthType: SocialAuthType? = null) {
    if (isSuccessful) {
      // Hides the entry page before the result is processed.
      authEntryVM.showPage.value = ShowPageState.FALSE
      processAuth0LoginOrSignUp(isSuccessful, authEx)
    } else {
      Timber.w("(+): processAuthRequest() failed; authError=%s", authEx?.error)
      Timber.d("(+): processAuthRequest() authEx != null, logging out")

      // Make sure the next time auth runs the user is logged out
      authFlowViewModel.onEvent(AuthFlowEvent.Auth0Failed(authEx?.message ?: "Auth0 failed"))
      // Later steps run in the logout callback, so the retry, tracking and error alert follow the
      // logout.
      Auth0.auth0.logout.callBaseActivityLogout(
        logoutComplete = true,
        isPublisher = true,
        tokenRevoked = false
      ) { _, _ ->

        Timber.d("(+): processAuthRequest() authEx != null, post logout, SSO, calling socialAuthSignInRequest")

        // Retries only social sign-ins; the counter in socialAuthSignInRequest limits this to one
        // retry in a row.
        socialAuthType?.let { socialAuthSignInRequest(it, false) }

        failedLoginEvent(authEx, socialAuthType)

        // A null authEx is replaced by an AuthorizationException built from fixed values, so
        // showAuthExError always receives an exception.
        val exToShow = authEx ?: AuthorizationException(
          99,
          99,
          "<unknown error>",
          null,
          null,
          null
        )
        Auth0.auth0.errors.showAuthExError(exToShow)
      }
    }
  }

  /**
   * Tracks a failed auth event
   */
  private fun failedLoginEvent(authEx: AuthorizationException?, socialAuthType: SocialAuthType?) {
    // Chooses the sign-up or login failure event by Auth0's own sign-up flag; email is named when
    // no social type was used.
    if (Auth0.auth0.isInSignUpFlow) {
      EventTrackingManager.signUpFailed(
        socialAuthType?.authType?.eventValue ?: "email", ApiError(ApiException(authEx?.message))
      )
    } else {
      EventTrackingManager.loginFailed(
        socialAuthType?.authType?.eventValue ?: "email", ApiError(ApiException(authEx?.message))
      )
    }
  }

  override fun onStart() {
    Timber.d("(+): onStart()")
    super.onStart()

    // Returns before touching the UI while an Auth0 request is running, leaving the current
    // content as it is.
    if (Auth0.auth0.isAuth0Busy) {
      Timber.d("(+): onStart() auth0.isAuth0Busy, returning")
      return
    }

    if (!RsApplication.appBase.isUiTesting) HideSystemUI.hideSystemUI(
      window, true
    )

    // Order matters: a logged-in user who needs the terms goes to showNextFragment as LOGIN first;
    // otherwise a stale session the view model allows is processed as a login; otherwise the entry
    // screen is shown.
    if (Auth0.auth0.lastFetchUserInfoRequiredTos && Shortcuts.isUserLoggedInAndNotExpired()) {
      currentScreen = LOGIN
      Timber.d("(+): onStart() calling showNextFragment()")
      showNextFragment()
      return
    } else if (Shortcuts.isUserLoggedInAndNotExpired() && authFlowViewModel.canProcessStaleSession()) {
      Timber.d("(+): onStart() stale session, processing login")
      processAuth0Login(true, null)
      return
    } else if (Shortcuts.isUserLoggedInAndNotExpired()) {
      Timber.d("(+): onStart() stale session ignored — user is on email entry")
    }

    // FORCE is set before showContent, so the entry page is shown again on each visible start.
    authEntryVM.showPage.value = ShowPageState.FORCE
    Timber.d("(+): onStart() calling showContent()")
    showContent()
  }

  override fun onStop() {
    super.onStop()
    if (!RsApplication.appBase.isUiTesting) HideSystemUI.hideSystemUI(
      window, false
    )
  }

  override fun onBackPressed() {
    // FORGOT_PASSWORD returns through showNextFragment, which resets the screen to LOGIN; when
    // configUserType is 1 the user is logged out; otherwise a fresh AuthActivity is started with
    // clear-top and new-task flags.
    if (currentScreen == FORGOT_PASSWORD) {
      showNextFragment()
    } else if (Auth0.auth0.config.configUserType == 1) {
      Auth0.auth0.logout.callBaseActivityLogout(
        tokenRevoked = false
      ) { _, _ -> }
    } else {
      Intent(this, AuthActivity::class.java).apply {
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
      }.startActivity(this)
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    unregisterConnectionChanged()
  }

  override fun agree() {
    onPolicyAgree()
  }

  override fun disagree(agreementFragment: DialogFragment?) {
    val manager = supportFragmentManager
    val dialog = DisagreeConfirmationDialogFragment()
    dialog.setDisagreeDelegate(this, agreementFragment)
    dialog.show(manager, "DisagreeConfirmationDialogFragment")
  }

  override fun dismiss(tookAction: Boolean) {
    // Only a dismissal without action restarts the current auth step.
    if (!tookAction) {
      replaceFragment()
    }
  }

  override fun onLogout() {
    currentScreen = ""
    // Clears the screen and resets the state machine to email entry before logging out.
    authFlowViewModel.onEvent(AuthFlowEvent.ResetToEmailEntry)
    logOut(this, true)
  }

  override fun onDisagreeCancel() {
    if (!RsApplication.appBase.isUiTesting) HideSystemUI.hideSystemUI(
      window, true
    )
    replaceFragment()
  }

  override fun showPreviousFragment() {
    onBackPressed()
  }

  override fun onDeleteAccount() {
    val dialogBuilder = AlertUtilities.newDialogBuilder(
      this, R.string.generic_are_you_sure, R.string.delete_account_are_you_sure_message
    )
    dialogBuilder.setPositiveButton(getString(R.string.delete_my_account)) { _, _ ->
      userRepository.requestAccountDelete { response ->
        runOnUiThread {
          // Status 201 counts as a submitted deletion; any other status shows the failure dialog.
          // The callback is moved to the UI thread because it shows dialogs.
          if (response.status == 201) {
            showYourAccountHasBeenDeleted()
          } else {
            showYourAccountWasNotDeleted()
          }
        }
      }
    }
    dialogBuilder.setNegativeButton(R.string.data_request_cancel_request) { _, _ ->
      replaceFragment()
    }
    dialogBuilder.create().show()
  }

  private fun showYourAccountHasBeenDeleted() {
    val dialogBuilder = AlertUtilities.newDialogBuilder(
      this, R.string.delete_account_requested_title, R.string.data_request_submitted_message
    )
    dialogBuilder.setPositiveButton("Ok") { _, _ ->
      logOut(this)
    }
    dialogBuilder.create().show()
  }

  private fun showYourAccountWasNotDeleted() {
    val dialogBuilder = AlertUtilities.newDialogBuilder(
      this, R.string.oops, R.string.delete_account_fail_message
    )
    // The email fallback passes the current user id, or an empty string when there is no user,
    // then logs out.
    dialogBuilder.setPositiveButton(R.string.data_request_email_request) { _, _ ->
      DeleteAccountRequest.sendEmail(this, currentUser?.userId ?: "")
      logOut(this)
    }
    dialogBuilder.setNegativeButton(R.string.data_request_cancel_request) { _, _ ->
      // do nothing
    }
    dialogBuilder.create().show()
  }

  override fun showNextFragment() {
    when {
      // A forced sign-up for a user who is neither logged in nor socially authenticated restarts
      // the sign-up step directly.
      forceShowSignUp && currentScreen != LOGIN && (!Shortcuts.isUserLoggedIn() && !Shortcuts.isUserSocialAuth()) -> {
        currentScreen = SIGN_UP
        replaceFragment()
      }
      else -> {
        // Copies the SSO sign-up marker into the view model before any event, so the state machine
        // sees it.
        preferences.getBoolean(PREFERENCE_KEY_SIGNUP_REQUESTED_FROM_SSO_SCREEN, false).let {
          authFlowViewModel.isRequestFromSSOScreen = it
        }
        when (currentScreen) {
          SIGN_UP -> {
            // isSignUp is set before Auth0Completed(true), so the view model reads the sign-up
            // flag when handling the event.
            authFlowViewModel.isSignUp = true
            Timber.d("{+}: showNextFragment: SIGN_UP — state machine handles GDPR check")
            authFlowViewModel.onEvent(AuthFlowEvent.Auth0Completed(true))
          }
          LOGIN -> {
            Timber.d("{+}: showNextFragment: LOGIN")
            authFlowViewModel.onEvent(AuthFlowEvent.Auth0Completed(false))
          }
          GDPR_AGREE -> {
            Timber.d("{+}: showNextFragment: GDPR_AGREE")
            // Navigation suspends, so it runs in the lifecycle scope and is cancelled if the
            // activity is destroyed.
            lifecycleScope.launch { authFlowViewModel.navigateToDestination() }
          }
          else -> {
            // Any other screen is turned into LOGIN or SIGN_UP from isSigningUp, then
            // replaceFragment starts the matching auth step.
            if (currentScreen == FORGOT_PASSWORD) {
              currentScreen = LOGIN
            } else {
              if (!isSigningUp) {
                currentScreen = LOGIN
              } else {
                currentScreen = SIGN_UP
              }
            }
            if (!RsApplication.appBase.isUiTesting) HideSystemUI.hideSystemUI(
              window, true
            )
            replaceFragment()
          }
        }
      }
    }
  }

  fun startOnBoarding() {
    val onBoardingIntent = Intent(this@AuthActivity, OnboardActivity::class.java)
    // Tells OnboardActivity the request came from the SSO screen.
    onBoardingIntent.putExtra("KEY_IS_REQUEST_COMING_FROM_SSO_SCREEN", true)
    onBoardingIntent.startActivity(this)
    // The activity finishes, and the stored marker is removed, only when online; offline, both are
    // kept and AuthActivity stays behind the new screen.
    if (NetworkUtilities.isOnlineOrToast()) {
      preferences.edit { remove(PREFERENCE_KEY_SIGNUP_REQUESTED_FROM_SSO_SCREEN) }
      finish()
    }
  }

  /**
   * Starts [HomeActivity] and passes on any [Intent] extras.
   */
  fun startHome() {
    // Clears the current publisher-flow profile before going home.
    PublisherFlowConfig.removeCurrentProfile()
    Timber.d("{+}: startHome()")
    val homeIntent = Intent(this, HomeActivity::class.java)
    // All of this activity's extras are copied, including REFERRING_PARAMS, which the steps below
    // may overwrite.
    intent.extras?.let {
      homeIntent.putExtras(it)
    }

    // Redirect link URLs are not passed on to HomeActivity as deep links.
    if (referringParams.nullIfBlank()?.contains("redirect?click_id=") == true) {
      referringParams = null
    }

    // When a redirect link was dropped above, the extra copied from this intent is not replaced.
    referringParams?.let {
      homeIntent.putExtra("REFERRING_PARAMS", it)
    }

    homeIntent.putExtra("com.cyrorio.liketoknowit.HomeActivity.LAUNCHED_FROM_AUTH_SUCCESS", true)

    // Starts home as a new task and clears the existing one, so back does not return to auth.
    homeIntent.flags =
      Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    homeIntent.startActivity(this)
    if (NetworkUtilities.isOnlineOrToast()) {
      finish()
    }
  }

  override fun setEmail(email: String) {
    Auth0.auth0.setEmail(email)
    // Setting an email immediately checks its status, which may switch to login or sign-up.
    checkEmailStatus()
  }

  override fun getEmail(): String {
    return Auth0.auth0.email
  }

  override fun createAccount(email: String) {
    Auth0.auth0.setEmail(email)
    currentScreen = SIGN_UP
    // The email is stored in Auth0 first, so the sign-up step starts with it.
    replaceFragment()
  }

  override fun forgotPassword(email: String) {
    currentScreen = FORGOT_PASSWORD
    replaceFragment()
  }

  override fun startOver() {
    currentScreen = ""
    // An empty screen makes showNextFragment choose LOGIN or SIGN_UP from isSigningUp.
    showNextFragment()
  }

  override fun showLogin() {
    isSigningUp = false
    currentScreen = ""
    showNextFragment()
  }

  override fun showSignUp() {
    isSigningUp = true
    currentScreen = ""
    showNextFragment()
  }

  private fun checkEmailStatus() {
    // Does nothing when Auth0 has no email.
    if (Auth0.auth0.email.isNullOrEmpty().not()) {
      val lazy = viewModels<CheckEmailViewModel>()

      if (NetworkUtilities.isOnlineOrToast()) {
        // Collects on the IO dispatcher, so each screen switch is posted back with runOnUiThread.
        KCoroutineScope(Dispatchers.IO).launch {
          lazy.value.checkEmailStatus().collect() { email ->
            when {
              // Details containing "password" or "recently" lead to login, and "open" leads to
              // sign-up; any other details, or a null result, change nothing.
              email?.details?.contains("password") == true ||
                      email?.details?.contains("recently") == true -> {
                runOnUiThread { showLogin() }
              }
              email?.details?.contains("open") == true -> {
                runOnUiThread { showSignUp() }
              }
            }
          }
        }
      } else {
        showNoNetworkAlert()
      }
    }
  }

  /**
   * Starts the auth step that matches [currentScreen].
   */
  fun replaceFragment() {
    // GDPR_AGREE starts no webAuth and goes through the state machine; forceShowSignUp is still
    // cleared on this path.
    if (currentScreen == GDPR_AGREE) {
      Timber.d("(+): replaceFragment() GDPR — routing through state machine")
      authFlowViewModel.onEvent(AuthFlowEvent.Auth0Completed(isSigningUp))
      forceShowSignUp = false
      return
    }
    // Screens other than LOGIN and SIGN_UP start nothing, but the forced sign-up flag is cleared
    // either way.
    when (currentScreen) {
      LOGIN -> processAuth0Login()
      SIGN_UP -> processAuth0SignUp()
    }
    forceShowSignUp = false
  }

  /**
   * Processes a user's login with [WebAuth.webAuth]. The result ends up in [onLoginAuth0].
   */
  private fun processAuth0Login() {
    Timber.d("(+): processAuth0Login() (webAuth)")
    // The start event is only sent for social login types.
    if (Auth0.auth0.loginType.socialAuthType != null) {
      EventTrackingManager.loginStart(Auth0.auth0.loginType.eventValue)
    }
    Auth0.auth0.webAuth.webAuth(
      loginType = LoginType.LOGIN,
      isSignUp = false,
      trackingName = javaClass.simpleName,
      runWhenDone = { isSuccessful, authEx ->

        Timber.d("(+): Out Of WebAuth: processAuth0Login() - runWhenDone webAuth():, isSuccessful = $isSuccessful")
        processAuth0LoginOrSignUp(isSuccessful, authEx)
      }
    )
  }

  /**
   * Processes a user's sign up with [WebAuth.webAuth]. The result ends up in [createUserAuth0].
   */
  private fun processAuth0SignUp() {
    Timber.d("(+): processAuth0SignUp()")
    if (Auth0.auth0.loginType.socialAuthType != null) {
      EventTrackingManager.signUpStart(
        screenName = "/auth/onboard/signup/start", loginType = Auth0.auth0.loginType.eventValue
      )
    }
    Auth0.auth0.webAuth.webAuth(
      loginType = LoginType.SIGN_UP,
      isSignUp = true,
      suffix = signUpHeader,
      trackingName = javaClass.simpleName,
      runWhenDone = { isSuccessful, authEx ->

        Timber.d("(+): Out Of WebAuth: replaceFragment() - runWhenDone webAuth():, isSuccessful = $isSuccessful")
        if (User.currentUser == null || User.currentUser?.isLoggedIn != true) {
          processAuth0LoginOrSignUp(isSuccessful, authEx)
        }
      }
    )
  }

  private fun processAuth0LoginOrSignUp(isSuccessful: Boolean, authEx: AuthorizationException?) {
    // Auth0 reports whether the user was just created, and that picks sign-up or login handling,
    // not the button that was used.
    val isNewUser = User.currentUser?.isUserJustCreatedAuth0 == true
    authFlowViewModel.onEvent(AuthFlowEvent.Auth0Completed(isNewUser))
    if (isNewUser) {
      processAuth0SignUp(isSuccessful, authEx)
    } else {
      // A returning user sets the reordered-login flag, so later entry screens default to login.
      AppConfig.isForceShowReorderedLogin = true
      processAuth0Login(isSuccessful, authEx)
    }

    if (isSuccessful) {
      // The age signal check runs only after a successful auth, for new and returning users alike.
      ageSignalsCoordinator.checkNow()
    }
  }

  /**
   * Hands the result of an Auth0 login [WebAuth.webAuth] to [onLoginAuth0].
   */
  private fun processAuth0Login(isSuccessful: Boolean, authEx: AuthorizationException?) {
    Timber.d(
      "auth0return: AuthActivity: Login: isSuccessful: $isSuccessful"
    )
    // Passes false for isFromOldOnboarding and the shared loginTrackingName.
    onLoginAuth0(isSuccessful, authEx, false, loginTrackingName, this@AuthActivity)
  }

  /**
   * Hands the result of an Auth0 signup [WebAuth.webAuth] to [createUserAuth0].
   */
  private fun processAuth0SignUp(isSuccessful: Boolean, authEx: AuthorizationException?) {
    Timber.d(
      "auth0return: AuthActivity: SignUp:  isSuccessful: $isSuccessful"
    )
    // Every sign-up result marks the SSO sign-up preference before being handed to
    // createUserAuth0, whether or not it succeeded.
    preferences.edit {
      putBoolean(PREFERENCE_KEY_SIGNUP_REQUESTED_FROM_SSO_SCREEN, true)
    }
    createUserAuth0(isSuccessful, false, this)
  }

  /**
   * Handles when Auth fails, calls showContent to return user back to login screen
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    Timber.d("(+): onActivityResult()")
    // Only non-OK results are handled here; OK results go straight to super.
    if (resultCode != RESULT_OK) {
      // With Auth0 busy, the result counts as a cancelled or failed auth: the state machine is
      // told, an error is shown unless the flow was a cancellation, and the entry page is shown
      // again.
      if (Auth0.auth0.isAuth0Busy) {
        val redirectUri = data?.let {
          if (data.data != null) it.data else null
        }
        Timber.w(
          "(+): onActivityResult() auth cancelled/failed; requestCode=%s resultCode=%s redirectScheme=%s redirectHost=%s",
          requestCode,
          resultCode,
          redirectUri?.scheme,
          data?.data?.host
        )

        authFlowViewModel.onEvent(AuthFlowEvent.Auth0Cancelled)
        // A null data intent is replaced by an empty Intent, so both error helpers always receive
        // a value.
        if (!Auth0.auth0.errors.isAuthExCancelledFlow(data ?: Intent())) {
          Auth0.auth0.errors.showAuthExError(data ?: Intent())
        }
        authEntryVM.showPage.value = ShowPageState.TRUE

        Timber.d("(+): onActivityResult() about to showContent()")
        showContent()
      } else if (supportFragmentManager.backStackEntryCount == 0) {
        Timber.d("(+): onActivityResult() going to AuthActivity")
        val mainIntent = Intent(this, AuthActivity::class.java)
        mainIntent.putExtras(mainIntent)
        this.intent.startActivity(this)
        finish()
        return
      }
    }

    super.onActivityResult(requestCode, resultCode, data)
  }

}
