/*
 * Declares two skip reasons as plain enum constants, with no fields or behavior.
 */
package com.cyrorio.liketoknowit.video.ui

enum class SkipReason {
    NoDimsUsable,
    StaleVideoSize,
}
