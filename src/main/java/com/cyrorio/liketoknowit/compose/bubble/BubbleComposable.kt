/*
 * Wraps bubble rendering in the app theme and passes the view model, width and compact flag
 * straight to BubbleContent.Build.
 */
package com.cyrorio.liketoknowit.compose.bubble

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

import com.cyrorio.liketoknowit.compose.bubble.viewmodels.BaseBubbleVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

@Composable
fun BubbleComposable(state: BaseBubbleVM, width: Dp, compactCircularBubble: Boolean = false) {
    LtkTheme {
        BubbleContent.Build(state, width, compactCircularBubble)
    }
}
