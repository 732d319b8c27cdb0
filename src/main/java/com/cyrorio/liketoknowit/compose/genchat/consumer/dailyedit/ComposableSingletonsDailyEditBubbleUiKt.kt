/*
 * Renders DailyEditEntryBubble with fixed sample inputs, one lambda each for the Available,
 * Loading and Countdown display states. All three use the CarouselTile presentation, and only the
 * countdown sample supplies a status.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit

import androidx.compose.runtime.Composable
import java.time.Instant

internal val availableEntryBubble: @Composable () -> Unit = {
        DailyEditEntryBubble(
            displayState = DailyEditDisplayState.Available,
            status = null,
            presentation = DailyEditBubblePresentation.CarouselTile,
        )
    }

internal val loadingEntryBubble: @Composable () -> Unit = {
        DailyEditEntryBubble(
            displayState = DailyEditDisplayState.Loading,
            status = null,
            presentation = DailyEditBubblePresentation.CarouselTile,
        )
    }

/**
 * The end instant is taken when the lambda runs: 3*60*60+30 = 10830 seconds after now, so the
 * countdown begins near 3h 0m 30s.
 */
internal val countdownEntryBubble: @Composable () -> Unit = {
        DailyEditEntryBubble(
            displayState = DailyEditDisplayState.Countdown,
            status = DailyEditStatus(
                "thread-123",
                Instant.now().plusSeconds(3 * 60 * 60 + 30),
            ),
            presentation = DailyEditBubblePresentation.CarouselTile,
        )
    }
