/*
 * Draws the round Daily Edit entry bubble. DailyEditEntryBubble passes the given display state and
 * status through effectiveDailyEditDisplayState at one instant, chooses colours from the result
 * and ring width from the presentation, then draws one of three contents sized as fractions of
 * bubbleSize. The default nowMillis is read once per composition. A caller that passes a ticking
 * value, such as the one rememberDailyEditCountdownNowMillis returns, gets the bubble redrawn as
 * time passes.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import java.time.Instant

/** Status used by previews of an edit that can be opened now (blank thread id). */
internal val sampleAvailableStatus = DailyEditStatus(threadId = "", nextAvailableAt = Instant.EPOCH)

/**
 * Round Daily Edit bubble: a spinner while loading, the hours left during a countdown, and the
 * sparkle mark when the edit can be opened. The state is re-resolved at [nowMillis] so a countdown
 * that has run out shows as available.
 */
@Composable
internal fun DailyEditEntryBubble(
    displayState: DailyEditDisplayState,
    status: DailyEditStatus?,
    presentation: DailyEditBubblePresentation = DailyEditBubblePresentation.CarouselTile,
    modifier: Modifier = Modifier,
    bubbleSize: Dp = 70.dp,
    nowMillis: Long = System.currentTimeMillis(),
) {
    // One instant is used both to resolve the state and to count the hours, so the two always
    // agree.
    val now = Instant.ofEpochMilli(nowMillis)
    val state = effectiveDailyEditDisplayState(displayState, status, now)
    // The tile in the carousel carries a ring like the creator avatars beside it; the
    // notification icon is a plain disc.
    val ringWidth = if (presentation == DailyEditBubblePresentation.CarouselTile) 2.dp else 0.dp
    // Available gets black with a white foreground. Loading and Countdown get grey-blue with a
    // black foreground.
    val background = if (state == DailyEditDisplayState.Available) RunwayColors.baseBlack else RunwayColors.baseGreyBlue100
    val foreground = if (state == DailyEditDisplayState.Available) RunwayColors.baseWhite else RunwayColors.baseBlack
    Box(
        modifier = modifier
            .size(bubbleSize)
            .clip(CircleShape)
            .background(background)
            .border(ringWidth, RunwayColors.baseGreyBlue50, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        when (state) {
            // The spinner is 40% of the bubble, so 28dp at the default 70dp.
            DailyEditDisplayState.Loading -> CircularProgressIndicator(
                modifier = Modifier.size(bubbleSize * 0.4f),
                strokeWidth = 2.dp,
            )
            DailyEditDisplayState.Countdown -> {
                // When hoursRemaining gives null, the countdown bubble shows only its background.
                val hours = status?.hoursRemaining(now)
                if (hours != null) {
                    // The font size is 22% of the bubble's dp value, taken as sp: at 70dp that is
                    // 15.4sp.
                    Text(
                        text = stringResource(R.string.daily_edit_countdown_hours, hours),
                        color = foreground,
                        fontWeight = FontWeight.Bold,
                        fontSize = (bubbleSize.value * 0.22f).sp,
                    )
                }
            }
            // The icon is 45% of the bubble, so 31.5dp at the default size.
            DailyEditDisplayState.Available -> Icon(
                imageVector = Icons.Filled.AutoAwesome,
                contentDescription = stringResource(R.string.daily_edit_tile_open_cd),
                tint = foreground,
                modifier = Modifier.size(bubbleSize * 0.45f),
            )
        }
    }
}
