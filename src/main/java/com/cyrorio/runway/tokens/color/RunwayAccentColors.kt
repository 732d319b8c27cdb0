/*
 * Groups four accent hues, each with its own RunwayAccentVariantColors, into one Compose-immutable
 * value.
 */
package com.cyrorio.runway.tokens.color

import androidx.compose.runtime.Immutable

@Immutable
public data class RunwayAccentColors(
    val magenta: RunwayAccentVariantColors,
    val orange: RunwayAccentVariantColors,
    val purple: RunwayAccentVariantColors,
    val blue: RunwayAccentVariantColors,
)
