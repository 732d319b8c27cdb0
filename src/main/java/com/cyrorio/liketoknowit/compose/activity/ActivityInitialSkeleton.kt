/*
 * Draws a fixed layout of placeholder shapes, all painted with one shared brush so the rows
 * shimmer together. Nothing here depends on data: isCreator only changes the brush key and whether
 * the thumbnail appears.
 */
package com.cyrorio.liketoknowit.compose.activity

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
 * Shimmer placeholder of the activity list shown until the first cards are revealed: rows of an
 * avatar and two text lines. Consumer rows also hold the post thumbnail on the right; creator
 * notification rows ([isCreator]) have none.
 */
@Composable
fun ActivityInitialSkeleton(isCreator: Boolean = false) {
    // Each mode passes its own key string to ltkSkeletonBrush.
    val brush = ltkSkeletonBrush(if (isCreator) "creator_notifications_initial_skeleton" else "activity_initial_skeleton")
    Column(
        Modifier
            .fillMaxSize()
            .background(RunwayColors.baseWhite)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // With the thumbnail, a row is 56 dp tall, so 8 rows with 20 dp gaps take 8×56+7×20 = 588
        // dp, plus 24 dp of vertical padding. Creator rows are 48 dp tall, set by the circle.
        repeat(ACTIVITY_SKELETON_ROWS) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                LtkSkeletonCircle(brush, Modifier.size(48.dp))
                // The weight gives the text column the width left after the 48 dp circle, the 12
                // dp gaps and any thumbnail. Its lines then take 80% and 40% of that width, 14 dp
                // and 12 dp tall with 8 dp between them.
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    LtkSkeletonBlock(brush = brush, modifier = Modifier.fillMaxWidth(0.8f).height(14.dp))
                    LtkSkeletonBlock(brush = brush, modifier = Modifier.fillMaxWidth(0.4f).height(12.dp))
                }
                if (!isCreator) {
                    LtkSkeletonBlock(brush = brush, modifier = Modifier.size(56.dp))
                }
            }
        }
    }
}

private const val ACTIVITY_SKELETON_ROWS = 8
