/*
 * Lays out the bubbles in a fixed-column lazy grid. Each bubble's width is computed from the
 * available width so that the padding and gaps are 12dp.
 */
package com.cyrorio.liketoknowit.compose.bubbleslazygrid

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.compose.bubble.BubbleComposable
import com.cyrorio.liketoknowit.compose.bubbleslazygrid.viewmodels.BubblesLazyGridVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

/** The bubbles of [state] in a grid of equal cells, 12dp apart. */
@Composable
fun BubblesLazyGridComposable(state: BubblesLazyGridVM) {
    LtkTheme {
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            val spacing = 12.dp
            // The 12dp content padding on both edges and the gaps between columns make columns + 1
            // spacings in all. For example, 360dp with 3 columns gives (360 - 48) / 3 = 104dp per
            // cell.
            val cellWidth = (maxWidth - spacing * (state.columns + 1)) / state.columns
            // The grid is tagged with the state's testTag and described by its title for tests and
            // accessibility.
            LazyVerticalGrid(
                columns = GridCells.Fixed(state.columns),
                modifier = Modifier
                    .fillMaxSize()
                    .testTag(state.testTag)
                    .semantics { contentDescription = state.title },
                contentPadding = PaddingValues(spacing),
                horizontalArrangement = Arrangement.spacedBy(spacing),
                verticalArrangement = Arrangement.spacedBy(spacing),
            ) {
                // Each bubble gets the computed cell width, so every bubble is the same size.
                itemsIndexed(state.bubbles) { _, bubble ->
                    BubbleComposable(bubble, cellWidth)
                }
            }
        }
    }
}
