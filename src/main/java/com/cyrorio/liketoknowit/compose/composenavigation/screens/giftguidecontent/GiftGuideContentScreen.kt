/*
 * Shows the gift guide content page inside the app theme. The page is drawn in a white box that
 * fills the width, takes only the height its content needs and is pinned to the top start.
 */
package com.cyrorio.liketoknowit.compose.composenavigation.screens.giftguidecontent

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.cyrorio.liketoknowit.compose.composenavigation.screens.giftguidecontent.viewmodels.GiftGuideContentScreenVM
import com.cyrorio.liketoknowit.compose.giftguide.contentpage.GiftGuideScreen
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

@Composable
fun GiftGuideContentScreen(
    state: GiftGuideContentScreenVM
) {
    LtkTheme() {
        Box(modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color.White), contentAlignment = Alignment.TopStart) {
            // Only the wrapped page model is passed on, so the page sees this screen state only
            // through that model.
            GiftGuideScreen(state.giftGuideContentPageVM)
        }
    }
}
