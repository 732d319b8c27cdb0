package com.cyrorio.liketoknowit.agesignals

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.google.android.play.agesignals.AgeSignalsAccessRequest
import com.google.android.play.agesignals.AgeSignalsException
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsRequest
import com.cyrorio.liketoknowit.app.RsApplication
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber

/**
 * Reads Google Play Age Signals and maps them to [LtkAgeSignalsStatus]. Reads only — never mutates
 * app state (action lives downstream in [AgeSignalsEnforcer]).
 *
 * - [AgeSignalsManager.requestAgeSignalsAccess] is bound to the foreground Activity. Its success code
 *   is NOT a consent result: `1` = shared -> proceed to read; `3` -> VERIFICATION_REQUIRED; every
 *   other code maps to UNKNOWN — see [isShared] / [mapAccessStatus].
 * - [AgeSignalsManager.checkAgeSignals] returns the stored signal (only read after `1`).
 *
 * This class only fetches/maps and returns the mapped status raw.
 *
 * The main Looper hop resolves the foreground Activity; the coroutine is resumed from whichever
 * thread the Task callback fires on.
 */
class PlayAgeSignalsClient(
    private val manager: AgeSignalsManager,
    // Resolved at call time so we always bind to the foreground Activity, not one cached at
    // construction.
    private val activityProvider: () -> Activity? = { RsApplication.getAppBase().latestActivity },
) : LtkAgeSignalsClient {

    companion object {
        private const val TAG = "AgeSignals"

        // Minimum lower age bound treated as adult.
        private const val ADULT_MIN_AGE = 18

        // `1` means the signal is shared, so the age fields may be read.
        fun isShared(ageSignalsStatus: Int?): Boolean = ageSignalsStatus == 1

        // Maps requestAgeSignalsAccess's success code to status. Only `3` is a definite reading
        // (VERIFICATION_REQUIRED); anything else is "can't tell" -> UNKNOWN.
        fun mapAccessStatus(ageSignalsStatus: Int?): LtkAgeSignalsStatus = when (ageSignalsStatus) {
            // Null and every code other than 3, including 1, fall to UNKNOWN; callers check
            // isShared first.
            3 -> LtkAgeSignalsStatus.VERIFICATION_REQUIRED
            else -> LtkAgeSignalsStatus.UNKNOWN
        }

        // Maps checkAgeSignals fields to status. The significant-change status wins for source `2`,
        // then the source alone. `ageLower` is the lower bound of the age range and is only compared
        // against the adult threshold.
        fun mapStatus(ageRangeSource: Int?, ageLower: Int?, significantChangeStatus: Int?): LtkAgeSignalsStatus = when {
            // Supervised source with a significant change.
            ageRangeSource == 2 && significantChangeStatus == 2 -> LtkAgeSignalsStatus.NEEDS_PARENTAL_APPROVAL
            // Order matters: these source-2 cases must precede the plain source-2 branch, or every
            // supervised result would read SUPERVISED.
            ageRangeSource == 2 && significantChangeStatus == 3 -> LtkAgeSignalsStatus.REVOKED
            ageRangeSource == 2 -> LtkAgeSignalsStatus.SUPERVISED
            // Declared ages skip the threshold check, so a declared 15 still maps to DECLARED.
            ageRangeSource == 1 -> LtkAgeSignalsStatus.DECLARED
            // Sources 3 and 4: adult only when the lower bound reaches the threshold.
            (ageRangeSource == 3 || ageRangeSource == 4) && ageLower != null && ageLower >= ADULT_MIN_AGE -> LtkAgeSignalsStatus.VERIFIED_ADULT
            (ageRangeSource == 3 || ageRangeSource == 4) -> LtkAgeSignalsStatus.UNDERAGE
            // Any other source maps to UNKNOWN.
            else -> LtkAgeSignalsStatus.UNKNOWN
        }
    }

    // Logs the failure at warn and resumes with UNKNOWN, carrying the Play error code when present.
    private fun resumeUnknown(
        cont: CancellableContinuation<LtkAgeSignalsResult>,
        error: Exception,
        operation: String,
    ) {
        // Null for any exception that is not an AgeSignalsException, so the result carries no
        // code.
        val code = (error as? AgeSignalsException)?.errorCode
        Timber.tag(TAG).w(error, "%s failed (errorCode=%s)", operation, code)
        // Skipped when cont was already resumed or cancelled, so a failure after success cannot
        // resume twice.
        if (cont.isActive) cont.resume(LtkAgeSignalsResult(LtkAgeSignalsStatus.UNKNOWN, code))
    }

    // The suspension ends only through a resume guarded by cont.isActive, so a late callback after
    // cancellation or an earlier resume is ignored instead of throwing.
    override suspend fun fetchStatus(): LtkAgeSignalsResult = suspendCancellableCoroutine { cont ->
        // Resolve the foreground Activity on the main thread, then start the access request from
        // there. `cont.isActive` guards any stale callback. A missing Activity or a synchronous throw
        // is resumed to UNKNOWN, mirroring the Task failure path, so `cont` is never left unresumed.
        Handler(Looper.getMainLooper()).post {
            // Read inside the posted block so the provider is always queried on the main thread at
            // request time.
            val activity = activityProvider()
            if (activity == null) {
                // With no Activity the access request is never made, so the Play error code stays
                // absent.
                if (cont.isActive) cont.resume(LtkAgeSignalsResult.UNKNOWN)
                return@post
            }
            // Bind so the manager can show its UI against the foreground Activity on demand.
            try {
                // A synchronous throw here lands in the catch below and resolves to UNKNOWN, the
                // same as a Task failure.
                manager.requestAgeSignalsAccess(AgeSignalsAccessRequest.builder().setActivity(activity).build())
                    .addOnSuccessListener { result ->
                        val code = result.ageSignalsStatus()
                        // Only code 1 leads to a second call; checkAgeSignals then owns resuming
                        // cont.
                        if (isShared(code)) {
                            checkAgeSignals(cont)
                        } else if (cont.isActive) {
                            // No error code is attached here because the access request succeeded;
                            // only the status is mapped.
                            cont.resume(LtkAgeSignalsResult(mapAccessStatus(code)))
                        }
                    }
                    .addOnFailureListener { e -> resumeUnknown(cont, e, "requestAgeSignalsAccess") }
            } catch (e: Exception) {
                // A synchronous throw from the manager call must not leave `cont` unresumed.
                resumeUnknown(cont, e, "requestAgeSignalsAccess")
            }
        }
    }

    private fun checkAgeSignals(cont: CancellableContinuation<LtkAgeSignalsResult>) {
        try {
            // The request carries no Activity; it is only issued after access returned code 1.
            manager.checkAgeSignals(AgeSignalsRequest.builder().build())
                .addOnSuccessListener { result ->
                    if (cont.isActive) {
                        // For example source 3 with ageLower 18 gives VERIFIED_ADULT, while
                        // ageLower 17 or null gives UNDERAGE.
                        cont.resume(
                            LtkAgeSignalsResult(
                                mapStatus(
                                    ageRangeSource = result.ageRangeSource(),
                                    ageLower = result.ageLower(),
                                    significantChangeStatus = result.significantChangeStatus(),
                                ),
                            ),
                        )
                    }
                }
                .addOnFailureListener { e -> resumeUnknown(cont, e, "checkAgeSignals") }
        } catch (e: Exception) {
            // See the requestAgeSignalsAccess guard: a synchronous manager throw must not strand `cont`.
            resumeUnknown(cont, e, "checkAgeSignals")
        }
    }
}
