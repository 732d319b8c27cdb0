/*
 * Lays out grey skeleton blocks in a padded white column that mimics the collections page while it
 * loads. Every block gets the same brush. The layout is fixed: an optional description bar, then
 * always three rows of two tiles, whatever the screen height.
 */
package com.cyrorio.liketoknowit.compose.collections

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush

/**
 * Placeholder of a collections screen while its first page loads: a title bar, a description bar
 * when [hasDescription], then rows of two post tiles.
 */
@Composable
fun CollectionsInitialSkeleton(hasDescription: Boolean = false) {
    // One brush is made here and passed to every block, so all blocks draw with the same brush.
    val brush: Brush = ltkSkeletonBrush("collections_initial_skeleton")
    // The 12 dp spacing applies between the title, the description and each tile row.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RunwayColors.baseWhite)
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // This is the title bar: at least 40 dp tall and inset 4 dp beyond the column padding.
        LtkSkeletonBlock(
            brush = brush,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp)
                .defaultMinSize(minHeight = 40.dp)
        )
        // A second, thinner 24 dp bar appears only when hasDescription is true, pushing the tiles
        // down.
        if (hasDescription) {
            LtkSkeletonBlock(
                brush = brush,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp)
                    .defaultMinSize(minHeight = 24.dp)
            )
        }
        // Exactly three rows are drawn; there is no scrolling and the count does not depend on
        // content.
        repeat(3) {
            // Tiles in a row are aligned to the top and spaced 12 dp apart.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                repeat(2) {
                    // weight(1f) splits the row equally between the two tiles. On a 360 dp screen,
                    // 360 − 24 of padding − 12 of gap = 324, so each tile is 162 dp wide and at
                    // least 220 dp tall.
                    LtkSkeletonBlock(
                        brush = brush,
                        modifier = Modifier
                            .weight(1f)
                            .defaultMinSize(minHeight = 220.dp)
                    )
                }
            }
        }
    }
}
