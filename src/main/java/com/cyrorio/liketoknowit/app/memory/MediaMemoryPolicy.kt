package com.cyrorio.liketoknowit.app.memory

import com.cyrorio.liketoknowit.account.auth0.network.CoilNetworkOptimizer

object MediaMemoryPolicy {
    private const val BYTES_PER_MB = 1024 * 1024

    // Foreground watchdog thresholds: trim at the high watermark, re-arm at or below the re-arm
    // ratio, and re-trim while still high once the cooldown has elapsed since the last trim.
    const val FOREGROUND_HEAP_TRIM_HIGH_WATERMARK = 0.8
    /**
     * Keep this below the high watermark; if the two were equal, every dip to the watermark would
     * re-arm and fire on each sample.
     */
    const val FOREGROUND_HEAP_TRIM_REARM_RATIO = 0.75
    /**
     * At the 2.5 s default interval, this cooldown is six samples between re-fires while the heap
     * stays high.
     */
    const val FOREGROUND_HEAP_TRIM_RETRIM_COOLDOWN_MS = 15_000L

    fun imageMemoryCachePercent(
        tier: DeviceMemoryTier,
        speed: CoilNetworkOptimizer.NetworkSpeed
    ): Double {
        val basePercent = when (tier) {
            DeviceMemoryTier.LOW -> 12
            DeviceMemoryTier.STANDARD -> 18
            DeviceMemoryTier.HIGH -> 20
        }
        // A slow network drops the base share by 5 points, with a floor of 10: LOW gives 12 - 5 =
        // 7, raised to 10; STANDARD 18 gives 13; HIGH 20 gives 15.
        val percent = if (speed == CoilNetworkOptimizer.NetworkSpeed.SLOW) {
            (basePercent - 5).coerceAtLeast(10)
        } else {
            basePercent
        }
        // Returned as a fraction, so 18 becomes 0.18.
        return percent / 100.0
    }

    // Maximum number of inline players kept in the pool.
    fun inlinePlayerPoolCap(tier: DeviceMemoryTier): Int = when (tier) {
        DeviceMemoryTier.LOW -> 3
        DeviceMemoryTier.STANDARD -> 4
        DeviceMemoryTier.HIGH -> 5
    }

    fun discoverCarouselDecoderCap(tier: DeviceMemoryTier): Int = when (tier) {
        DeviceMemoryTier.LOW -> 4
        DeviceMemoryTier.STANDARD -> 6
        DeviceMemoryTier.HIGH -> 8
    }

    fun inlinePlayerTargetBufferBytes(tier: DeviceMemoryTier): Int = when (tier) {
        DeviceMemoryTier.LOW -> 4 * BYTES_PER_MB
        DeviceMemoryTier.STANDARD -> 6 * BYTES_PER_MB
        DeviceMemoryTier.HIGH -> 8 * BYTES_PER_MB
    }

    fun fullBleedPlayerTargetBufferBytes(tier: DeviceMemoryTier): Int = when (tier) {
        DeviceMemoryTier.LOW -> 6 * BYTES_PER_MB
        DeviceMemoryTier.STANDARD -> 8 * BYTES_PER_MB
        DeviceMemoryTier.HIGH -> 12 * BYTES_PER_MB
    }

    /**
     * Pure state machine for the foreground-watchdog trim signal. Decides whether this evaluate
     * should fire a trim and the new arm state.
     *
     * @param usedRatio current JVM `used / max` heap fraction.
     * @param armed whether the signal was armed entering this evaluate.
     * @param sinceLastTrimMs time elapsed since the last trim.
     * @param high the high-watermark ratio at or above which a trim fires.
     * @param reArm the ratio at or below which a disarmed signal re-arms.
     * @param reTrimCooldownMs min gap between re-fires while the ratio stays high and disarmed.
     */
    fun shouldProactivelyTrim(
        usedRatio: Double,
        armed: Boolean,
        sinceLastTrimMs: Long,
        high: Double = FOREGROUND_HEAP_TRIM_HIGH_WATERMARK,
        reArm: Double = FOREGROUND_HEAP_TRIM_REARM_RATIO,
        reTrimCooldownMs: Long = FOREGROUND_HEAP_TRIM_RETRIM_COOLDOWN_MS,
    ): ForegroundTrimDecision {
        // A trim always disarms the signal. While the ratio stays at 0.8 or above, further trims
        // come only from the cooldown path. For example, sinceLastTrimMs = 15000 fires again,
        // while 14999 holds.
        return if (usedRatio >= high && (armed || sinceLastTrimMs >= reTrimCooldownMs)) {
            // Fires on the first cross (armed) and, while still high with the cooldown elapsed, on a
            // re-fire.
            ForegroundTrimDecision(shouldTrim = true, armed = false)
        } else if (!armed && usedRatio <= reArm) {
            // Disarmed and receded to the re-arm ratio: re-arm for the next crossing.
            ForegroundTrimDecision(shouldTrim = false, armed = true)
        } else {
            // Otherwise hold the arm state unchanged.
            ForegroundTrimDecision(shouldTrim = false, armed = armed)
        }
    }
}
