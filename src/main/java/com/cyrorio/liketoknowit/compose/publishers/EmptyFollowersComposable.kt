/*
 * Renders a full-screen empty-state panel built entirely from what the caller passes in: a
 * drawable resource id, a title, a subtitle, a button label and a click callback. The function
 * keeps no state of its own. Its only outward effect is calling onActionButtonClick when the
 * button is tapped. Each visible element is tagged through UiTracking with a fixed string.
 */
package com.cyrorio.liketoknowit.compose.publishers

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import com.cyrorio.liketoknowit.compose.theme.defaultTitleSize
import com.cyrorio.liketoknowit.compose.theme.logoFontFamily
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.veryLargeTitleSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * Empty state with a logo, a title, a subtitle and an action button.
 */
@Composable
internal fun EmptyFollowersComposable(
    emptyStateLogoRec: Int,
    emptyStateDisplayText: String,
    emptyStateDisplaySubText: String,
    actionButtonText: String,
    onActionButtonClick: () -> Unit,
) {

    // The painter is resolved from the caller's id before the theme wrapper, so the id must name a
    // drawable that painterResource can load.
    val emptyStateLogoPainter = painterResource(emptyStateLogoRec)
    // Everything is composed inside LtkTheme, so the theme it sets applies to every child below.
    LtkTheme {
        // Fills both dimensions and centers its one child, which places the column in the middle
        // of whatever space the parent gives it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(),
            contentAlignment = Alignment.Center
        ) {
            // Vertical gaps come from each child's top padding rather than from the arrangement:
            // 24dp before the title, 8dp before the subtitle and 32dp before the button.
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The logo is drawn at a fixed 148 by 143 dp, whatever the image's own size, and
                // "empty_state_logo" is its content description.
                Image(
                    emptyStateLogoPainter,
                    "empty_state_logo",
                    modifier = Modifier
                        .UiTracking("img_empty_state")
                        .height(143.dp)
                        .width(148.dp)
                )
                // The title sets no textAlign, so if it wraps, its lines use the default alignment
                // rather than being centered like the subtitle.
                Text(
                    text = emptyStateDisplayText,
                    modifier = Modifier.UiTracking("lbl_empty_state").padding(top = 24.dp),
                    style = ltkThemeTypography.bodyMedium.mergeFontFamily(logoFontFamily)
                        .mergeFontSize(veryLargeTitleSize).mergeColor(TextColors.stronger)
                )
                Text(
                    text = emptyStateDisplaySubText,
                    modifier = Modifier.UiTracking("lbl_empty_state_sub").padding(top = 8.dp),
                    textAlign = TextAlign.Center,
                    style = ltkThemeTypography.bodyMedium.mergeFontFamily(appFontFamily)
                        .mergeFontSize(defaultTitleSize).mergeColor(TextColors.stronger)
                )
                Box(
                    modifier = Modifier.padding(top = 32.dp), contentAlignment = Alignment.TopStart
                ) {
                    // The label is uppercased here, so callers pass it in normal case; Kotlin's
                    // uppercase() uses the invariant locale. The button has a fixed width of
                    // 228dp.
                    LTKButton(
                        text = actionButtonText.uppercase(),
                        onClick = onActionButtonClick,
                        modifier = Modifier
                            .UiTracking("btn_action_box")
                            .width(228.dp),
                        style = LTKButtonStyle.Primary,
                        size = LTKButtonSize.Medium
                    )
                }
            }
        }
    }
}
