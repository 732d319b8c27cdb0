/*
 * Shows the page that lists all of a profile's gift guides. A composable places the grid screen
 * inside the app theme and a full-size white box. It gives the grid the page view model held by
 * the screen state.
 */
package com.cyrorio.liketoknowit.compose.composenavigation.screens.giftguidesprofileall

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.cyrorio.liketoknowit.compose.composenavigation.screens.giftguidesprofileall.viewmodels.AllProfileGiftGuidesScreenVM
import com.cyrorio.liketoknowit.compose.giftguide.profileallpage.GiftGuidesProfileGridScreen
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

@Composable
fun GiftGuideProfileScreen(
    state: AllProfileGiftGuidesScreenVM
) {
    LtkTheme {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
        ) {
            // The grid gets only the nested page view model, so loadData must fill in that same
            // instance for the grid to show data.
            GiftGuidesProfileGridScreen(state.giftGuidesProfileAllPageVM)
        }
    }
}
