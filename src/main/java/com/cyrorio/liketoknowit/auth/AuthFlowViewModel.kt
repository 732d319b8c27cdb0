package com.cyrorio.liketoknowit.auth

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.settings.privacysettings.PolicyAcceptance
import com.cyrorio.liketoknowit.settings.privacysettings.PolicyAcceptanceRepository
import common.Repo
import common.models.ResponseDataObject
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import models.Follows
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * Owns the auth flow state machine.
 *
 * State changes happen on the main thread: viewModelScope runs on
 * Dispatchers.Main.immediate and the GDPR check switches to Dispatchers.Main
 * before observing the policy LiveData.
 */
class AuthFlowViewModel : ViewModel() {

    private val policyAcceptanceRepository: PolicyAcceptanceRepository = KoinJavaComponent.get(
        PolicyAcceptanceRepository::class.java
    )
    private val repo: Repo = KoinJavaComponent.get(Repo::class.java)

    private val _state = MutableStateFlow<AuthFlowState>(AuthFlowState.EmailEntry)
    val state: StateFlow<AuthFlowState> = _state.asStateFlow()

    /**
     * Tracks whether the current auth flow is a sign-up (new user).
     * Set by [AuthFlowEvent.StartAuth0]; [navigateToDestination] uses it to route
     * new users to onboarding instead of home.
     */
    var isSignUp: Boolean = false

    /**
     * Whether the login request was started from the SSO screen.
     */
    var isRequestFromSSOScreen: Boolean = false

    /**
     * True if the app was launched with a deep link. When set,
     * [navigateToDestination] does not update the For You / Following preference.
     */
    var hasDeeplink: Boolean = false

    /**
     * Returns true while an auth session is in progress or a navigation is pending
     * (Auth0InProgress, NavigatingToOnboard, NavigatingToHome).
     */
    fun canProcessStaleSession(): Boolean = when (_state.value) {
        is AuthFlowState.Auth0InProgress,
        is AuthFlowState.NavigatingToOnboard,
        is AuthFlowState.NavigatingToHome -> true
        is AuthFlowState.EmailEntry,
        is AuthFlowState.PolicyConsent,
        is AuthFlowState.Error -> false
    }

    /**
     * Central event dispatcher for the auth flow state machine.
     */
    fun onEvent(event: AuthFlowEvent) {
        val current = _state.value
        Timber.d("AuthFlow: event=$event, current=$current")
        when (event) {
            // --- User initiates Auth0 login ---
            // Only accepted from EmailEntry, so a second start is ignored.
            is AuthFlowEvent.StartAuth0 -> {
                if (current !is AuthFlowState.EmailEntry) {
                    Timber.w("AuthFlow: blocked StartAuth0 from $current")
                    return
                }
                isSignUp = event.isSignUp
                _state.value = AuthFlowState.Auth0InProgress
            }

            // --- Auth0 returned successfully ---
            // Accepted from Auth0InProgress or EmailEntry.
            is AuthFlowEvent.Auth0Completed -> {
                // EmailEntry is also accepted so a completion arriving without a prior StartAuth0,
                // or after a reset, still finishes login.
                if (current !is AuthFlowState.Auth0InProgress &&
                    current !is AuthFlowState.EmailEntry
                ) {
                    Timber.w("AuthFlow: blocked Auth0Completed from $current")
                    return
                }
                // OR-merge: a sign-up flagged earlier stays a sign-up.
                isSignUp = isSignUp || event.isNewUser
                resolvePostAuth()
            }

            // --- User pressed back on Auth0 login ---
            is AuthFlowEvent.Auth0Cancelled -> {
                // Cancel and failure reset from any state, so both always return the user to email
                // entry.
                _state.value = AuthFlowState.EmailEntry
            }

            // --- Auth0 login failed ---
            is AuthFlowEvent.Auth0Failed -> {
                _state.value = AuthFlowState.EmailEntry
            }

            // --- GDPR consent accepted ---
            is AuthFlowEvent.PolicyAccepted -> {
                // Ignored outside PolicyConsent so a repeated accept cannot navigate twice.
                if (current is AuthFlowState.PolicyConsent) {
                    viewModelScope.launch { navigateToDestination() }
                }
            }

            // --- User declined GDPR policies ---
            // Activity handles the disagree dialog; no state change here.
            is AuthFlowEvent.PolicyDeclined -> {
                Timber.d("AuthFlow: PolicyDeclined \u2014 Activity handles disagree dialog")
            }

            // --- Reset state to EmailEntry ---
            is AuthFlowEvent.ResetToEmailEntry -> {
                _state.value = AuthFlowState.EmailEntry
            }
        }
    }

