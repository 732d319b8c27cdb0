/*
 * Draws a fixed loading placeholder for a creator shop screen with Jetpack Compose.
 * CreatorShopSkeleton builds one brush and passes it to each private section composable, so every
 * placeholder shape in the tree is painted with that same brush object. The sections are called in
 * a fixed order inside one padded Column, which stacks them top to bottom. No state or data is
 * read: every size is a constant in dp or a weight.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonCircle
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonPillShape

/**
 * Loading skeleton for the Creator Shop surface. Fills the container with a
 * white background and stacks the section placeholders top to bottom.
 */
@Composable
fun CreatorShopSkeleton(modifier: Modifier = Modifier) {
    // Built once here and passed down, rather than created per section.
    val brush = ltkSkeletonBrush("creator_shop_skeleton")
    // Background comes before padding, so the white also fills the 16dp side gutters. Any child
    // using fillMaxWidth spans the width minus 32dp.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(RunwayColors.baseWhite)
            .padding(horizontal = 16.dp)
            .testTag("creator_shop_skeleton"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The call order is the on-screen order. The parent Column adds no spacing, so gaps
        // between sections come only from each section's own padding.
        TopBarSkeleton(brush)
        ProfileHeaderSkeleton(brush)
        ActionRowSkeleton(brush)
        TabRowSkeleton(brush)
        SearchBarSkeleton(brush)
        PostsGridSkeleton(brush)
    }
}

@Composable
private fun TopBarSkeleton(brush: Brush) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 10.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LtkSkeletonCircle(brush, Modifier.size(28.dp))
        Spacer(Modifier.width(16.dp))
        LtkSkeletonBlock(brush, Modifier.width(160.dp).height(24.dp))
        // The weighted spacer takes all leftover width, which pushes the second circle to the far
        // right edge.
        Spacer(Modifier.weight(1f))
        LtkSkeletonCircle(brush, Modifier.size(28.dp))
    }
}

@Composable
private fun ProfileHeaderSkeleton(brush: Brush) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 80dp circle keeps its size. The inner Row gets the remaining width through
        // weight(1f).
        LtkSkeletonCircle(brush, Modifier.size(80.dp))
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Two stat columns, each a taller top block over a thinner bottom block, placed 20dp
            // apart.
            repeat(2) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    LtkSkeletonBlock(brush, Modifier.width(52.dp).height(18.dp))
                    LtkSkeletonBlock(brush, Modifier.width(64.dp).height(12.dp))
                }
            }
        }
    }
    // These two lines sit outside the Row, so they go straight into the caller's Column. They
    // start at its left edge, below the Row's 16dp bottom padding.
    LtkSkeletonBlock(brush, Modifier.width(210.dp).height(14.dp))
    Spacer(Modifier.height(8.dp))
    LtkSkeletonBlock(brush, Modifier.width(150.dp).height(14.dp))
}

@Composable
private fun ActionRowSkeleton(brush: Brush) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 18.dp, bottom = 18.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Equal weights split the width evenly after the 8dp gap. For example, 328dp of content
        // gives two pills of 160dp each.
        repeat(2) {
            LtkSkeletonBlock(
                brush,
                Modifier.weight(1f).height(36.dp),
                shape = ltkSkeletonPillShape,
            )
        }
    }
}

@Composable
private fun TabRowSkeleton(brush: Brush) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // SpaceBetween puts the first pill at the left edge, the last at the right edge and the
        // middle one centered, with equal gaps between them.
        repeat(3) {
            LtkSkeletonBlock(
                brush,
                Modifier.width(88.dp).height(18.dp),
                shape = ltkSkeletonPillShape,
            )
        }
    }
}

@Composable
private fun SearchBarSkeleton(brush: Brush) {
    // It has no padding of its own, so it sits right under the tab row's 12dp bottom padding and
    // directly on top of the grid.
    LtkSkeletonBlock(
        brush,
        Modifier.fillMaxWidth().height(44.dp),
        shape = ltkSkeletonPillShape,
    )
}

@Composable
private fun PostsGridSkeleton(brush: Brush) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Three rows of two tiles. aspectRatio(0.8f) makes height equal to width / 0.8, so a
        // 162dp-wide tile (328dp minus the 4dp gap, halved) is 202.5dp tall.
        repeat(3) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                repeat(2) {
                    LtkSkeletonBlock(
                        brush,
                        Modifier.weight(1f).aspectRatio(0.8f),
                        shape = RoundedCornerShape(4.dp),
                    )
                }
            }
        }
    }
}
