package com.cyrorio.liketoknowit.app.memory

import android.os.SystemClock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Periodically samples the JVM used-heap ratio in the foreground and fires [onPressure] when it
 * reaches [MediaMemoryPolicy.FOREGROUND_HEAP_TRIM_HIGH_WATERMARK], re-arming only after occupancy
 * recedes to [MediaMemoryPolicy.FOREGROUND_HEAP_TRIM_REARM_RATIO] (hysteresis), and re-firing while
 * still high once the re-trim cooldown has elapsed.
 */
class ForegroundMemoryWatchdog(
    private val onPressure: () -> Unit,
    private val usedHeapRatio: () -> Double = { defaultUsedHeapRatio() },
    private val intervalMs: Long = DEFAULT_INTERVAL_MS,
    private val clock: () -> Long = { SystemClock.elapsedRealtime() },
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
) {
    private var job: Job? = null

    // @Volatile so reads from other threads see current values.
    @Volatile private var armed = true

    // Initialized far in the past (halved so `now - lastTrimAt` cannot overflow) so the first trim
    // is never throttled by the re-trim cooldown.
    @Volatile private var lastTrimAt = Long.MIN_VALUE / 2

    fun start() {
        // Calling start again while running is a no-op, so only one sampling loop ever exists.
        if (job?.isActive == true) return
        // Each fresh start re-arms, so the first sample at or above the watermark fires
        // immediately.
        armed = true
        job = scope.launch {
            while (isActive) {
                // The first sample is taken right away, then one every intervalMs (2.5 s by
                // default).
                evaluateOnce()
                delay(intervalMs)
            }
        }
    }

    fun stop() {
        // Cancelling leaves armed and lastTrimAt as they were; a later start resets only armed.
        job?.cancel()
        job = null
    }

    /**
     * One sample of the trim state machine. The decision logic lives in
     * [MediaMemoryPolicy.shouldProactivelyTrim]; this method only samples, invokes [onPressure],
     * and records the trim moment for the re-trim cooldown.
     */
    internal fun evaluateOnce() {
        val ratio = usedHeapRatio()
        val now = clock()
        // With lastTrimAt at Long.MIN_VALUE / 2, the elapsed value is huge, so the cooldown never
        // blocks the first trim.
        val decision = MediaMemoryPolicy.shouldProactivelyTrim(ratio, armed, now - lastTrimAt)
        // The arm state is stored before onPressure runs, so a failing trim still leaves the
        // watchdog disarmed.
        armed = decision.armed
        if (decision.shouldTrim) {
            try {
                onPressure()
                lastTrimAt = now
            } catch (error: Throwable) {
                // A failing trim must not stop the watchdog; [lastTrimAt] only advances on success,
                // so the next sample retries.
                Timber.w(error, "ANDROID-1751 foreground-watchdog trim failed; will retry on next sample")
            }
        }
    }

    /** Whether the watchdog is currently armed to fire — exposed for tests. */
    internal fun isArmedForTest() = armed

    companion object {
        private const val DEFAULT_INTERVAL_MS = 2500L

        fun defaultUsedHeapRatio(): Double {
            val runtime = Runtime.getRuntime()
            val used = runtime.totalMemory() - runtime.freeMemory()
            // Ratio of used heap to the maximum heap, not to the currently allocated heap; for
            // example 400 MB used of a 512 MB max gives about 0.78. The divisor is clamped to at
            // least 1 to avoid dividing by zero.
            return used.toDouble() / runtime.maxMemory().coerceAtLeast(1L)
        }
    }
}
