package com.cyrorio.runway.tokens.gradient

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Immutable bundle of every RunWay gradient [Brush].
 */
data class RunwayGradients(
    /** The AI surface gradient, left to right. */
    val aiSurface: Brush = Brush.horizontalGradient(
        listOf(Color(0xFFDAEBE7), Color(0xFFB5CCFF), Color(0xFF9787FA)),
    ),
    /** The AI border gradient, left to right. */
    val aiBorder: Brush = Brush.horizontalGradient(
        listOf(Color(0xFFBED4CF), Color(0xFF96B4FA), Color(0xFF7E6FD6)),
    ),

    /** Consumer brand wash top to bottom. */
    val brandConsumer: Brush = Brush.verticalGradient(
        listOf(Color(0xFF7DC1E8), Color(0xFF1F7CB2)),
    ),
    /** Creator brand wash top to bottom. */
    val brandCreator: Brush = Brush.verticalGradient(
        listOf(Color(0xFF79CDD2), Color(0xFF007780)),
    ),
    /** Brand brand wash top to bottom. */
    val brandBrand: Brush = Brush.verticalGradient(
        listOf(Color(0xFF9DC8B4), Color(0xFF478066)),
    ),
)
