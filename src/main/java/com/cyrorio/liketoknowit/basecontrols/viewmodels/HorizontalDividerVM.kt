/*
 * Builds the styling settings for a horizontal divider with optional text: line and text colors,
 * line thickness, text alignment and three Modifier chains. The constructor is private, so
 * instances come from defaultState. It fills the three modifiers from the companion's helpers and
 * leaves the other fields at their defaults. Every field is a var, so callers may change the
 * result after building it.
 */
package com.cyrorio.liketoknowit.basecontrols.viewmodels

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.ColorScheme
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize

class HorizontalDividerVM private constructor(
    var modifier: Modifier = Modifier,
    var lineModifier: Modifier = Modifier,
    var lineColor: Color = TextColors.stronger,
    var lineHeight: Dp = 1f.dp,
    var textModifier : Modifier = Modifier,
    var textAlignment: Alignment = Alignment.Center,
    var text: String? = null,
    var textColor: Color = TextColors.stronger
)  {
    companion object {
        /**
         * Needs the current Density, which getDefaultLine uses to convert defaultTextSize into dp.
         */
        fun defaultState(
            text: String? = null,
            density: Density,
            colors: ColorScheme
        ) : HorizontalDividerVM = HorizontalDividerVM(
            modifier = getDefault(Modifier),
            lineModifier = getDefaultLine(Modifier, density),
            textModifier = getDefaultText(Modifier, colors),
            text =  text,
        )

        /**
         * Public, unlike the other helpers; it sizes to content and adds 24 dp of space below.
         */
        fun getDefault(
            modifier: Modifier,

        ): Modifier = modifier
            .wrapContentWidth()
            .wrapContentHeight()
            .padding(
                start = 0.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = 24.dp
            )


            private fun getDefaultLine(
                modifier: Modifier,
                density: Density,
            ): Modifier =  modifier
                .wrapContentWidth()
                .padding(
                    horizontal = 10.dp,
                    vertical = 0.dp
                )
                .offset( x = 0.dp, y = with(density) { defaultTextSize.toDp() }/1.5f)


            private fun getDefaultText(
                modifier: Modifier,
                colors: ColorScheme
            ): Modifier = modifier.wrapContentSize().background(Color.Transparent)
    }
}
