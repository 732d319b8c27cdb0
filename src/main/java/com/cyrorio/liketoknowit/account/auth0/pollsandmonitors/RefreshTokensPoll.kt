/*
 * Keeps Auth0 tokens fresh by running one repeating coroutine loop for as long as the application
 * has a latest activity. registerActivityForPolling starts that loop in a shared main-dispatcher
 * scope, or cancels it for contexts that are not BaseActivity or that implement IDoNotPollAuth0.
 * On each pass the loop calls checkNeedToRefresh, which may launch a refresh on the main
 * dispatcher and tells the loop whether to poll again quickly. The job handle and the
 * processingStuck tracker are shared by every entry point, and cancelling the poll also resets the
 * stuck state.
 */
package com.cyrorio.liketoknowit.account.auth0.pollsandmonitors

import android.content.Context

import androidx.annotation.MainThread
import androidx.lifecycle.lifecycleScope

import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.auth0.helpers.Logger
import com.cyrorio.liketoknowit.account.auth0.helpers.Shortcuts
import com.cyrorio.liketoknowit.account.auth0.interfaces.IDoNotPollAuth0
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.KotlinExtensions.getActivity
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.video.VideoManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.openid.appauth.AuthorizationException

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

object RefreshTokensPoll : KoinComponent {

    /**
     * Handle to the one poll loop this object tracks; starting or cancelling the poll replaces it,
     * so only the newest loop stays reachable.
     */
    private var tokenRefreshPollJob: Job? = null

    /**
     * SupervisorJob keeps a failed child from cancelling this scope, so later registrations can
     * still start a poll loop here.
     */
    private val pollScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    val videoManager : VideoManager by inject()

    /**
     * Stuck tracker shared by the loop and the public accessors; it is reset on cancel, after the
     * maximum tries, or when the stuck condition clears.
     */
    private val processingStuck = ProcessingStuck()
    fun resetProcessingStuck() {
        Timber.d("(+): resetProcessingStuck()" +
            ", busy? ${Auth0.auth0.isAuth0Busy()}")
        processingStuck.reset()
    }

    fun isProcessingStuck(): Boolean = processingStuck.isProcessingStuck()
    fun setProcessingStuck(value: Boolean) = processingStuck.setProcessingStuck(value)
    fun isProcessingStuckTimes() = processingStuck.isProcessingStuckTimes()

    /**
     * WARNING: Do not call in a synchronous loop
     */
    fun startTokenRefreshPollIfNotActive(scope: CoroutineScope) {
        Timber.d("(+): startTokenRefreshPoll()" +
            ", active? ${tokenRefreshPollJob?.isActive != true}" +
            ", busy? ${Auth0.auth0.isAuth0Busy()}")
        // A running job means a loop already exists, so return early to avoid a second loop; a
        // completed or cancelled job counts as inactive and lets a new loop start.
        if (tokenRefreshPollJob?.isActive == true) {
            return
        }

        // ok to call startTokenRefreshPoll since we got to this point only if
        // the poll was NOT active
        startTokenRefreshPoll(scope)
    }

    private fun startTokenRefreshPoll(scope: CoroutineScope) {
        Timber.d("(+): startTokenRefreshPollInternal()" +
            ", busy? ${Auth0.auth0.isAuth0Busy()}")
        // Cancels any earlier job before the handle is overwritten, so an older loop cannot keep
        // running without a handle.
        tokenRefreshPollJob?.cancel()
        tokenRefreshPollJob = null
        // The loop body runs on the IO dispatcher whatever dispatcher the scope has, and the job
        // finishes by itself once latestActivity becomes null.
        tokenRefreshPollJob = scope.launch (Dispatchers.IO) {
            while (RsApplication.appBase.latestActivity != null) {
                Timber.d("(+): startTokenRefreshPollInternal()" +
                    ", top of while loop" +
                    ", busy? ${Auth0.auth0.isAuth0Busy()}")
                Logger.logTopOfPollingLoop(Auth0.auth0.currentAuth0Context.value)
                val acceleratePoll = checkNeedToRefresh(scope)
                when (acceleratePoll) {
                    true -> { // immediately check again if the poll needs to be accelerated
                        Timber.d("(+): startTokenRefreshPollInternal(), accelerated poll 250ms")
                    }
                    else -> { // handle some other checks if not accelerating poll
                        supplementalPollingChecks()
                    }
                }
                // Waits 250 ms after an accelerated check and 10000 ms otherwise, so up to forty
                // quick checks fit into one normal window.
                delay(if (acceleratePoll) ACCELERATED_POLL_WINDOW else REFRESH_POLL_WINDOW)

            }
            Timber.d("(+): tokenRefreshPoll: context == null, stopping job")
        }
    }

    internal fun supplementalPollingChecks() {
        CheckCreatorAsConsumer.checkIfUnableToFetchProfiles()
    }

