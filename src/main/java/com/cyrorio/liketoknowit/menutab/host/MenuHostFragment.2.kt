package com.cyrorio.liketoknowit.menutab.host

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonCircle
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush

/**
 * Placeholder for the menu before its content loads: an avatar-and-title header row, then eight
 * full-width row blocks.
 */
@Composable
internal fun MenuInitialSkeleton() {
    // One brush shared by every block so they all shimmer in step; the string keys this skeleton's
    // brush.
    val brush = ltkSkeletonBrush("menu_initial_skeleton")
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(RunwayColors.baseWhite)
                .padding(horizontal = 20.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            LtkSkeletonCircle(brush = brush, modifier = Modifier.size(48.dp))
            // Weight 1f gives the text column all width left after the 48dp circle and the 12dp
            // gap.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Fractions are of the weighted column, not the screen: title bar at 48%, subtitle
                // at 32%, so the second line reads shorter.
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier.fillMaxWidth(0.48f).height(18.dp)
                )
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier.fillMaxWidth(0.32f).height(12.dp)
                )
            }
        }
        // Eight rows of 48dp plus 20dp gaps fill about 544dp below the header.
        repeat(8) {
            LtkSkeletonBlock(
                brush = brush,
                modifier = Modifier.fillMaxWidth().height(48.dp)
            )
        }
    }
}
