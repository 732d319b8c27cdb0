/*
 * On Android R and later, finds the most recent low-memory or resource-usage exit among the last
 * few recorded process exits. It logs that exit and saves it through the optional store. When its
 * PSS or RSS crosses a profiling threshold, it also notifies the onProfileTrigger callback.
 * reportLatestMemoryExit gathers and filters the exits, and handleDetectedMemoryExit does the
 * logging, saving and notifying.
 */
package com.cyrorio.liketoknowit.app.memory

import android.app.ActivityManager
import android.os.Build
import timber.log.Timber

class MemoryExitReporter(
    private val appPackageName: String,
    private val getActivityManager: () -> ActivityManager?,
    private val sdkInt: Int = Build.VERSION.SDK_INT,
    private val snapshotStore: MemoryExitSnapshotStore? = null,
    private val onProfileTrigger: (MemoryProfileTriggerEvent) -> Unit = {},
) {
    fun reportLatestMemoryExit() {
        // getHistoricalProcessExitReasons exists only from API 30, so older sdkInt values end
        // here.
        if (sdkInt < Build.VERSION_CODES.R) return

        val activityManager = getActivityManager.invoke() ?: return
        // Pid 0 asks for exits of every process in the package, capped at five; exits with other
        // reasons map to null and drop out.
        val memoryExit = activityManager
            .getHistoricalProcessExitReasons(appPackageName, 0, RECENT_EXIT_LOOKBACK_LIMIT)
            .mapNotNull { exitInfo -> exitInfo.toSnapshot() }
            .let { snapshots -> latestMemoryExitSnapshot(snapshots) }
            ?: return

        handleDetectedMemoryExit(memoryExit)
    }

    internal fun handleDetectedMemoryExit(memoryExit: MemoryExitSnapshot) {
        val persisted = memoryExit.toPersistedSnapshot()

        Timber.e(
            "[MEM-EXIT] category=%s reason=%d importance=%d pssKb=%d rssKb=%d timestamp=%d triggerProfile=%s triggerReason=%s",
            persisted.category,
            persisted.reason,
            persisted.importance,
            persisted.pssKb,
            persisted.rssKb,
            persisted.timestamp,
            persisted.triggerProfile,
            persisted.triggerReason,
        )

        // With no store injected, the exit is logged but not saved.
        snapshotStore?.save(persisted)

        if (persisted.triggerProfile) {
            onProfileTrigger(
                MemoryProfileTriggerEvent(
                    category = persisted.category,
                    pssKb = persisted.pssKb,
                    rssKb = persisted.rssKb,
                    timestamp = persisted.timestamp,
                    triggerReason = persisted.triggerReason,
                )
            )
        }
    }

    private companion object {
        private const val RECENT_EXIT_LOOKBACK_LIMIT = 5
    }
}
