package com.cyrorio.liketoknowit.compose.favoriteposts

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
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
import com.cyrorio.liketoknowit.compose.theme.smallTextSize
import com.cyrorio.liketoknowit.compose.theme.sofiaProNormalFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeTextAlign
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

// Heading and reason lines, each with an inline icon, shown on the empty favorites page.
@Composable
private fun ReasonSection() {
    // Padding comes before background, so the outer 8.dp and 40.dp gap stays uncoloured and the
    // teal fills only the inner area.
    Row(
        modifier = Modifier
            .UiTracking("reason_section", viewValue = "View", containerValue = "Row", screenName = "FavoritePostsScreen")
            .padding(start = 8.dp, top = 40.dp, end = 8.dp)
            .background(colorResource(R.color.runway_creator_teal_50)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

            // stringResource is read during composition, so the heading is rebuilt in the current
            // locale whenever the configuration changes.
            val modeText = buildAnnotatedString {
                append(stringResource(R.string.reasons_to))
                append(" ")
                // "imageId" must match the key in inlineContent below; an id with no entry there
                // leaves the placeholder slot blank instead of failing.
                appendInlineContent("imageId")
                append(" ")
                append(stringResource(R.string.your_favorites))
            }

            // Each Text gets its own map, so the same "imageId" key maps to a different icon per
            // line without clashing.
            val inlineContent = mapOf(
                Pair(
                    "imageId",
                    InlineTextContent(
                        Placeholder(
                            width = 24.sp,
                            height = 24.sp,
                            placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
                        )
                    ) {
                        // fillMaxHeight with FillBounds stretches the icon to the placeholder box,
                        // so its size comes from the sp values above and scales with the user's
                        // font size.
                        Image(
                            painter = painterResource(id = R.drawable.ic_favorite_view_svg),
                            contentDescription = stringResource(R.string.favorite_view_svg),
                            contentScale = ContentScale.FillBounds,
                            modifier = Modifier.fillMaxHeight()
                        )
                    }
                )
            )

            // wrapContentWidth sizes the Text to its content, so the centre alignment applies
            // within each wrapped line rather than across the Row's full width.
            Text(
                modifier = Modifier
                    .wrapContentWidth()
                    .UiTracking("lbl_empty_state_sub_header1", viewValue = "Text", containerValue = "Text", screenName = "FavoritePostsScreen")
                    .padding(start = 40.dp, top = 40.dp, end = 40.dp),
                style = defaultTextStyle().mergeFontFamily(sofiaProNormalFontFamily).mergeFontSize(largeTitleSize).mergeTextAlign(TextAlign.Center),
                text = modeText,
                inlineContent = inlineContent
            )

            // Two spaces after the icon give the leading icon more room than the single spaces
            // around the heading's mid-sentence icon.
            val modeTextSmall = buildAnnotatedString {
                appendInlineContent("imageId")
                append("  ")
                append(stringResource(R.string.get_inspired_with_your_saved_creator_posts))
            }

            val inlineContentSmall = mapOf(
                Pair(
                    "imageId",
                    InlineTextContent(
                        Placeholder(
                            width = 24.sp,
                            height = 24.sp,
                            placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
                        )
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_hanger_svg),
                            contentDescription = stringResource(R.string.hanger_svg),
                            contentScale = ContentScale.FillBounds,
                            modifier = Modifier.fillMaxHeight()
                        )
                    }
                )
            )

            Text(
                modifier = Modifier
                    .wrapContentWidth()
                    .UiTracking("lbl_empty_state_sub_header2", viewValue = "Text", containerValue = "Text", screenName = "FavoritePostsScreen")
                    .padding(start = 40.dp, top = 20.dp, end = 40.dp),
                style = defaultTextStyle().mergeFontFamily(sofiaProNormalFontFamily).mergeFontSize(smallTextSize).mergeTextAlign(TextAlign.Center),
                text = modeTextSmall,
                inlineContent = inlineContentSmall
            )

            val modeTextLarge = buildAnnotatedString {
                appendInlineContent("imageId")
                append("  ")
                append(stringResource(R.string.easily_access_all_your_fav_posts_amp_products))
            }

            // The check icon is 20.sp, slightly smaller than the 24.sp icons on the other two
            // lines.
            val inlineContentLarge = mapOf(
                Pair(
                    "imageId",
                    InlineTextContent(
                        Placeholder(
                            width = 20.sp,
                            height = 20.sp,
                            placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
                        )
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_check_grey_svg),
                            contentDescription = stringResource(R.string.check_grey_svg),
                            contentScale = ContentScale.FillBounds,
                            modifier = Modifier.fillMaxHeight()
                        )
                    }
                )
            )

            // Only this last line has bottom padding, which spaces the whole section from what
            // follows; the other lines use top padding alone.
            Text(
                modifier = Modifier
                    .wrapContentWidth()
                    .UiTracking("lbl_empty_state_sub_header3", viewValue = "Text", containerValue = "Text", screenName = "FavoritePostsScreen")
                    .padding(
                        start = 40.dp,
                        top = 20.dp,
                        end = 40.dp,
                        bottom = 40.dp
                    ),
                style = defaultTextStyle().mergeFontFamily(sofiaProNormalFontFamily).mergeFontSize(smallTextSize).mergeTextAlign(TextAlign.Center),
                text = modeTextLarge,
                inlineContent = inlineContentLarge
            )
        }
    }
}
