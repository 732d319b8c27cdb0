/*
 * Draws the header row of the all-brands screen: a back arrow at the start and a localized title
 * in the centre. The row is a full-width box with 15dp of vertical padding. The composable takes
 * no parameters and holds no state. Tapping the arrow calls Backstack.onAppBack(), so the back
 * navigation itself is done outside this composable.
 */
package com.cyrorio.liketoknowit.compose.brands.allbrands

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayTypography
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun AllBrandsTopBar() {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 15.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The 12dp start padding comes before size, so it insets the icon rather than growing it.
        // Tracking and clickable come after size, so they cover only the 24dp icon.
        Icon(
            painter = painterResource(id = R.drawable.ic_main_nav_back_arrow_vector),
            contentDescription = "back",
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 12.dp)
                .size(24.dp)
                .UiTracking(
                    testTag = "all_brands_icon",
                    trackingAttrs = mapOf("interactionType" to "Clickable", "trackingActionName" to "ClickableImage", "screenName" to "AllBrandsScreen")
                )
                .clickable {
                    // The tap goes straight to the app-wide back stack; no callback is passed in,
                    // so callers cannot replace this behaviour.
                    Backstack.onAppBack()
                },
        )
        // The title is aligned to the centre of the full-width box on its own, not to the space
        // left after the icon, so it stays centred on the screen.
        Text(
            stringResource(R.string.brands_youll_love),
            modifier = Modifier.align(Alignment.Center),
            style = RunwayTypography.heading4
        )
    }
}
