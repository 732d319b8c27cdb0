/*
 * Renders a circular image bubble with a title, and an optional subtitle, below it. The whole
 * column is tappable and tagged for tracking. A grey circle shows until the image loads, and after
 * a successful load a 20% black overlay can darken it.
 */
package com.cyrorio.liketoknowit.compose.bubble.circularbubble

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.cyrorio.liketoknowit.compose.bubble.circularbubble.viewmodels.CircularBubbleVM
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * Round image bubble with its title below (and on the image unless the overlay is hidden). A
 * compact bubble drops the subtitle.
 */
@Composable
fun CircularBubbleComposable(state: CircularBubbleVM, width: Dp, compactCircularBubble: Boolean = false) {
    // Compact bubbles shrink the circle, not the column. For example, width 100dp gives an 80dp
    // circle inside a 100dp-wide column.
    val diameter = if (compactCircularBubble) width * 0.8f else width
    // A blank testTag falls back to "circular_bubble_" plus the index, and a blank description
    // falls back to the title. A null onClick makes the tap do nothing.
    Column(
        modifier = Modifier
            .width(width)
            .UiTracking(testTag = state.testTag.ifBlank { "circular_bubble_${state.index}" }, contentDescription = state.testDescription.ifBlank { state.title })
            .clickable { state.onClick?.invoke() },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The light grey fill is what shows before the image loads or when it fails to load.
        Box(
            modifier = Modifier
                .size(diameter)
                .clip(CircleShape)
                .background(Color.LightGray),
            contentAlignment = Alignment.Center
        ) {
            // Only a successful load sets isImageLoaded, which is what enables the overlay.
            AsyncImage(
                model = state.url,
                contentDescription = state.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(diameter),
                onSuccess = { state.isImageLoaded.value = true }
            )
            // The overlay needs both the flag allowing it and a loaded image, so a failed image
            // never gets darkened.
            if (!state.shouldHideOverlay && state.isImageLoaded.value) {
                Box(
                    modifier = Modifier
                        .size(diameter)
                        .background(Color.Black.copy(alpha = 0.2f))
                )
            }
        }
        // The title keeps to one line with an ellipsis; it is black when the state asks for a dark
        // title, otherwise the theme's onSurface colour.
        Text(
            text = state.title,
            color = if (state.shouldUseDarkTitle) Color.Black else MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.labelLarge,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp)
        )
        // Compact bubbles never show a subtitle, and a blank subtitle is skipped as well.
        if (!compactCircularBubble && state.subtitle.isNotBlank()) {
            Text(
                text = state.subtitle,
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
