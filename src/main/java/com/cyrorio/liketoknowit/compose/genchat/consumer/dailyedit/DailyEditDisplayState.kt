/*
 * Maps a loading flag and an optional status at an instant to one of three display states.
 * effectiveDailyEditDisplayState keeps Loading but otherwise recomputes.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit

import java.time.Instant

enum class DailyEditDisplayState {
    Loading,
    Available,
    Countdown,
}

fun resolveDailyEditDisplayState(
    isLoading: Boolean,
    status: DailyEditStatus?,
    at: Instant = Instant.now(),
): DailyEditDisplayState = when {
    isLoading -> DailyEditDisplayState.Loading
    // Loading wins; a null status, or one not showing a countdown at `at`, gives Available.
    status?.showsCountdown(at) == true -> DailyEditDisplayState.Countdown
    else -> DailyEditDisplayState.Available
}

fun effectiveDailyEditDisplayState(
    displayState: DailyEditDisplayState,
    status: DailyEditStatus?,
    at: Instant,
): DailyEditDisplayState = if (displayState == DailyEditDisplayState.Loading) {
    displayState
} else {
    resolveDailyEditDisplayState(
        isLoading = false,
        status = status,
        at = at,
    )
}
