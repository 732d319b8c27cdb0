/*
 * Draws a bottom bar of two equal-width buttons, a secondary "not my style" button on the left and
 * a primary follow button on the right, and passes each click to the view model. The bar creates
 * one coroutine scope and hands it to both click handlers, so any work they launch is cancelled
 * when the bar leaves the composition. Each button applies its own theme and tags itself with a
 * tracking id.
 */
package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.matchmaking.viewmodels.DiscoverCreatorDataVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun DiscoverCreatorBottomBarComposable(state: DiscoverCreatorDataVM) {
    LtkTheme {
        // The scope is remembered across recompositions, so repeated clicks share one scope
        // instead of each creating a new one.
        val coroutineScope = rememberCoroutineScope()
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp, bottom = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // Both buttons take weight 1f, so they split the row width evenly after the 16dp side
            // padding.
            NotMyStyleButton(modifier = Modifier.weight(1f), onClick = {
                state.onNotMyStyleButtonClicked(coroutineScope)
            })

            FollowButton(modifier = Modifier.weight(1f), onClick = {
                state.onFollowButtonClicked(coroutineScope)
            })


        }

    }
}

@Composable
fun NotMyStyleButton(modifier: Modifier, onClick: () -> Unit) {
    LtkTheme {
        // The caller's weight modifier comes first in the chain; the 4dp end padding here and the
        // 4dp start padding on the follow button together make the 8dp gap between them.
        LTKButton(
            text = stringResource(R.string.not_my_style).uppercase(),
            onClick = onClick,
            modifier = modifier
                .UiTracking("btn_not_my_style")
                .padding(end = 4.dp),
            size = LTKButtonSize.Medium,
            style = LTKButtonStyle.Secondary
        )
    }
}

@Composable
fun FollowButton(modifier: Modifier, onClick: () -> Unit) {
    LtkTheme {
        LTKButton(
            text = stringResource(R.string.follow).uppercase(),
            onClick = onClick,
            modifier = modifier
                .UiTracking("btn_follow")
                .padding(start = 4.dp),
            size = LTKButtonSize.Medium,
            style = LTKButtonStyle.Primary
        )
    }
}
