/*
 * Combines a timed wait on the Auth0 busy flag with a lifecycle-bound check that reloads the
 * visible fragment when its requests were refused during the wait. The fragment is captured before
 * the wait and compared after it, so only the same screen reloads.
 */
package com.cyrorio.liketoknowit.account.auth0.screenrefresh

import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.auth0.helpers.Logger
import com.cyrorio.liketoknowit.account.auth0.helpers.SimpleWaitFor
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.connectivity.IConnectionChange
import kotlinx.coroutines.Dispatchers

/**
 * Waits for the auth flow to finish, then lets the screen load again what failed while it ran.
 */
class RefreshScreen {

    /**
     * Runs [runWhenReady] on the main thread once auth is not busy, or after [timeoutMillis] at
     * the latest.
     */
    fun waitForAuth0Ready(timeoutMillis: Long, runWhenReady: () -> Unit) {
        // onDone also runs on timeout, so runWhenReady cannot assume that auth has finished.
        SimpleWaitFor(
            dispatcher = Dispatchers.Main,
            stopWhenTrue = { !Auth0.auth0.isAuth0Busy },
            timeoutMs = timeoutMillis,
            onDone = { runWhenReady() }
        ).waitFor()
    }

    /**
     * After a browser session refresh: once auth is done and [activity] is resumed, the fragment
     * that was showing reloads (as after a network reconnect) if its requests were refused
     * (401/403) meanwhile.
     */
    fun scheduleRefresh(activity: BaseActivity) {
        // Captured before the wait, so the check below can compare the screen against it.
        val fragment = currentFragment(activity)
        waitForAuth0Ready(REFRESH_WAIT_MILLIS) {
            // The start time of the delay that logPostRefreshDelay logs.
            val start = SystemClock.elapsedRealtime()
            // launchWhenResumed suspends until the activity is resumed and is cancelled when its
            // lifecycle is destroyed.
            activity.lifecycleScope.launchWhenResumed {
                val nowFragment = currentFragment(activity) ?: return@launchWhenResumed
                // A different visible fragment, or a new busy period, cancels the reload. A null
                // captured fragment accepts any current one.
                if ((fragment != null && nowFragment !== fragment) || Auth0.auth0.isAuth0Busy) {
                    fragment?.let { Logger.logPostPostDelayNotFound(nowFragment, it) }
                    return@launchWhenResumed
                }
                // Refused requests are counted per fragment, looked up by the fragment's simple
                // class name.
                val badRequests = ClientFactory.okHttpInterceptor
                    .activityBadRequestCountFor(nowFragment::class.simpleName ?: "")
                // No refused requests means the screen loaded fine, so nothing reloads.
                if (badRequests == 0) {
                    Logger.logUnableToRefresh(nowFragment)
                    return@launchWhenResumed
                }
                Logger.logPostRefreshDelay(nowFragment, start)
                (nowFragment as? IConnectionChange)?.onNetworkStateChanged(true) {}
                // The count is cleared after the reload call, even when the fragment does not
                // implement IConnectionChange and nothing reloaded.
                ClientFactory.okHttpInterceptor.clearActivityBadRequestCount()
            }
        }
    }

    /**
     * The last visible fragment in the manager's list, or null when none is visible.
     */
    private fun currentFragment(activity: BaseActivity): Fragment? =
        activity.supportFragmentManager.fragments.lastOrNull { it.isVisible }

    companion object {
        /**
         * 60000 ms, which is one minute.
         */
        const val REFRESH_WAIT_MILLIS = 60000L
    }
}
