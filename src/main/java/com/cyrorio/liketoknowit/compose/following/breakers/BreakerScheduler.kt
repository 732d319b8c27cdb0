package com.cyrorio.liketoknowit.compose.following.breakers

import com.cyrorio.liketoknowit.compose.brands.brandbreaker.viemodels.BreakerType

class BreakerScheduler(
    private val availableTypes: List<BreakerType> = emptyList(),
    private val interval: Int = 3,
) {
    /** Returns the breaker type to inject at [postIndex], or null for a post slot. */
    fun breakerAt(postIndex: Int): BreakerType? {
        if (availableTypes.isEmpty() || interval <= 0) return null
        if (postIndex == 0) return null
        // Breakers fall only on multiples of interval after index 0; with interval 3, indices 3, 6
        // and 9 map to breakers 0, 1 and 2, and past the list's end yields null.
        if (postIndex % interval != 0) return null
        val breakerIdx = (postIndex / interval) - 1
        return availableTypes.getOrNull(breakerIdx)
    }
}
