package com.cyrorio.liketoknowit.appeventtracking.impressions.interfaces

/**
 * Keys the shared impression map, so it needs stable equality for as long as the item is tracked.
 */
interface IImpressionState {
    val uniqueId: String
    fun onImpressionEvent()
    
    /**
     * Called when the item first becomes visible (percentShowing goes above 0%).
     * This is fired immediately when visibility begins, before the 50% threshold is met.
     */
    fun onVisibilityStart() {}
}
