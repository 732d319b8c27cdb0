package com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit

/**
 * Countdown is paired with a status holding a future Instant in the shown callers.
 */
internal enum class DailyEditDisplayState {
    Loading,
    Available,
    Countdown,
}
