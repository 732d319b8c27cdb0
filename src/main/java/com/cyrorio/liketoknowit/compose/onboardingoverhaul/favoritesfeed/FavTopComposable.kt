/*
 * Builds the top header for a favorites selection screen: a centered title with a filled heart
 * icon set inline between two localized text parts, followed by a smaller instruction line in a
 * weak text color. FavTopComposable wraps both in LtkTheme and a Column that takes the caller's
 * modifier, and calls FavoriteLooksYouLoveTextComposable for the title. In the title, the
 * annotated string and the inline content map share one id string, which is how Text knows where
 * to draw the icon. A preview renders the header with the bare Modifier.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.favoritesfeed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.theme.defaultTextStyle
import com.cyrorio.liketoknowit.compose.theme.italicFontFamily
import com.cyrorio.liketoknowit.compose.theme.largerTitleSize
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.verySmallTextSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun FavTopComposable(modifier: Modifier) {
    LtkTheme {
        Column(
            modifier = modifier,
        ) {
            FavoriteLooksYouLoveTextComposable()
            // The tracking tag is applied before the padding. align centers this line inside the
            // Column, because the Column sets no horizontal alignment of its own.
            Text(
                text = stringResource(R.string.select_a_minimum_of_four_posts),
                modifier = Modifier
                    .UiTracking("lbl_select_up_to_4_posts")
                    .padding(top = 8.dp)
                    .align(Alignment.CenterHorizontally),
                textAlign = TextAlign.Center,
                style = defaultTextStyle().mergeFontFamily(appFontFamily)
                    .mergeFontSize(verySmallTextSize)
                    .mergeColor(TextColors.weak),
            )
        }
    }

}

@Composable
fun FavoriteLooksYouLoveTextComposable() {
    val favText = stringResource(R.string.favorite_ic)
    val likeText = stringResource(R.string.looks_you_love)
    // This id both marks the spot in the string and keys the entry in inlineContent, so the two
    // must match or the heart icon does not appear.
    val inlineContentId = "heartIconId"
    // Heart icon is placed inline between the two text parts
    val text = buildAnnotatedString {
        append(favText)
        // The spaces on each side of the placeholder keep the icon from touching the words.
        append(" ")
        appendInlineContent(inlineContentId)
        append(" ")
        append(likeText)
    }
    LtkTheme {
        // The placeholder is sized in sp, so the icon scales with the text when the user changes
        // font size. ContentScale.Fit shrinks the 24 drawable into the 20sp box and keeps its
        // aspect ratio.
        val inlineContent = mapOf(
            Pair(
                inlineContentId,
                InlineTextContent(
                    placeholder = Placeholder(
                        width = 20.sp,
                        height = 20.sp,
                        placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter,
                    ),
                    children = {
                        Image(
                            painter = painterResource(id = R.drawable.ltk_icon_heart_filled_24),
                            contentDescription = "",
                            contentScale = ContentScale.Fit,
                        )
                    },
                ),
            ),
        )
        // The full-width Box centers the title as a whole, and TextAlign.Center centers each line
        // if the title wraps.
        Box(
            modifier = Modifier
                .padding(top = 20.dp)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = text,
                textAlign = TextAlign.Center,
                inlineContent = inlineContent,
                style = defaultTextStyle().mergeFontFamily(italicFontFamily)
                    .mergeFontSize(largerTitleSize),
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun FavTopComposablePreview() {
    // The bare Modifier gives the header no outside size or padding, so the preview shows only its
    // own layout.
    FavTopComposable(Modifier)
}
