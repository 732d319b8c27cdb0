package com.cyrorio.runway.tokens.border

/**
 * Default Runway border radius set
 */
val runwayBorderRadiusDefaults = RunwayBorderRadius()
