/*
 * Groups the interactive color tokens into neutral and selected sets.
 */
package com.cyrorio.runway.tokens.color

public data class RunwayInteractiveColors(
    val neutral: RunwayInteractiveNeutralColors,
    val selected: RunwayInteractiveSelectedColors,
)
