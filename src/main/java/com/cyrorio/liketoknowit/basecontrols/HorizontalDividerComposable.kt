package com.cyrorio.liketoknowit.basecontrols

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Constraints
import com.cyrorio.liketoknowit.basecontrols.viewmodels.HorizontalDividerVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import kotlin.math.roundToInt

/** Composable that displays a horizontal divider line, similar to an `<hr>`
 * tag in Html. Optionally displays a text in the center with two halves of the line on either side.
 */
@Composable
fun HorizontalDividerComposable(
    state: HorizontalDividerVM,
) { LtkTheme {
    BoxWithConstraints ( state.modifier ) {
        // Each line asks for half the available width, but weight(1f) on both lines splits
        // whatever the middle text leaves equally.
        val widthHalf = this.maxWidth / 2f
        Row (
            modifier = Modifier,
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Start line
            Spacer( modifier = state.lineModifier
                .weight(1f)
                .width(widthHalf).height(state.lineHeight)
                .background(color = state.lineColor)
            )
            // Middle Text
            state.text?.let {
                // The text is capped at half the row so both lines keep some visible length.
                Text( modifier = Modifier.UiTracking("lbl_reordered_text").maxWidth(.5f),
                    text = it,
                    textAlign = TextAlign.Center,
                    style = ltkThemeTypography.bodyMedium.mergeColor( color = state.textColor),
                )
            }
            // End line
            Spacer( modifier = state.lineModifier
                .weight(1f)
                .width(widthHalf).height(state.lineHeight)
                .background(color = state.lineColor)
            )
        }
    }
} }

/**
 * Limits the width of this element to a fraction of the container width.
 */
fun Modifier.maxWidth( fraction: Float = 1f ) : Modifier {
    return this. layout { measurable, constraints ->
        // Limit this element width to a fraction of the container width or the intrinsic width of the text (whichever is smallest)
        val width = (constraints.maxWidth * fraction).roundToInt()
        // Width is the smaller of the text's intrinsic width and the fraction of the container,
        // e.g. maxWidth 400 with fraction 0.5 gives 200, so a 120-wide text gets 120.
        val adjustedWidth = measurable.maxIntrinsicWidth(constraints.maxHeight).coerceAtMost(width)
        // Min width is passed through unchanged; if it exceeds adjustedWidth the constraints are
        // invalid and measurement throws.
        val placeable = measurable.measure( Constraints(minWidth = constraints.minWidth,
            maxWidth = adjustedWidth,
            minHeight = constraints.minHeight,
            maxHeight = constraints.maxHeight,
        ) )
        // The reported width is adjustedWidth rather than the placeable's width, so the row
        // reserves exactly the capped space.
        return@layout layout(width = adjustedWidth, height = placeable.height) {
            placeable.placeRelative(x = 0, y = 0)
        }
    }
}

// Previews **************************************************************************************************************************

@Preview( name = "Divider Preview")
@Composable
fun HorizontalDividerComposablePreview() {
    // The preview builds its state from the current density and theme colors, so it must run
    // inside composition.
    val density = LocalDensity.current
    val colors = LtkTheme.extendedColors
    HorizontalDividerComposable(
        state = HorizontalDividerVM.defaultState( text = "Text", density = density, colors = colors),
    )
}
