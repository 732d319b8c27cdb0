/*
 * Shows tool-call status lines in a tinted rounded card, drawing earlier lines dimmer than the
 * latest and putting a spinner beside the latest while thinking. A LaunchedEffect starts an 800 ms
 * timer, and if thinking continues with lines present, an indeterminate bar appears under the
 * lines. Nothing is drawn for an empty list.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

@Composable
fun GenChatToolCallsView(
    isThinking: Boolean,
    toolLines: List<String>,
    modifier: Modifier = Modifier
) {
    // Show skeleton if tool calls take longer than 800ms
    var showSkeleton by remember { mutableStateOf(false) }

    // Keying on isNotEmpty rather than the list means appending to a nonempty list keeps the timer
    // running, while a change to either key cancels the pending delay and hides the bar again.
    LaunchedEffect(isThinking, toolLines.isNotEmpty()) {
        showSkeleton = false
        if (isThinking && toolLines.isNotEmpty()) {
            delay(800)
            showSkeleton = true
        }
    }

    // The early return sits after the state and effect so they are still registered while the list
    // is empty.
    if (toolLines.isEmpty()) return

    Surface(
        modifier = modifier.fillMaxWidth().padding(top = 8.dp),
        shape = RoundedCornerShape(8.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            // Each index gets its own animated alpha, so when a fourth line arrives, index 2 fades
            // from 1.0 to 0.8 and index 3 shows at 1.0.
            toolLines.forEachIndexed { index, line ->
                val alpha by animateFloatAsState(
                    targetValue = if (index == toolLines.lastIndex) 1.0f else 0.8f,
                    label = "toolLineAlpha"
                )
                
                // The first row gets no top padding and later rows a 6 dp gap.
                Row(
                    modifier = Modifier
                        .padding(top = if (index == 0) 0.dp else 6.dp)
                        .alpha(alpha),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (isThinking && index == toolLines.lastIndex) {
                        CircularProgressIndicator(
                            modifier = Modifier.padding(end = 8.dp).size(16.dp),
                            strokeWidth = 2.dp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    
                    Text(
                        text = line,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.sp
                    )
                }
            }

            // isThinking is checked again because showSkeleton can stay true for a frame after
            // thinking stops, before the relaunched effect resets it.
            if (showSkeleton && isThinking && toolLines.isNotEmpty()) {
                LinearProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                )
            }
        }
    }
}
