package com.cyrorio.runway.tokens.opacity

/**
 * Default Runway opacity set
 */
val runwayOpacityDefaults = RunwayOpacity()
