package com.cyrorio.liketoknowit.compose.following.viewmodels

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.compose.following.interfaces.IRefreshScreen
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.startup.debug.ColdLaunchTrace
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import timber.log.Timber

class FollowingScreenVM : ITabScreen,IVideoContent,IBaseVM,IFetchDataVM,
    IRefreshScreen,ScrollToTopDelegate,WishForProductDelegate, KoinComponent {

    /**
     * Clears [isRefresh] (hiding the spinner) and marks the reason's cold-launch
     * phase via [ColdLaunchTrace]. Does nothing if the spinner is already cleared.
     *
     * Side effect for [SpinnerClearReason.FORCE_CLEAR_30S_NO_DATA] only:
     * sets [spinnerGaveUp] = true and cancels any in-flight startup work
     * ([fetchJob], [showBannerJob], [lateRefreshJob]).
     */
    internal fun clearLaunchSpinner(reason: SpinnerClearReason) {
        // Only the first reason takes effect, so the trace mark, log line and
        // lastSpinnerClearReason are recorded once per spinner.
        if (!isRefresh.value) return
        ColdLaunchTrace.mark(reason.coldLaunchPhase)
        Timber.d("ANDROID-1538-SPINNER reason=%s %s", reason.name, perSourceItemCounts())
        isRefresh.value = false
        lastSpinnerClearReason = reason

        if (reason == SpinnerClearReason.FORCE_CLEAR_30S_NO_DATA) {
            spinnerGaveUp.value = true
            fetchJob?.cancel()
            showBannerJob?.cancel()
            lateRefreshJob?.cancel()
        }
    }

    /**
     * Spinner-timeout driver. Runs the timeout loop with a 10s and a 30s threshold,
     * polling [isRefresh] every 100ms and clearing the spinner through
     * [clearLaunchSpinner].
     */
    private suspend fun runSpinnerTimeoutLogic() {
        // With a 100ms poll, reaching the 30s threshold takes up to 300 checks of isRefresh.
        runSpinnerTimeoutLoop(
            10000L,
            30000L,
            100L,
            { isRefresh.value },
            ::perSourceItemCounts,
            ::clearLaunchSpinner,
        )
    }

    // Cancels any running spinner timeout and starts a new one.
    internal fun startSpinnerTimeout(owner: LifecycleOwner) {
        // Cancelling first keeps a single loop polling, so a timeout from an earlier start cannot
        // clear a newer spinner.
        spinnerTimeoutJob?.cancel()
        // Tying the loop to the owner's lifecycleScope stops it when the owner is destroyed. Main
        // keeps isRefresh reads and writes on the UI thread.
        spinnerTimeoutJob = owner.lifecycleScope.launch(Dispatchers.Main) {
            runSpinnerTimeoutLogic()
        }
    }

    override fun onTabSelected() {}
}
