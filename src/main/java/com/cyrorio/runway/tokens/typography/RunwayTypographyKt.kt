package com.cyrorio.runway.tokens.typography

/**
 * Default Runway typography set
 */
val runwayTypographyDefaults = RunwayTypography()
