package com.cyrorio.runway.tokens.elevation

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Runway elevation tokens, one shadow per level.
 */
data class RunwayElevation(
    val xs: RunwayShadow = RunwayShadow(
        x = 0.dp,
        y = 1.dp,
        blur = 2.dp,
        spread = 0.dp,
        color = Color(0x1F030712)
    ),
    val sm: RunwayShadow = RunwayShadow(
        x = 0.dp,
        y = 2.dp,
        blur = 4.dp,
        spread = 0.dp,
        color = Color(0x1A030712)
    ),
    val med: RunwayShadow = RunwayShadow(
        x = 0.dp,
        y = 4.dp,
        blur = 8.dp,
        spread = 0.dp,
        color = Color(0x29030712)
    ),
    val lrg: RunwayShadow = RunwayShadow(
        x = 0.dp,
        y = 8.dp,
        blur = 16.dp,
        spread = 0.dp,
        color = Color(0x2E030712)
    ),
    val xl: RunwayShadow = RunwayShadow(
        x = 0.dp,
        y = 12.dp,
        blur = 40.dp,
        spread = 0.dp,
        color = Color(0x33030712)
    ),
    val xxl: RunwayShadow = RunwayShadow(
        x = 0.dp,
        y = 16.dp,
        blur = 64.dp,
        spread = 0.dp,
        color = Color(0x33030712)
    ),
    val xxxl: RunwayShadow = RunwayShadow(
        x = 0.dp,
        y = 24.dp,
        blur = 80.dp,
        spread = 0.dp,
        color = Color(0x1F030712)
    )
)
