/*
 * Pairs the chip color sets for the enabled and selected states.
 */
package com.cyrorio.runway.tokens.color

data class RunwayChipColors(
    val enabled: RunwayChipStateColors,
    val selected: RunwayChipStateColors,
)
