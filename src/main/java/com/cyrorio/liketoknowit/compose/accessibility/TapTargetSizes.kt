/*
 * Holds the minimum tap target size both as a plain integer and as a Compose Dp.
 */
package com.cyrorio.liketoknowit.compose.accessibility

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Minimum interactive tap target (48dp). */
object TapTargetSizes {
    const val MIN_TAP_TARGET_DP = 48

    val minInteractiveSize: Dp
        get() = MIN_TAP_TARGET_DP.dp
}
