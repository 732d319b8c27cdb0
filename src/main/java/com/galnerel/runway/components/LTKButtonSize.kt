package com.galnerel.runway.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Size variants for the LTKButton component.
 *
 * Design tokens:
 * - XSmall: 28dp min height, 6dp radius, 14dp icon
 * - Small: 36dp min height, 8dp radius, 16dp icon
 * - Medium: 44dp min height, 8dp radius, 18dp icon
 * - Large: 52dp min height, 10dp radius, 20dp icon
 */
enum class LTKButtonSize(
    val minHeight: Dp,
    val cornerRadius: Dp,
    val iconSize: Dp,
) {
    /**
     * Compact button for dense UIs.
     * Height: 28dp, Icon: 14dp, Corner: 6dp
     */
    XSmall(minHeight = 28.dp, cornerRadius = 6.dp, iconSize = 14.dp),

    /**
     * Default compact button.
     * Height: 36dp, Icon: 16dp, Corner: 8dp
     */
    Small(minHeight = 36.dp, cornerRadius = 8.dp, iconSize = 16.dp),

    /**
     * Default button size. Recommended for most use cases.
     * Height: 44dp, Icon: 18dp, Corner: 8dp
     */
    Medium(minHeight = 44.dp, cornerRadius = 8.dp, iconSize = 18.dp),

    /**
     * Large button for emphasis.
     * Height: 52dp, Icon: 20dp, Corner: 10dp
     */
    Large(minHeight = 52.dp, cornerRadius = 10.dp, iconSize = 20.dp),
}
