package com.cyrorio.runway.tokens.color

/**
 * System state color tokens; [error] pairs its fills with the colors drawn on them.
 */
public data class RunwaySystemColors(
    val error: RunwayAccentVariantColors,
)
