/*
 * Builds three fixed-size loading placeholders out of LtkSkeletonBlock shapes: the creators
 * carousel slot, the area below the Gen Chat banner (which nests the creators slot and adds a
 * product row), and a For You tab's post grid. Each public skeleton makes its own brush with
 * ltkSkeletonBrush under a distinct key and paints all its blocks with it. Each one also carries a
 * test tag for UI tests. Rows have fixed heights and clip to their bounds, so blocks wider than
 * the screen are cut off instead of stretching the layout.
 */
package com.cyrorio.liketoknowit.compose.discoverv2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush

/*
 * Placeholders of the V2 Discover screen, drawn in the shapes of the sections they stand in for
 * (V2DiscoverCreatorsYouMightLikeSection, V2DiscoverProductsYouMightLikeSection and the posts
 * grid of a For You tab) so nothing shifts when the content arrives.
 */

private val creatorsCardWidth = 300.dp
/**
 * These row heights include the 12 dp top padding applied after them, so creator cards are 220 dp
 * tall and product cards 274 dp.
 */
private val creatorsRowHeight = 232.dp
private val productsRowHeight = 286.dp

/** Title and subtitle bars of a section header. */
@Composable
private fun SectionHeaderSkeleton(brush: Brush, modifier: Modifier = Modifier) {
    // Bars of 160×20 dp and 220×14 dp with a 4 dp gap make a 38 dp header; callers add any
    // horizontal padding through modifier.
    Column(modifier = modifier) {
        LtkSkeletonBlock(brush = brush, modifier = Modifier.width(160.dp).height(20.dp))
        LtkSkeletonBlock(
            brush = brush,
            modifier = Modifier
                .padding(top = 4.dp)
                .width(220.dp)
                .height(14.dp),
        )
    }
}

/** Keeps the place of the creators carousel while its creators are not loaded. */
@Composable
fun V2DiscoverCreatorsCarouselSlotSkeleton() {
    val brush = ltkSkeletonBrush("v2_discover_creators_skeleton")
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(RunwayColors.baseWhite)
            .padding(vertical = 8.dp)
            .testTag("V2DiscoverCreatorsCarouselSlotSkeleton"),
    ) {
        // The creators header gets its own 16 dp inset to match the row's start padding, since
        // this column has no horizontal padding.
        SectionHeaderSkeleton(brush, Modifier.padding(horizontal = 16.dp))
        // Two cards of the carousel's width; the second one is cut by the screen edge as the
        // carousel's next card would be.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(creatorsRowHeight)
                .padding(start = 16.dp, top = 12.dp)
                .clipToBounds(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // On a 400 dp wide screen the row has 384 dp after its start padding: the first card
            // takes 300 dp, the gap 12 dp, and 72 dp of the second card show.
            repeat(2) {
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier.width(creatorsCardWidth).fillMaxHeight(),
                    shape = RoundedCornerShape(16.dp),
                )
            }
        }
    }
}

/** What the screen shows below the Gen Chat banner until the first reveal: creators, then products. */
@Composable
fun V2DiscoverBelowAiInitialSkeleton() {
    val brush = ltkSkeletonBrush("v2_discover_below_ai_skeleton")
    Column(modifier = Modifier.fillMaxWidth().testTag("V2DiscoverBelowAiInitialSkeleton")) {
        // The nested creators slot paints with its own brush, not with this one.
        V2DiscoverCreatorsCarouselSlotSkeleton()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(RunwayColors.baseWhite)
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            // No inset is passed here because the surrounding column already pads 16 dp on both
            // sides.
            SectionHeaderSkeleton(brush)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(productsRowHeight)
                    .padding(top = 12.dp)
                    .clipToBounds(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Three cards of discoverV2ProductCardWidth; whatever does not fit in the row is
                // clipped.
                repeat(3) {
                    LtkSkeletonBlock(
                        brush = brush,
                        modifier = Modifier.width(discoverV2ProductCardWidth).fillMaxHeight(),
                    )
                }
            }
        }
    }
}

/** The posts of a For You tab while the tab's first page loads: rows of two post tiles. */
@Composable
fun V2DiscoverInternalTabContentSkeleton() {
    val brush = ltkSkeletonBrush("v2_discover_tab_content_skeleton")
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(RunwayColors.baseWhite)
            .padding(vertical = 8.dp)
            .testTag("V2DiscoverInternalTabContentSkeleton"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        repeat(2) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                repeat(2) {
                    // weight(1f) splits each row evenly after the 8 dp gap, so a 360 dp width
                    // gives two 176 dp tiles; with 8 dp around and between the rows, the grid is
                    // 464 dp tall.
                    LtkSkeletonBlock(
                        brush = brush,
                        modifier = Modifier
                            .weight(1f)
                            .height(220.dp),
                    )
                }
            }
        }
    }
}
