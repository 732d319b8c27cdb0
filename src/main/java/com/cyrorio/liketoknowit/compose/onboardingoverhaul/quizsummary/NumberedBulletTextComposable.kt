/*
 * Draws one numbered bullet row: a 49dp teal circle holding the number, followed by a bold text
 * and a plain text laid side by side. The number and both strings come straight from the caller,
 * and each Text gets a fixed UiTracking label. Everything is wrapped in LtkTheme, and the preview
 * function calls the row with sample values.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.quizsummary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * The number is shown with toString, so zero and negative values are drawn as-is. The row adds no
 * space between bolded and normal, so any gap must come from the strings themselves.
 */
@Composable
fun NumberedBulletTextComposable(
    modifier: Modifier,
    number: Int,
    bolded: String,
    normal: String,
) {
    LtkTheme {
        Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
            // The 20dp top padding is added inside whatever modifier the caller passes to the
            // outer Box.
            Row(modifier = Modifier
                .padding(top = 20.dp)
                .align(Alignment.Center),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top) {
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier
                        .width(49.dp)
                        .height(49.dp)
                        .background(RunwayColors.creator.teal50, CircleShape)
                ) {
                    // The -4dp y offset lifts the digit above the circle's exact center.
                    Text(
                        text = number.toString(),
                        modifier = Modifier.UiTracking("lbl_number_text")
                            .align(Alignment.Center)
                            .offset(y = (-4).dp),
                        style = ltkThemeTypography.headlineMedium.mergeColor(
                            RunwayColors.creator.teal700
                        )
                    )
                }
                // Start padding of 6dp is the only gap between the circle and the text. Both texts
                // use the same 4dp bottom padding, so they stay level when centered against the
                // circle.
                Text(
                    text = bolded,
                    modifier = Modifier.UiTracking("lbl_bolded_text")
                        .align(Alignment.CenterVertically)
                        .padding(start = 6.dp, bottom = 4.dp),
                    textAlign = TextAlign.Center,
                    style = ltkThemeTypography.titleMedium,
                )
                Text(
                    text = normal,
                    modifier = Modifier.UiTracking("lbl_normal_text")
                        .align(Alignment.CenterVertically)
                        .padding(bottom = 4.dp),
                    textAlign = TextAlign.Center,
                    style = ltkThemeTypography.bodyLarge,
                )
            }
        }
    }
}

@Preview
@Composable
fun NumberedBulletTextComposablePreview() {
    // The leading space in normal is what separates it from "bolded" on screen.
    NumberedBulletTextComposable(modifier = Modifier, number = 5, bolded = "bolded", normal = " this is normal")
}
