/*
 * Applies the app theme and a full-size white background, then delegates all content to the
 * category page, using the view model nested in the screen state.
 */
package com.cyrorio.liketoknowit.compose.composenavigation.screens.giftguidecategory

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.cyrorio.liketoknowit.compose.composenavigation.screens.giftguidecategory.viewmodels.GiftGuideCategoryScreenVM
import com.cyrorio.liketoknowit.compose.giftguide.category.GiftGuideCategoryComposable
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

/**
 * Screen for the gift guide categories; it wraps the category page built from the category view
 * model held by the screen state.
 */
@Composable
fun GiftGuideCategoryScreen(
    state: GiftGuideCategoryScreenVM
) {
    // Everything inside picks up LtkTheme's values.
    LtkTheme {
        // The white box fills the screen behind the page, whatever size the page itself has.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
        ) {
            // The screen adds nothing of its own; all behaviour lives in this view model.
            GiftGuideCategoryComposable(state.giftGuideCategoryVM)
        }
    }
}