    /**
     * After Auth0Completed, check if GDPR consent is needed.
     * On the GDPR path, next step is PolicyConsent.
     * Otherwise, navigate directly to home or onboard.
     */
    private fun resolvePostAuth() {
        viewModelScope.launch {
            // The state stays unchanged while this suspends, so a second Auth0Completed in that
            // window is still accepted and can start a second check.
            val needsGdpr = checkNeedsGdprConsent()
            if (needsGdpr) {
                _state.value = AuthFlowState.PolicyConsent
            } else {
                navigateToDestination()
            }
        }
    }

    /**
     * Determine whether new user -> onboarding or returning user -> home.
     */
    suspend fun navigateToDestination() {
        // New users skip the follows fetch entirely and go straight to onboarding.
        if (isSignUp) {
            _state.value = AuthFlowState.NavigatingToOnboard
            return
        }

        val interestLedDiscoveryEnabled = IsFeatureFlag.interestLedDiscoveryEnabled()
        val deeplink = hasDeeplink
        // Any failure, including a response that is not ResponseDataObject or has null data,
        // becomes a failed Result; the resolver maps that to false, so home shows Following.
        val followsNobody = runCatching {
            val response = repo.fetchFollows(false)
            val dataObj = response as? ResponseDataObject<Follows>
            val follows = dataObj?.data
                ?: throw IllegalStateException("fetchFollows returned no data")
            follows.follows.isNullOrEmpty()
        }
        // A null result leaves the saved For You / Following preference untouched.
        resolveLoginFollowCheckResult(
            interestLedDiscoveryEnabled = interestLedDiscoveryEnabled,
            hasDeeplink = deeplink,
            followsNobodyResult = followsNobody
        )?.let { AppConfig.setShowForYouInsteadOfFollowing(it) }
        // Set last, after the preference write, so a collector reacting to NavigatingToHome sees
        // the updated preference.
        _state.value = AuthFlowState.NavigatingToHome
    }

    /**
     * Reset navigation state to EmailEntry after it has been consumed.
     * Only acts on NavigatingToHome/NavigatingToOnboard; other states are left as they are.
     */
    fun consumeNavigation() {
        // Called after the screen acts on a navigation state; other states are left so an
        // in-progress flow is not lost.
        when (_state.value) {
            is AuthFlowState.NavigatingToHome,
            is AuthFlowState.NavigatingToOnboard -> {
                _state.value = AuthFlowState.EmailEntry
            }
            else -> { /* Don't clobber other states */ }
        }
    }

    /**
     * EU gate + GDPR policy check. Returns true if consent dialog needed.
     *
     * 1. User must be in EU (client-side gate)
     * 2. Auth0 config user type must not be 1
     * 3. User must NOT have already accepted policies locally
     * 4. Otherwise the policy acceptance API decides
     */
    private suspend fun checkNeedsGdprConsent(): Boolean {
        // No signed-in user means no consent dialog.
        val user = User.getCurrentUser() ?: return false

        // EU gate — skip for non-EU users
        if (!user.isInEU) return false

        // Skip the consent dialog for Auth0 config user type 1
        if (Auth0.auth0.config.configUserType == 1) return false

        // Already accepted locally — no dialog needed
        if (user.hasAcceptedPolicies) return false

        // The LiveData is observed on the main thread.
        return withContext(Dispatchers.Main) {
            // observeForever must be called on the main thread, which the withContext above
            // guarantees.
            suspendCancellableCoroutine { cont ->
                val liveData = policyAcceptanceRepository.policyAcceptance(viewModelScope)
                val observer = object : Observer<ApiResponse<PolicyAcceptance>> {
                    override fun onChanged(value: ApiResponse<PolicyAcceptance>) {
                        // Detach on the first emission so this one-shot check never keeps
                        // observing, and so observeForever does not leak the observer past the
                        // check.
                        liveData.removeObserver(this)
                        // Update the in-memory user cache so subsequent reads see consent.
                        val accepted = value.data?.signedPolicies?.accepted == true
                        if (accepted) {
                            User.getCurrentUser()?.update(value.data)
                        }
                        // Resume only once; a late emission after cancellation must not resume a
                        // dead continuation. The result is true (consent needed) unless the
                        // response says policies were accepted, so a missing body or error also
                        // asks for consent.
                        if (cont.isActive) cont.resume(!accepted)
                    }
                }
                liveData.observeForever(observer)
                // If the coroutine is cancelled before any emission, the observer would otherwise
                // stay registered forever.
                cont.invokeOnCancellation { liveData.removeObserver(observer) }
            }
        }
    }
}
