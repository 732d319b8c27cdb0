@file:JvmName("RunwayGradientsKt")

package com.cyrorio.runway.tokens.gradient

/**
 * Default singleton for [RunwayGradients].
 */
val RunwayGradientsDefaults: RunwayGradients = RunwayGradients()
