/*
 * Draws a full-screen white welcome page inside the app theme, with a celebration image and a
 * centered welcome message stacked below it. Each element carries its own UiTracking tag string,
 * and the message's style is built from the theme's body style. The composable takes no
 * parameters, holds no state and has no callbacks.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.quizintro

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.LtkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.italicFontFamily
import com.cyrorio.liketoknowit.compose.theme.largerTitleSize
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun QuizIntroPageComposable() {
    LtkTheme {
        // Filling both width and height gives the same footprint as fillMaxSize, so the white
        // background covers the whole screen behind the column.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(Color.White)
        ) {
            // The column sets no vertical arrangement, so content starts at the top and is pushed
            // down only by the image's padding.
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The 270dp top padding is a fixed offset rather than a fraction of the screen, so
                // the content's vertical position does not change with screen size.
                Image(
                    painter = painterResource(id = R.drawable.ic_celebration),
                    contentDescription = "quiz intro celebration icon",
                    modifier = Modifier
                        .UiTracking("img_welcome_to_ltk")
                        .padding(top = 270.dp)
                )
                // bodyMedium is adjusted in three chained steps for size, italic family and text
                // color; TextAlign.Center keeps wrapped lines centered within the text's width.
                Text(
                    text = stringResource(id = R.string.welcome_to_ltk_let_us_connect_you_with_creators),
                    modifier = Modifier
                        .UiTracking("lbl_welcome_to_ltk_text")
                        .padding(top = 16.dp)
                        .align(Alignment.CenterHorizontally),
                    style = LtkThemeTypography.bodyMedium
                        .mergeFontSize(largerTitleSize)
                        .mergeFontFamily(italicFontFamily)
                        .mergeColor(TextColors.stronger),
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Because the page takes no arguments, the preview needs no sample data.
 */
@Preview
@Composable
fun PreviewQuizIntroPageComposable() {
    QuizIntroPageComposable()
}
