package com.cyrorio.runway.tokens.color

/**
 * Runway Toast color tokens.
 */
data class RunwayToastColors(
    val default: RunwayToastDefaultColors,
    val error: RunwayToastErrorColors,
)
