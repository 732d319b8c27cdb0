/*
 * Renders a full-screen empty state for matchmaking: a logo, a large headline, a smaller subtext
 * and one action button, stacked and centred as a single block. The composable holds no state of
 * its own, so the caller supplies every image, string and the click handler, and recomposes it
 * with new values to change what is shown.
 */
package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.compose.theme.logoFontFamily
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.massiveTitleSize
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

import java.util.Locale

/**
 * Stateless, so the caller decides when this empty state appears and what the button does.
 */
@Composable
fun EmptyMatchMakingComposable(
    emptyStateLogoRec: Int,
    emptyStateDisplayText: String,
    emptyStateDisplaySubText: String,
    actionButtonText: String,
    onActionButtonClick: () -> Unit
) {
    // emptyStateLogoRec must be a drawable resource id that painterResource can load, or
    // composition fails; it is resolved outside the LtkTheme wrapper.
    val emptyStateLogo = painterResource(emptyStateLogoRec)

    LtkTheme {
        // Filling the whole available width and height and centring the content places the Column,
        // which only wraps its children, in the middle of the screen as one group.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(),
            contentAlignment = Alignment.Center
        ) {
            // Arrangement.Top keeps the children stacked from the Column's top in call order, so
            // the spacing between them comes only from each child's top padding.
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The fixed 143 by 148 dp size applies whatever the drawable's own dimensions are,
                // and the content description is a literal string rather than a localized
                // resource.
                Image(
                    painter = emptyStateLogo,
                    contentDescription = "empty_state_logo",
                    modifier = Modifier
                        .UiTracking("img_empty_state_logo")
                        .height(143.dp)
                        .width(148.dp)
                )
                // The headline starts from bodyMedium and has its family, size and colour replaced
                // in turn, ending in the logo font at massiveTitleSize.
                Text(
                    text = emptyStateDisplayText,
                    style = ltkThemeTypography.bodyMedium
                        .mergeFontFamily(logoFontFamily)
                        .mergeFontSize(massiveTitleSize)
                        .mergeColor(TextColors.stronger),
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .UiTracking("lbl_empty_state_logo")
                        .padding(
                            top = 24.dp
                        )
                )
                // The 18 dp start and end padding keeps wrapped lines of longer subtext away from
                // the screen edges, and the 8 dp top padding sits it close under the headline.
                Text(
                    text = emptyStateDisplaySubText,
                    style = ltkThemeTypography.bodyMedium
                        .mergeFontFamily(appFontFamily)
                        .mergeFontSize(defaultTextSize)
                        .mergeColor(TextColors.stronger),
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .UiTracking("lbl_empty_state_logo_subtext")
                        .padding(
                            start = 18.dp,
                            end = 18.dp,
                            top = 8.dp
                        )
                )
                // This Box only contributes the 32 dp gap between the subtext and the button.
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier.padding(top = 32.dp)
                ) {
                    // Uppercasing with Locale.ROOT makes the label's casing the same on every
                    // device locale, and the click callback is passed through unchanged.
                    LTKButton(
                        text = actionButtonText.uppercase(Locale.ROOT),
                        style = LTKButtonStyle.Primary,
                        size = LTKButtonSize.Medium,
                        modifier = Modifier
                            .UiTracking("btn_action")
                            .wrapContentWidth(),
                        onClick = onActionButtonClick
                    )
                }
            }
        }
    }
}
