package com.cyrorio.liketoknowit.video.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay

// Video progress bar: draws one linear segment per media item, filled from the
// player's position and current item, and keeps its values up to date while the player runs.
@Composable
fun VideoProgressIndicator(
    player: ExoPlayer,
    modifier: Modifier = Modifier,
    updateInterval: Long = 200L
) {
    val currentPosition = remember { mutableLongStateOf(0L) }
    // Starts at 1, not 0, so the first frame never divides by zero.
    val currentDuration = remember { mutableLongStateOf(1L) }
    val currentIndex = remember { mutableIntStateOf(0) }

    // Single polling loop for all progress data
    LaunchedEffect(player) {
        // Runs until the effect is cancelled, when this leaves composition or the player changes.
        // It keeps polling while playback is paused.
        while (true) {
            currentPosition.longValue = player.currentPosition
            val duration = player.duration
            // An unknown duration comes back as a non-positive value, such as C.TIME_UNSET, so it
            // is stored as 1 to keep the division below finite.
            currentDuration.longValue = if (duration > 0) duration else 1L
            currentIndex.intValue = player.currentMediaItemIndex
            delay(updateInterval)
        }
    }

    // Calculate progress for each segment
    val progresses = (0 until player.mediaItemCount).map { index ->
        when {
            index < currentIndex.intValue -> 1f // Completed segments
            index == currentIndex.intValue -> {
                // Current segment progress
                val duration = currentDuration.longValue.coerceAtLeast(1L)
                // For example, 3000 ms into a 12000 ms item gives 0.25. A position past the
                // duration is clamped to 1.
                val position = currentPosition.longValue
                (position.toFloat() / duration.toFloat()).coerceIn(0f, 1f)
            }
            else -> 0f // Not yet reached segments
        }
    }

    // Segmented progress bar
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // With no media items the row is left empty.
        progresses.forEach { segmentProgress ->
            LinearProgressIndicator(
                progress = { segmentProgress },
                modifier = Modifier
                    .weight(1f)
                    .height(4.dp),
                color = Color.White,
                trackColor = Color.Gray.copy(alpha = 0.3f),
                strokeCap = StrokeCap.Round,
                gapSize = 0.dp,
                drawStopIndicator = { }
            )
        }
    }
}
