/*
 * Data for one chip: a key and text, plus an optional icon, description and test tag, and a pinned
 * flag.
 */
package com.galnerel.runway.components

import androidx.compose.ui.graphics.painter.Painter

data class RunwayGlassChipData(
    val key: Any,
    val text: String,
    val leadingIcon: Painter? = null,
    val contentDescription: String? = null,
    val testTag: String? = null,
    val isPinned: Boolean = false,
)
