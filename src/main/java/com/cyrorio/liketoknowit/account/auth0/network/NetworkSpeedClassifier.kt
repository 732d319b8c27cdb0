/*
 * Sorts bandwidth readings into NetworkSpeed tiers and merges them into one effective tier.
 * Capability readings and measured throughput are each classified against thresholds passed in by
 * the caller. computeEffective then applies the overrides before taking the slower of the OS and
 * measured tiers through slower.
 */
package com.cyrorio.liketoknowit.account.auth0.network

import com.cyrorio.liketoknowit.account.auth0.network.CoilNetworkOptimizer.NetworkSpeed

// Pure classification functions — no Context, no IO.
object NetworkSpeedClassifier {

    fun classifyCapabilities(
        downlinkKbps: Int,
        isUnmetered: Boolean,
        slowThreshold: Int,
        moderateThreshold: Int,
        fastThreshold: Int,
    ): NetworkSpeed = when {
        downlinkKbps < slowThreshold -> NetworkSpeed.SLOW
        downlinkKbps < moderateThreshold -> NetworkSpeed.MODERATE
        // Unmetered links at or above moderateThreshold skip the fastThreshold check; with example
        // thresholds 500/2000/5000, 3000 kbps is FAST when unmetered and MODERATE when metered.
        isUnmetered -> NetworkSpeed.FAST
        downlinkKbps < fastThreshold -> NetworkSpeed.MODERATE
        else -> NetworkSpeed.FAST
    }

    fun classifyMeasuredKbps(
        kbps: Double,
        slowThreshold: Int,
        moderateThreshold: Int,
    ): NetworkSpeed = when {
        kbps < slowThreshold -> NetworkSpeed.SLOW
        kbps < moderateThreshold -> NetworkSpeed.MODERATE
        else -> NetworkSpeed.FAST
    }

    /**
     * Input for [computeEffective].
     *
     * Precedence (highest first):
     * 1. [testOverride] — returned as-is when set
     * 2. [forceLowDataMode] — always SLOW
     * 3. [userOptIn] — always SLOW
     * 4. Default — slower of (osRawSpeed, measuredSpeed)
     */
    data class EffectiveInput(
        val testOverride: NetworkSpeed?,
        val forceLowDataMode: Boolean,
        val userOptIn: Boolean,
        val osRawSpeed: NetworkSpeed,
        val measuredSpeed: NetworkSpeed?,
    )

    fun computeEffective(input: EffectiveInput): NetworkSpeed {
        /**
         * A test override wins even over forceLowDataMode and userOptIn.
         */
        input.testOverride?.let { return it }
        if (input.forceLowDataMode || input.userOptIn) return NetworkSpeed.SLOW
        return slower(input.osRawSpeed, input.measuredSpeed)
    }

    fun slower(a: NetworkSpeed, b: NetworkSpeed?): NetworkSpeed {
        // A null measured tier leaves the OS tier unchanged.
        if (b == null) return a
        // The lower ordinal wins, and on a tie a is returned.
        return if (a.ordinal <= b.ordinal) a else b
    }
}
