package com.cyrorio.liketoknowit.compose.favoriteproduct

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.defaultTextStyle
import com.cyrorio.liketoknowit.compose.theme.largeTitleSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeTextAlign
import com.cyrorio.liketoknowit.compose.theme.smallTextSize
import com.cyrorio.liketoknowit.compose.theme.sofiaProNormalFontFamily
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

// Teal row holding a column of three headline texts, each with an inline icon.
@Composable
private fun ReasonSection() {
    // Padding is applied before background, so the teal fill covers only the inner area and the
    // 8dp side and 40dp top margins stay unpainted. Swapping the two would paint the margins too.
    Row(
        modifier = Modifier
            .UiTracking(
                testTag = "reason_section",
                role = "View",
                containerTag = "Row",
                screenName = "FavoriteProductsScreen"
            )
            .padding(start = 8.dp, end = 8.dp, top = 40.dp)
            .background(
                colorResource(id = R.color.runway_creator_teal_50)
            )
            ,
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            var inlineContent = buildAnnotatedString {
                append(stringResource(id = R.string.reasons_to))
                append(" ")
                // This id must match the key in inlineIcons exactly; if no entry matches, the
                // stars icon does not appear in the line.
                appendInlineContent(id = "imageId")
                append(" ")
                append(stringResource(id = R.string.your_favorites))
            }

            // Each Text gets its own map, so all three can reuse the key "imageId" without one
            // icon replacing another.
            var inlineIcons = mapOf(Pair("imageId",
                InlineTextContent(
                    Placeholder(
                        width = 24.sp,
                        height = 24.sp,
                        placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
                    )
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_stars),
                        contentDescription = "stars"
                    )
                }))

            // The padding comes after wrapContentWidth, so the 40dp side insets are added around
            // the text's own width and the centred text wraps inside them.
            Text(
                modifier = Modifier
                    .wrapContentWidth()
                    .UiTracking(
                        testTag = "lbl_empty_state_sub_header1",
                        role = "Text",
                        containerTag = "Text",
                        screenName = "FavoriteProductsScreen"
                    )
                    .padding(start = 40.dp, end = 40.dp, top = 40.dp),
                text = inlineContent,
                inlineContent = inlineIcons,
                style = defaultTextStyle()
                    .mergeFontFamily(fontFamily = sofiaProNormalFontFamily)
                    .mergeFontSize(fontSize = largeTitleSize)
                    .mergeTextAlign(textAlign = TextAlign.Center)
            )
            var inlineContent2 = buildAnnotatedString {
                appendInlineContent(id = "imageId")
                // The icon leads this line, and two spaces separate it from the text. The header
                // uses single spaces on both sides of its icon.
                append("  ")
                append(stringResource(id = R.string.get_price_updates_on_saved_products))
            }

            var inlineIcons2 = mapOf(Pair("imageId",
                InlineTextContent(
                    Placeholder(
                        width = 24.sp,
                        height = 24.sp,
                        placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
                    )
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_notifications_none_default_24),
                        contentDescription = "notify"
                    )
                }))
            Text(
                modifier = Modifier
                    .wrapContentWidth()
                    .UiTracking(
                        testTag = "lbl_empty_state_sub_header2",
                        role = "Text",
                        containerTag = "Text",
                        screenName = "FavoriteProductsScreen"
                    )
                    .padding(start = 40.dp, end = 40.dp, top = 20.dp),
                text = inlineContent2,
                inlineContent = inlineIcons2,
                style = defaultTextStyle()
                    .mergeFontFamily(fontFamily = sofiaProNormalFontFamily)
                    .mergeFontSize(fontSize = smallTextSize)
                    .mergeTextAlign(textAlign = TextAlign.Center)
            )

            var inlineText3 = buildAnnotatedString {
                appendInlineContent(id = "imageId")
                append("  ")
                append(stringResource(id = R.string.keep_the_things_you_love_all_in_one_place))
            }

            // This icon is 20sp, while the other two are 24sp.
            var inlineIcons3 = mapOf(Pair("imageId",
                InlineTextContent(
                    Placeholder(
                        width = 20.sp,
                        height = 20.sp,
                        placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
                    )
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_thumbs),
                        contentDescription = "thumbs"
                    )
                }))
            // Only the last text has bottom padding; its 40dp is what keeps a gap below the text
            // block inside the teal area.
            Text(
                modifier = Modifier
                    .wrapContentWidth()
                    .UiTracking(
                        testTag = "lbl_empty_state_sub_header3",
                        role = "Text",
                        containerTag = "Text",
                        screenName = "FavoriteProductsScreen"
                    )
                    .padding(start = 40.dp, end = 40.dp, top = 20.dp, bottom = 40.dp),
                text = inlineText3,
                inlineContent = inlineIcons3,
                style = defaultTextStyle()
                    .mergeFontFamily(fontFamily = sofiaProNormalFontFamily)
                    .mergeFontSize(fontSize = smallTextSize)
                    .mergeTextAlign(textAlign = TextAlign.Center)
            )
            
        }
    }
}
