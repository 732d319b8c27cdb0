/*
 * Logs one snapshot of app and device memory, tagged with the caller's reason. capture reads Java
 * and native heap usage first, then system memory from ActivityManager; if that service is missing
 * it logs a warning and stops.
 */
package com.cyrorio.liketoknowit.app.memory

import android.app.ActivityManager
import android.content.Context
import android.os.Debug
import kotlin.math.roundToInt
import timber.log.Timber

class MemoryBaselineRecorder(
    private val appContext: Context,
) {
    fun capture(reason: String) {
        val runtime = Runtime.getRuntime()
        // Heap in use is what the runtime has currently reserved minus its free part, not the
        // maxMemory ceiling.
        val javaUsedBytes = runtime.totalMemory() - runtime.freeMemory()
        val javaMaxBytes = runtime.maxMemory()
        val nativeUsedBytes = Debug.getNativeHeapAllocatedSize()

        val activityManager = appContext.getSystemService(ActivityManager::class.java)
        if (activityManager == null) {
            Timber.w("[MEM-BASELINE] reason=%s activityManager unavailable, skipping snapshot", reason)
            return
        }

        val memoryInfo = ActivityManager.MemoryInfo().also(activityManager::getMemoryInfo)
        Timber.i(
            "[MEM-BASELINE] reason=%s javaUsedMb=%d javaMaxMb=%d nativeUsedMb=%d sysAvailMb=%d lowRam=%s",
            reason,
            bytesToMb(javaUsedBytes),
            bytesToMb(javaMaxBytes),
            bytesToMb(nativeUsedBytes),
            bytesToMb(memoryInfo.availMem),
            memoryInfo.lowMemory,
        )
    }

    /**
     * Rounds to the nearest megabyte with halves going up: 1,572,864 bytes is 1.5 MB and logs as
     * 2.
     */
    private fun bytesToMb(bytes: Long): Int = (bytes / (1024.0 * 1024.0)).roundToInt()
}
