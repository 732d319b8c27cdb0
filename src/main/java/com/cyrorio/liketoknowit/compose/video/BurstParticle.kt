/*
 * Holds per-particle timing, sway, phase and size values for a burst animation.
 */
package com.cyrorio.liketoknowit.compose.video

internal data class BurstParticle(
    val delayMs: Int,
    val swayDp: Float,
    val phaseRad: Float,
    val sizeDp: Float,
    val durationMs: Int
)
