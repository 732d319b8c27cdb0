/*
 * Draws a clickable card banner from a CardBannerVM state. The card shows an image painted from
 * the state's URL or resource, with a centered title and an uppercase button below it. The card
 * and the button both call the same nullable onClick. Every element carries a UiTracking modifier
 * whose tag joins its own prefix with state.testTag and whose description is
 * state.testDescription. Each nullable color in the state falls back to a Runway theme color.
 */
package com.cyrorio.liketoknowit.matchmaking

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.compose.banner.bannerpainter.BannerPainter
import com.cyrorio.liketoknowit.compose.banner.cardbanner.viewmodels.CardBannerVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.largeTitleSize
import com.cyrorio.liketoknowit.compose.theme.logoFontFamily
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.smallTextSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

import java.util.Locale

/**
 * Only reads from the state object, so the colors, texts, tags and callback shown come from
 * whatever the caller puts into it.
 */
@Composable
fun CardBannerComposable(
    state: CardBannerVM,
) {
    LtkTheme {
        // Padding comes after the fixed height, so it is taken from inside the 188dp: the card
        // itself is 188 - 2 × 8 = 172dp tall and inset 8dp from each side.
        val uiTrackingModifier =
            Modifier.UiTracking("ban_crd_${state.testTag}", state.testDescription)
                .fillMaxWidth()
                .height(188.dp)
                .padding(8.dp)

        // With a null onClick the safe call does nothing, so the card stays clickable but has no
        // effect.
        Card(
            modifier = uiTrackingModifier
                .clickable { state.onClick?.invoke() }
                .clip(RoundedCornerShape(6.dp)),
        ) {
            // FillWidth scales the image to the card's full width, and the white background shows
            // behind any transparent or uncovered area.
            BannerPainter(
                url = state.url,
                resource = state.resource,
                contentScale = ContentScale.FillWidth,
                modifier = Modifier.UiTracking("img_${state.testTag}", "${state.testDescription}")
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .background(Color.White)
            )

            // Card content lays out its children in a column, so this Column sits below the image
            // rather than on top of it.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The title uses the logo font at the large title size and is white unless
                // titleColor is set. It spans the full width, so TextAlign.Center is what centers
                // it, after a 52dp gap below the image.
                Text(
                    text = state.title,
                    style = (ltkThemeTypography.bodyMedium.mergeFontFamily(logoFontFamily))
                        .mergeFontSize(largeTitleSize)
                        .mergeColor(state.titleColor ?: RunwayColors.baseWhite),
                    modifier = Modifier.UiTracking(
                        "txt_banner_title_${state.testTag}",
                        "${state.testDescription}"
                    )
                        .fillMaxWidth()
                        .padding(top = 52.dp)
                        .align(Alignment.CenterHorizontally),
                    textAlign = TextAlign.Center
                )
                // This Box centers the button horizontally and leaves a 16dp gap below the title.
                Box(
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .align(Alignment.CenterHorizontally),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The button is fixed at 32dp high with no elevation. Its container color
                    // falls back to white and its content color to TextColors.stronger.
                    Button(
                        onClick = { state.onClick?.invoke() },
                        shape = RoundedCornerShape(6.dp),
                        modifier = Modifier.UiTracking(
                            "btn_${state.testTag}",
                            "${state.testDescription}"
                        )
                            .height(32.dp)
                            .background(RunwayColors.baseWhite, RoundedCornerShape(6.dp))
                            .padding(0.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = state.buttonColor ?: RunwayColors.baseWhite,
                            contentColor = state.buttonTextColor ?: TextColors.stronger,
                        ),
                        elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp),
                    ) {
                        // Locale.ROOT keeps the uppercase result the same on every device locale.
                        // The text color repeats the button's content-color fallback, so the label
                        // matches contentColor.
                        Text(
                            text = state.buttonText.uppercase(Locale.ROOT),
                            modifier = Modifier.UiTracking(
                                "lbl_${state.testTag}",
                                "${state.testDescription}"
                            ),
                            style = (ltkThemeTypography.bodyMedium.mergeFontFamily(appFontFamily))
                                .mergeFontSize(smallTextSize)
                                .mergeColor(state.buttonTextColor ?: TextColors.stronger),
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }
}
