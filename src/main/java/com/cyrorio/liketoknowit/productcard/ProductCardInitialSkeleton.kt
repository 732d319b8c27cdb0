/*
 * Draws a loading placeholder for a product card as a vertical stack of shimmer shapes: a thin
 * full-width strip, a small centered pill, a hero row, a wide pill bar and two short lines. Fixed
 * spacers set the gaps between the shapes. The only value the shapes share is one brush.
 */
package com.cyrorio.liketoknowit.productcard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonCircle
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonPillShape

/**
 * Skeleton placeholder for the product card's initial load on a white background.
 * Every [LtkSkeletonBlock] / [LtkSkeletonCircle] shares a single shimmer brush from [ltkSkeletonBrush].
 */
@Composable
fun ProductCardInitialSkeleton(modifier: Modifier = Modifier) {
    val brush = ltkSkeletonBrush("product-card-initial-skeleton")

    // The caller's modifier comes first. Background is applied before the bottom padding, so the
    // white fill also covers the 40dp gap under the last line.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(bottom = 40.dp),
    ) {
        LtkSkeletonBlock(
            brush = brush,
            modifier = Modifier
                .fillMaxWidth()
                .height(4.dp),
        )
        Spacer(Modifier.height(8.dp))
        // Centering works through the Column scope's align. Without it the 44dp pill would sit at
        // the start edge.
        LtkSkeletonBlock(
            brush = brush,
            modifier = Modifier
                .width(44.dp)
                .height(4.dp)
                .align(Alignment.CenterHorizontally),
            shape = ltkSkeletonPillShape,
        )
        Spacer(Modifier.height(10.dp))
        // Hero row: thumbnail beside the title/price lines and two action circles.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp),
        ) {
            // The Row's children align to the top by default. The text column stacks to
            // 14+10+16+8+16+14+18+22+40 = 158dp, so the Row is 158dp tall and this 144dp square
            // hugs its top.
            LtkSkeletonBlock(
                brush = brush,
                modifier = Modifier.size(144.dp),
            )
            Spacer(Modifier.width(14.dp))
            // Weight gives this column whatever width is left after the thumbnail and spacer are
            // measured. For example, on a 360dp screen that is 360−20−144−14 = 182dp. Fractions
            // inside it are taken of that width, so 0.72 gives about 131dp.
            Column(modifier = Modifier.weight(1f)) {
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier
                        .fillMaxWidth(0.72f)
                        .height(14.dp),
                )
                Spacer(Modifier.height(10.dp))
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(16.dp),
                )
                Spacer(Modifier.height(8.dp))
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier
                        .fillMaxWidth(0.58f)
                        .height(16.dp),
                )
                Spacer(Modifier.height(14.dp))
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier
                        .width(72.dp)
                        .height(18.dp),
                )
                Spacer(Modifier.height(22.dp))
                Row {
                    LtkSkeletonCircle(
                        brush = brush,
                        modifier = Modifier.size(40.dp),
                    )
                    Spacer(Modifier.width(14.dp))
                    LtkSkeletonCircle(
                        brush = brush,
                        modifier = Modifier.size(40.dp),
                    )
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        // Padding comes before fillMaxWidth, so the bar fills the width left after the padding. It
        // ends up 16dp narrower than the card, with 8dp of white on each side.
        LtkSkeletonBlock(
            brush = brush,
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .fillMaxWidth()
                .height(46.dp),
            shape = ltkSkeletonPillShape,
        )
        Spacer(Modifier.height(12.dp))
        // The fraction applies after the 12dp padding on each side. For example, on a 360dp card
        // this line is 0.68 × 336 ≈ 228dp wide, and the next line at 0.42 is about 141dp.
        LtkSkeletonBlock(
            brush = brush,
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .fillMaxWidth(0.68f)
                .height(12.dp),
        )
        Spacer(Modifier.height(8.dp))
        LtkSkeletonBlock(
            brush = brush,
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .fillMaxWidth(0.42f)
                .height(12.dp),
        )
    }
}
