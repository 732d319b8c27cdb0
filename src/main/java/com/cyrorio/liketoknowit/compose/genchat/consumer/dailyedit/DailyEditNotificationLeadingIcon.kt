/*
 * Draws the circular leading icon of a Daily Edit notification. It picks a display state from the
 * loading flag, the status and a reference clock, then passes that state to DailyEditEntryBubble
 * using the notification-leading presentation. While opening, it lays a dimmed circle with a
 * spinner over the bubble.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.Surface
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

import java.time.Instant

/**
 * Leading avatar used by Daily Edit notifications.
 * While [isOpening], the icon stays visible (dimmed) with a progress spinner overlay.
 */
@Composable
fun DailyEditNotificationLeadingIcon(
    isLoading: Boolean,
    status: DailyEditStatus?,
    modifier: Modifier = Modifier,
    size: Dp = 56.dp,
    isOpening: Boolean = false,
    referenceNowMillis: Long = rememberDailyEditCountdownNowMillis(),
) {
    // The state is recomputed only when one of these three keys changes. Loading wins over any
    // status, so the resolver is only reached with isLoading false.
    val state = remember(isLoading, status, referenceNowMillis) {
        when {
            isLoading -> DailyEditDisplayState.Loading
            else -> resolveDailyEditDisplayState(
                isLoading = false,
                status = status,
                at = Instant.ofEpochMilli(referenceNowMillis),
            )
        }
    }

    // The Box fixes the size, so the overlay's fillMaxSize matches the bubble exactly.
    Box(
        modifier = modifier.size(size),
        contentAlignment = Alignment.Center,
    ) {
        DailyEditEntryBubble(
            displayState = state,
            status = status,
            presentation = DailyEditBubblePresentation.NotificationLeading,
            bubbleSize = size,
            nowMillis = referenceNowMillis,
        )
        // The overlay is drawn after the bubble so it sits on top, and the bubble stays visible
        // underneath. Clipping before the background keeps the 0.72-alpha tint circular.
        if (isOpening) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
                    .background(Surface.default.copy(alpha = 0.72f)),
                contentAlignment = Alignment.Center,
            ) {
                // The spinner is scaled to the icon size, so at the default 56dp it is 56 × 0.35 =
                // 19.6dp.
                CircularProgressIndicator(
                    modifier = Modifier.size(size * 0.35f),
                    strokeWidth = 2.dp,
                )
            }
        }
    }
}

/**
 * nextAvailableAt is the epoch, which lies before the default reference time.
 */
@Preview(name = "Available", showBackground = true)
@Composable
private fun DailyEditNotificationLeadingIconAvailablePreview() {
    LtkTheme {
        DailyEditNotificationLeadingIcon(
            isLoading = false,
            status = DailyEditStatus(threadId = "", nextAvailableAt = Instant.EPOCH),
        )
    }
}

/**
 * referenceNowMillis is 0, which puts nextAvailableAt after the reference time.
 */
@Preview(name = "Countdown", showBackground = true)
@Composable
private fun DailyEditNotificationLeadingIconCountdownPreview() {
    LtkTheme {
        DailyEditNotificationLeadingIcon(
            isLoading = false,
            status = DailyEditStatus(
                threadId = "601",
                nextAvailableAt = Instant.parse("2026-06-02T00:00:00Z"),
            ),
            referenceNowMillis = 0L,
        )
    }
}
