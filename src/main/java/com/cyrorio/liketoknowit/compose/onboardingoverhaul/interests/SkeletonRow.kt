/*
 * Draws a static placeholder for one interest group. It shows a short rounded bar for the title,
 * then a row of equal rounded squares spaced 10 dp apart. Every shape is an empty Spacer filled
 * with one grey, so the row has no content, state or animation.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.interests

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors

/**
 * Placeholder of an interest group while the interests load: a title bar and [cards] grey cards
 * of an interest card's size.
 */
@Composable
fun SkeletonRow(cards: Int) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        // A 120 by 16 dp bar. It is clipped before the background so the fill takes the rounded
        // corners.
        Spacer(
            modifier = Modifier
                .width(120.dp)
                .height(16.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(RunwayColors.baseGreyBlue50)
        )
        Row(
            modifier = Modifier.padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // With 3 cards the row is 3 × 104 + 2 × 10 = 332 dp wide. A count of 0 or less draws
            // no squares, leaving only the title bar.
            repeat(cards) {
                // Each square is 104 dp with 12 dp corners, clipped before filling for the same
                // reason as the bar.
                Spacer(
                    modifier = Modifier
                        .size(104.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(RunwayColors.baseGreyBlue50)
                )
            }
        }
    }
}
