/*
 * Draws the placeholder layouts shown while three gift guide screens load: content, category and
 * browse-all. Each layout gets a brush from ltkSkeletonBrush under its own label and passes it to
 * LtkSkeletonBlock and LtkSkeletonCircle shapes sized and spaced to stand in for real content. The
 * content and browse-all layouts both end with GiftGuideGridRows. That private helper draws rows
 * of equal tiles and gets its own brush from the label it is given.
 */
package com.cyrorio.liketoknowit.compose.giftguide

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonCircle
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush

/** Shimmer placeholder layout for the gift guide content screen. */
@Composable
internal fun GiftGuideContentInitialSkeleton() {
    // One brush value is reused by every shape drawn directly in this layout, while the grid below
    // gets its own brush.
    val brush = ltkSkeletonBrush("gift_guide_content_initial_skeleton")
    // Padding comes after verticalScroll, so the 16dp inset lies inside the scrolling content and
    // moves with it.
    Column(
        Modifier
            .fillMaxSize()
            .background(RunwayColors.baseWhite)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Top alignment lines the two bars up with the top edge of the 48dp circle instead of
        // centring them against it.
        Row(
            Modifier,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            LtkSkeletonCircle(
                brush,
                Modifier
                    .width(48.dp)
                    .height(48.dp),
            )
            // weight(1f) gives this column the width left after the circle and the 12dp gap, so
            // the fractions below apply to that remainder. For example, a 360dp screen gives 360 −
            // 32 − 48 − 12 = 268dp, and 0.48 of that is about 129dp.
            Column(
                Modifier
                    .weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier
                        .fillMaxWidth(0.48f)
                        .height(14.dp),
                )
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier
                        .fillMaxWidth(0.32f)
                        .height(10.dp),
                )
            }
        }
        LtkSkeletonBlock(
            brush = brush,
            modifier = Modifier
                .fillMaxWidth(0.72f)
                .height(22.dp),
        )
        // The grid's rows go straight into this Column, so they are spaced by its 16dp
        // arrangement.
        GiftGuideGridRows("gift_guide_content_grid")
    }
}

@Composable
internal fun GiftGuideCategoryInitialSkeleton() {
    val brush = ltkSkeletonBrush("gift_guide_category_initial_skeleton")
    Column(
        Modifier
            .fillMaxSize()
            .background(RunwayColors.baseWhite)
            .verticalScroll(rememberScrollState())
            .padding(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(22.dp),
    ) {
        // Padding comes before height, so the bar spans the full width less 25dp on each side.
        LtkSkeletonBlock(
            brush = brush,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 25.dp)
                .height(168.dp),
        )
        // Each of the three sections is a heading bar above a row of three cards.
        repeat(3) {
            Column(
                Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .width(160.dp)
                        .height(18.dp),
                )
                // Only start padding is set, and 3 × 136 + 2 × 12 + 16 = 448dp, so on narrower
                // screens the row extends past the right edge.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    repeat(3) {
                        LtkSkeletonBlock(
                            brush = brush,
                            modifier = Modifier
                                .width(136.dp)
                                .height(184.dp),
                        )
                    }
                }
            }
        }
    }
}

@Composable
internal fun GiftGuideBrowseAllInitialSkeleton() {
    val brush = ltkSkeletonBrush("gift_guide_browse_all_initial_skeleton")
    // This layout has no verticalScroll, and the grid's four rows are separated by this Column's
    // 14dp spacing. The total height is 4 × 210 + 3 × 14 = 882dp.
    Column(
        Modifier
            .fillMaxSize()
            .background(RunwayColors.baseWhite)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        GiftGuideGridRows("gift_guide_browse_all_grid")
    }
}

/**
 * Emits four Rows into the caller's Column, so the gap between rows is set by the caller rather
 * than here.
 */
@Composable
private fun GiftGuideGridRows(
    brushLabel: String,
) {
    val brush = ltkSkeletonBrush(brushLabel)
    repeat(4) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both tiles take weight(1f) and split the row width less the 12dp gap evenly. For
            // example, 328dp gives 158dp per tile.
            repeat(2) {
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier
                        .weight(1f)
                        .height(210.dp),
                )
            }
        }
    }
}
