@file:JvmName("RunwayElevationKt")

package com.cyrorio.runway.tokens.elevation

/**
 * Default Runway elevation set
 */
val RunwayElevationDefaults = RunwayElevation()
