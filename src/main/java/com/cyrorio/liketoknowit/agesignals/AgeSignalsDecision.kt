/*
 * Receives each evaluated outcome through one of three open hooks; only the blocked hook does more
 * than log, by passing the result to the injected enforcer, which defaults to
 * NoOpAgeSignalsEnforcer.
 */
package com.cyrorio.liketoknowit.agesignals

import timber.log.Timber

/**
 * Decision hooks for each age-signals outcome. Allowed and Unknown are log-only; Blocked hands
 * the result to [enforcer].
 */
open class AgeSignalsDecision(
    private val enforcer: AgeSignalsEnforcer = NoOpAgeSignalsEnforcer,
) {
    open fun onAllowed(result: LtkAgeSignalsResult) {
        Timber.tag(TAG).d("status=%s allowed (log-only)", result.status)
    }

    /**
     * errorCode may be null, as in LtkAgeSignalsResult.UNKNOWN, and then logs as "null".
     */
    open fun onUnknown(result: LtkAgeSignalsResult) {
        Timber.tag(TAG).d("status=UNKNOWN errorCode=%s (no-op)", result.errorCode)
    }

    /**
     * previous is the status stored before this evaluation, so the log shows the change, e.g.
     * VERIFIED_ADULT to UNDERAGE.
     */
    open fun onBlocked(previous: LtkAgeSignalsStatus, result: LtkAgeSignalsResult) {
        Timber.tag(TAG).w(
            "status=%s requires sign-out (was %s); blocking + signing out",
            result.status,
            previous,
        )
        enforcer.blockAndSignOut(result)
    }

    companion object {
        private const val TAG = "AgeSignals"
    }
}
