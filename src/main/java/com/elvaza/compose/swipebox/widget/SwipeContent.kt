/*
 * A single tappable action cell for a SwipeBox's end content. It must be called inside a Row, and
 * its weight shares the row's width with sibling cells; for example, weights 1 and 2 in a 150 dp
 * row give 50 and 100 dp.
 */
package com.elvaza.compose.swipebox.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * One action slot behind a swipe box: takes [weight] of the row, fills its height with
 * [background] and runs [onClick] when tapped, with [content] centred in it.
 */
@Composable
fun RowScope.SwipeContent(
    background: Color,
    weight: Float,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    // The background is applied before clickable, so the click indication is drawn over the color
    // instead of being hidden by it.
    Box(
        modifier = Modifier
            .weight(weight)
            .fillMaxHeight()
            .background(background)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}
