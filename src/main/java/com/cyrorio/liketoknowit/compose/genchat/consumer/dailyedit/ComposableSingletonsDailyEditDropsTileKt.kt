/*
 * Renders DailyEditDropsTileContent with fixed sample inputs in the Available and Countdown
 * states, with click handlers that do nothing.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit

import androidx.compose.runtime.Composable
import java.time.Instant

internal val availableDropsTile: @Composable () -> Unit = {
        DailyEditDropsTileContent(
            displayState = DailyEditDisplayState.Available,
            status = null,
            onClick = { _ -> },
        )
    }

internal val countdownDropsTile: @Composable () -> Unit = {
        DailyEditDropsTileContent(
            displayState = DailyEditDisplayState.Countdown,
            status = DailyEditStatus(
                "thread-123",
                Instant.now().plusSeconds(3 * 60 * 60 + 30),
            ),
            onClick = { _ -> },
        )
    }
