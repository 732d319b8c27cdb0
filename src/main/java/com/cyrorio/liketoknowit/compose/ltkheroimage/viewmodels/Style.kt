/*
 * The sizing modes a hero image view model chooses among.
 */
package com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels

/** How a hero image is sized: a fixed box, a fixed width or height, a square, or its own size. */
enum class Style {
    FIXED,
    FIXED_WIDTH,
    FIXED_HEIGHT,
    SQUARE,
    WRAP,
}
