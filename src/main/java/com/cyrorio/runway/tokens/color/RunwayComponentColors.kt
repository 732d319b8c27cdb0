/*
 * Gathers the button, chip and toast color sets into one value.
 */
package com.cyrorio.runway.tokens.color

data class RunwayComponentColors(
    val buttons: RunwayButtonColors,
    val chips: RunwayChipColors,
    val toasts: RunwayToastColors
)
