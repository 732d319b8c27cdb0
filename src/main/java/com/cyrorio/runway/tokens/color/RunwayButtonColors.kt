/*
 * Bundles the four button variant color sets and one text-button color set into a single value.
 */
package com.cyrorio.runway.tokens.color

data class RunwayButtonColors(
    val primary: RunwayButtonVariantColors,
    val secondary: RunwayButtonVariantColors,
    val tertiary: RunwayButtonVariantColors,
    val destructive: RunwayButtonVariantColors,
    val text: RunwayButtonTextColors,
)