    /**
     * The scope is used to launch the token refresh on the main dispatcher.
     * Returns true if the poll should be accelerated.
     */
    internal fun checkNeedToRefresh(scope: CoroutineScope): Boolean {
        // A refresh is only considered when stuck, or when refresh is ready and the logged-in user
        // is expired or almost expired; in every other case the result is false and nothing is
        // launched.
        val accelerate =
            if (Shortcuts.isStuck() || (Shortcuts.isReadyToRefreshTokens() && Shortcuts.isUserLoggedInAndExpiredOrAlmostExpired())) {
                // While stuck handling is still waiting, the poll speeds up without starting a
                // refresh.
                if (isStuckButWaitUntilNextPoll()) {
                    Timber.d("(+): tokenRefreshPoll() isStuckButWait()...accelerating poll")
                    true
                } else {
                    Timber.d("(+): tokenRefreshPoll() about to (refreshTokensInternal { }), preemptive? ${Shortcuts.isUserAlmostExpired()}")

                    // this is launching in a <co>routine
                    scope.launch(Dispatchers.Main) {
                        Auth0.auth0.clearAuth0Busy()
                        Auth0.auth0.init {

                            Auth0.auth0.refreshTokens.refreshTokensDoNotQueueRequest { success: Boolean, refreshTokensException: AuthorizationException? ->
                                if (success) {
                                    Eventing.logEventAction("/tokenrefresh/success")
                                } else {
                                    EventTrackingManager.refreshTokenFail(refreshTokensException)
                                }

                                // Still stuck after the refresh callback, so the flag is set and
                                // the next poll goes through the wait-and-accelerate path again.
                                if (Shortcuts.isStuck()) {
                                    Timber.d("(+): tokenRefreshPoll: still stuck! do it again")
                                    // if it's stuck, let's try to reset again
                                    setProcessingStuck(true)
                                }
                            }

                        }
                    }
                    false
                }
            } else false
        return accelerate
    }

    /**
     * Returns true while stuck handling should keep waiting. Trace: on the first stuck poll the
     * flag is false and isStuck is true, so the flag is set and true is returned; once
     * checkedMaxTimes is true, the escalation and busy flags are cleared and false lets the caller
     * launch a refresh.
     */
    private fun isStuckButWaitUntilNextPoll(): Boolean {
        if (isProcessingStuck()) {
            Timber.d("(+): tokenRefreshPoll() isProcessingStuck == true")
            when (processingStuck.checkedMaxTimes) {
                true -> {
                    Timber.d("(+): tokenRefreshPoll() max tries, unsticking")
                    Logger.logScreenRefreshIsStuckIsStuckLeaving()
                    processingStuck.reset()
                    Auth0.auth0.clearEscalationWasAttempted()
                    Auth0.auth0.clearAuth0Busy()
                    return false
                }
                else -> {}
            }
        }

        // Keeps the flag in step with the current stuck state; clearing it here means a later
        // stuck episode starts counting from the beginning.
        if (Shortcuts.isStuck()) {
            Logger.logScreenRefreshIsStuckIsStuckContinuing()
            setProcessingStuck(true)
        } else {
            Logger.logScreenRefreshMagicallyUnstuck()
            processingStuck.reset()
        }
        return Shortcuts.isStuck()
    }

    /**
     * If we have switched fragments and not created an Activity, let's make sure we stop and/or
     * restart polling as necessary between
     */
    @MainThread
    fun registerActivityForPolling(context: Context) {
        Timber.d("(+): registerActivity()")
        // A context that does not resolve to a BaseActivity gives null and falls through to the
        // run branch, which stops the poll.
        val baseActivity = context.getActivity() as? BaseActivity
        baseActivity?.let { act ->
            when (act) { // and is polling not disabled?
                is IDoNotPollAuth0 -> {
                    Timber.d("(+): registerActivity() stopping poll as member of IDoNotPollAuth0: ${act::class.java.simpleName}")
                    cancelRefreshPoll(context)
                    return
                }
                else -> {
                    Timber.d("(+): registerActivity() starting poll")
                    // The job runs in a scope shared by all activities, so it outlives any
                    // single activity and ends once no activity is current.
                    startTokenRefreshPollIfNotActive(pollScope)
                    return
                }
            }
        } ?: run {
            Timber.d("(+): registerActivity() not a BaseActivity, stopping poll")
            cancelRefreshPoll(context)
        }
    }

    /**
     * The context is used only for the log name; nulling the handle lets the next registration
     * start a new loop with a reset stuck state.
     */
    fun cancelRefreshPoll(context: Context) {
        val act = context.getActivity()
        val activityName = act?.let { it::class.simpleName } ?: "unknown activity"
        Timber.d("(+): cancelRefreshPoll for $activityName")
        tokenRefreshPollJob?.cancel()
        tokenRefreshPollJob = null

        // reset stuck
        processingStuck.reset()
    }

    /**
     * When accelerating pollAndMonitor, this is the delay we use instead of the standard one.
     */
    const val ACCELERATED_POLL_WINDOW = 250L
    /**
     * Normal delay between checks when the poll is not accelerated.
     */
    const val REFRESH_POLL_WINDOW = 10000L
}
