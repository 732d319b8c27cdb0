package com.cyrorio.liketoknowit.app.memory

/**
 * Outcome of one foreground watchdog sample in the [MediaMemoryPolicy.shouldProactivelyTrim] state
 * machine.
 *
 * @property shouldTrim Whether this sample should fire the caller's trim hook.
 * @property armed The new arm state the caller should carry into its next sample.
 */
data class ForegroundTrimDecision(val shouldTrim: Boolean, val armed: Boolean)
