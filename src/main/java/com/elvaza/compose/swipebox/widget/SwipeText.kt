/*
 * Row-scoped item that hands its background, weight and click handler to SwipeContent and shows
 * the given text composable as its content.
 */
package com.elvaza.compose.swipebox.widget

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun RowScope.SwipeText(
    background: Color = Color.White,
    weight: Float = 1f,
    onClick: () -> Unit,
    text: @Composable () -> Unit
) {
    SwipeContent(background, weight, onClick) {
        text()
    }
}
