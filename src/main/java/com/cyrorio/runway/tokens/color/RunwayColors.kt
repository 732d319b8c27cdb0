/*
 * Bundles eleven color groups into one read-only value; as a data class, equality and copy cover
 * every group at once.
 */
package com.cyrorio.runway.tokens.color

data class RunwayColors(
    val primary: RunwayPrimaryColors,
    val secondary: RunwaySecondaryColors,
    val destructive: RunwayDestructiveColors,
    val emphasis: RunwayEmphasisColors,
    val text: RunwayTextColors,
    val icons: RunwayIconColors,
    val borders: RunwayBorderColors,
    val surface: RunwaySurfaceColors,
    val interactive: RunwayInteractiveColors,
    val accents: RunwayAccentColors,
    val system: RunwaySystemColors
)
