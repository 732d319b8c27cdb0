package com.cyrorio.liketoknowit.agesignals

import android.content.Context
import android.os.Build
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Owns the lifecycle of age-signals checks:
 *
 *  1. On app foreground ([onStart]): if the flag is on, the user is logged in, the last
 *     evaluation was at least [DEBOUNCE_MS] ago, and the app was installed from Google Play
 *     (or a debug status is forced), the age-signals status is evaluated.
 *  2. A status that requires sign-out → [AgeSignalsDecision.onBlocked]. Unknown/error statuses
 *     fail open.
 *
 * The flag is read on every check rather than once at startup.
 */
class AgeSignalsCoordinator(
    private val client: LtkAgeSignalsClient,
    private val decision: AgeSignalsDecision = AgeSignalsDecision(),
    private val isFlagEnabled: () -> Boolean = { IsFeatureFlag.ageSignalsEnabled() },
    private val isLoggedIn: () -> Boolean = { User.currentUser?.isLoggedIn == true },
    private val isPlayDistributed: () -> Boolean = { isPlayInstall(RsApplication.getAppContext()) },
    private val readLastStatus: () -> LtkAgeSignalsStatus = { AppConfig.getLastAgeSignalsStatus() },
    private val writeLastStatus: (LtkAgeSignalsStatus) -> Unit = { AppConfig.setLastAgeSignalsStatus(it) },
    private val scope: CoroutineScope = common.CoroutineScope.ioScope,
    private val nowMs: () -> Long = { System.currentTimeMillis() },
    private val debugForcedStatus: () -> LtkAgeSignalsStatus? = { null },
) : DefaultLifecycleObserver {

    // Written on the main thread by onStart and read again on the next foreground, so each call
    // sees the latest stamp.
    @Volatile
    private var lastEvaluatedAtMs: Long = NEVER_EVALUATED

    override fun onStart(owner: LifecycleOwner) {
        onAppForegrounded()
    }

    /** Called from [onStart]; evaluates at most once per [DEBOUNCE_MS]. */
    fun onAppForegrounded() {
        // Feature flag is evaluated each foreground (not only at launch). Flag-off is a true
        // no-op: no state sync, no logging — the SDK is never touched.
        if (!isFlagEnabled() || !isLoggedIn()) return
        val now = nowMs()
        // The sentinel guard keeps the first check from subtracting Long.MIN_VALUE, which would
        // overflow. Example: last run at 10_000 and now 35_000 gives 25_000 < 30_000, so nothing
        // runs.
        if (lastEvaluatedAtMs != NEVER_EVALUATED && now - lastEvaluatedAtMs < DEBOUNCE_MS) return
        val forced = debugForcedStatus()
        // A forced debug status skips the install-source check, so it can be exercised on
        // sideloaded builds.
        if (forced == null && !isPlayDistributed()) return
        // The stamp is set before the launch, so a second foreground while the fetch is still
        // running is debounced too.
        lastEvaluatedAtMs = now
        scope.launch { evaluate(forced) }
    }

    /**
     * Bypasses the [DEBOUNCE_MS] window and runs an evaluation now. Still requires flag-on +
     * logged-in, and a Play install unless a debug status is forced.
     */
    fun checkNow() {
        if (!isFlagEnabled() || !isLoggedIn()) return
        val forced = debugForcedStatus()
        if (forced == null && !isPlayDistributed()) return
        // Restarts the debounce window, so a foreground right after a manual check does not repeat
        // it.
        lastEvaluatedAtMs = nowMs()
        scope.launch { evaluate(forced) }
    }

    // Never throws — exceptions are logged and treated as fail-open.
    suspend fun evaluate(forced: LtkAgeSignalsStatus? = debugForcedStatus()) {
        try {
            // A forced status bypasses the Play call entirely.
            val previous = readLastStatus()
            // A forced status never reaches the client, so no provider call is made.
            val result = forced?.let { LtkAgeSignalsResult(it) } ?: client.fetchStatus()
            Timber.tag(TAG).d(
                "evaluate: current=%s requiresSignOut=%s previous=%s",
                result.status,
                result.status.requiresSignOut,
                previous,
            )
            // UNKNOWN never overwrites the stored status, so a transient failure leaves the last
            // real status as the next "previous".
            if (result.status != LtkAgeSignalsStatus.UNKNOWN) {
                writeLastStatus(result.status)
            }
            // UNKNOWN/error fails open.
            when {
                // Sign-out is tested before UNKNOWN. DECLARED is neither approved nor sign-out, so
                // it falls through to onAllowed.
                result.status.requiresSignOut -> decision.onBlocked(previous, result)
                result.status == LtkAgeSignalsStatus.UNKNOWN -> decision.onUnknown(result)
                else -> decision.onAllowed(result)
            }
        } catch (e: Exception) {
            // Any exception from the read, the fetch, the write or a decision hook ends here, and
            // no decision is taken.
            Timber.tag(TAG).w(e, "evaluate: unexpected error, no-op")
        }
    }

    companion object {
        private const val TAG = "AgeSignals"
        private const val PLAY_STORE_PACKAGE = "com.android.vending"

        /** Minimum interval between age-range checks across rapid foreground/background cycles. */
        internal const val DEBOUNCE_MS = 30_000L

        /**
         * Lies outside any real clock value, so it marks "never run" without a separate flag.
         */
        private const val NEVER_EVALUATED = Long.MIN_VALUE

        /**
         * Whether this build was installed by the Google Play Store. Any failure while reading
         * the install source counts as non-Play.
         */
        private fun isPlayInstall(context: Context): Boolean = try {
            // getInstallSourceInfo exists from API 30. Older releases use the deprecated
            // installer-name call.
            val installer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getInstallerPackageName(context.packageName)
            }
            // A null installer, as for adb or sideloaded installs, compares unequal and counts as
            // non-Play.
            installer == PLAY_STORE_PACKAGE
        } catch (e: Exception) {
            Timber.w(e, "AgeSignals: install-source check failed; treating as non-Play")
            false
        }
    }
}
