/*
 * Shows the creators list held by a CreatorsScreenVM inside a white, top-start aligned box, with
 * an optional bold "shops you follow" title above it. Before drawing, it sets the view model's
 * creators-list top-bar flag, so CreatorsScreen, which receives the same view model, finds it
 * true.
 */
package com.cyrorio.liketoknowit.compose.creatorshops

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.publishers.CreatorsScreen
import com.cyrorio.liketoknowit.compose.publishers.viewmodels.CreatorsScreenVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.boldFontFamily
import com.cyrorio.liketoknowit.compose.theme.defaultTitleSize
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun CreatorShopsComposable(state: CreatorsScreenVM, showHeader: Boolean = true) {
    // This runs as a plain assignment on every recomposition, not inside an effect, and it happens
    // before CreatorsScreen below reads the same state.
    state.isCreatorsListTopBarDisabled.value = true
    // The theme is called with darkTheme fixed to false instead of a system value.
    LtkTheme(darkTheme = false) {
        Box(modifier = Modifier
            .background(color = RunwayColors.baseWhite), contentAlignment =Alignment.TopStart) {
            val columnmod = Modifier
            Column(columnmod, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

                // showHeader defaults to true. When it is false, the column holds only the list.
                if (showHeader) {

                    // The title is tagged for UI tracking under a fixed id and inset 16dp from the
                    // start and top. Its style is bodyMedium with a bold family, the title size
                    // and the stronger text color merged in.
                    Text(
                        text = stringResource(R.string.creator_shops_you_follow),
                        Modifier.UiTracking("lbl_shops_you_follow").padding(start = 16.dp, top = 16.dp),
                        style = ltkThemeTypography.bodyMedium
                            .mergeFontFamily(boldFontFamily)
                            .mergeFontSize(defaultTitleSize).mergeColor(TextColors.stronger)
                    )
                }
                CreatorsScreen(state = state)

            }
        }
    }
}
