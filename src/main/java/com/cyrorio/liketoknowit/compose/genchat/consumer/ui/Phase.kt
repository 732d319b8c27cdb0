/*
 * Declares four internal enum values, IDLE first, ordinals following declaration order.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

internal enum class Phase {
    IDLE,
    THINKING,
    GATHERING,
    ALMOST_DONE,
}
