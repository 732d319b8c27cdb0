/*
 * Draws the onboarding progress row of three steps: numbered bullets joined by short connectors,
 * lit up to the current step. progressDotsHeight gives the row's height to layouts that reserve
 * space for it.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.favoritesfeed.FavNumberedBulletTextComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.favoritesfeed.numberedBulletTextHeight
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

/**
 * Matches the row height: 20.dp vertical padding above and below plus one bullet, so a 24.dp
 * bullet gives 64.dp.
 */
@Composable
fun progressDotsHeight(): Dp {
    // Follows numberedBulletTextHeight, so a change in bullet size moves this height too. The
    // 20.dp must stay equal to the row's vertical padding below, or the reserved space will no
    // longer fit the row.
    val iconHeight: Dp = numberedBulletTextHeight()
    return (20.dp * 2f) + iconHeight
}

@Composable
fun ProgressDotsComposable(step: Int, modifier: Modifier) {
    LtkTheme {
        // Top alignment lines the bullets up at the top, while each connector centers itself
        // vertically with its own align.
        Row(
            modifier = modifier.padding(vertical = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Bullet 1 is always highlighted. Step 2 lights the first connector and bullet 2, and
            // step 3 or more lights everything. A step of 1 or less lights only bullet 1.
            FavNumberedBulletTextComposable(modifier = Modifier, number = 1, backgroundColor = TextColors.stronger)
            // Padding comes before background, so this 20.dp connector draws a 16.dp line with a
            // 2.dp gap on each side.
            Box(modifier = Modifier
                .height(2.dp)
                .width(20.dp)
                .padding(horizontal = 2.dp)
                .background(if (step > 1) TextColors.stronger else RunwayColors.baseGrey500)
                .align(Alignment.CenterVertically)
            )
            // Bullet 2 and the connector before it use the same step > 1 test, so they always
            // light together.
            FavNumberedBulletTextComposable(modifier = Modifier, number = 2, backgroundColor = if (step > 1) TextColors.stronger else RunwayColors.baseGrey500)
            // The second connector lights together with bullet 3 when step is 3 or more; at step 2
            // it stays grey.
            Box(modifier = Modifier
                .height(2.dp)
                .width(20.dp)
                .padding(horizontal = 2.dp)
                .background(if (step > 2) TextColors.stronger else RunwayColors.baseGrey500)
                .align(Alignment.CenterVertically)
            )
            // Step 3 is the highest that changes anything; larger steps draw the same as 3.
            FavNumberedBulletTextComposable(modifier = Modifier, number = 3, backgroundColor = if (step > 2) TextColors.stronger else RunwayColors.baseGrey500)
        }
    }
}
