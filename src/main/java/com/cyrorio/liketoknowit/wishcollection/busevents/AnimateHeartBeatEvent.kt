package com.cyrorio.liketoknowit.wishcollection.busevents

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Bus event: a product was saved; the favorites tab heart beats once, at [pulseHeartSize], for
 * [pulseHeartPauseDuration] ms (the tab heart's own defaults unless given).
 */
class AnimateHeartBeatEvent(
    val pulseHeartSize: Dp = 26.dp,
    val pulseHeartPauseDuration: Long = 2500L,
)
