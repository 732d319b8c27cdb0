package com.cyrorio.runway.tokens.spacing

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Spacing tokens for the Runway design system; sizeN is N dp.
 */
data class RunwaySpacing(
    val size0: Dp = 0.dp,
    val size2: Dp = 2.dp,
    val size4: Dp = 4.dp,
    val size8: Dp = 8.dp,
    val size12: Dp = 12.dp,
    val size16: Dp = 16.dp,
    val size20: Dp = 20.dp,
    val size24: Dp = 24.dp,
    val size32: Dp = 32.dp,
    val size40: Dp = 40.dp,
    val size48: Dp = 48.dp,
    val size64: Dp = 64.dp,
)

/**
 * Default Runway spacing set
 */
val runwaySpacingDefaults = RunwaySpacing()
