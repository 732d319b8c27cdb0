package com.cyrorio.liketoknowit.compose.favoriteposts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.defaultTextStyle
import com.cyrorio.liketoknowit.compose.theme.largeTitleSize
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeTextAlign
import com.cyrorio.liketoknowit.compose.theme.smallTextSize
import com.cyrorio.liketoknowit.compose.theme.sofiaProNormalFontFamily
import com.cyrorio.liketoknowit.compose.theme.sofiaProSemiBoldFontFamily
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * Shown when the favorites list is empty. When viewing another user's likes, the owner-facing
 * prompt and call to action are replaced by a message about that user.
 */
@Composable
private fun EmptyFavoritesView(vm: FavoritePostsVM) {
    // Viewing someone else's likes: show the peer empty message instead
    if (!vm.publicProfileLikesUserId.isNullOrBlank()) {
        // Any non-blank id counts as a peer profile, even if peerDisplayName is null; the callee
        // supplies a fallback name.
        PeerConsumerProfileEmptyPosts(vm.peerDisplayName)
    } else {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .UiTracking(
                    uiKey = "empty_state_result_root",
                    uiComponent = "NullScreen",
                    uiTag = "Column",
                    screenName = "FavoritePostsScreen",
                )
                .background(RunwayColors.baseWhite),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Column alignment is Start, so this header and the sub-header are centred by their
            // own modifiers and TextAlign.Center.
            Text(
                text = stringResource(R.string.nothing_to_see_here_yet),
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .UiTracking(
                            uiKey = "lbl_empty_state_header",
                            uiComponent = "Text",
                            uiTag = "Text",
                            screenName = "FavoritePostsScreen",
                        )
                        .padding(top = 32.dp)
                        .align(Alignment.CenterHorizontally),
                style = defaultTextStyle()
                    .mergeFontFamily(sofiaProSemiBoldFontFamily)
                    .mergeFontSize(largeTitleSize)
                    .mergeColor(TextColors.stronger)
                    .mergeTextAlign(TextAlign.Center)
            )

            // The icon sits between two separately translated fragments, with spaces added here,
            // so each translation must read correctly around an inline image.
            val annotatedString = buildAnnotatedString {
                append(stringResource(R.string.tap_the))
                append(" ")
                // The "imageId" key must match the key in inlineContent below; a mismatch leaves
                // the placeholder slot empty instead of showing the icon.
                appendInlineContent("imageId")
                append(" ")
                append(stringResource(R.string.on_posts_to_find_all_your))
            }

            // The placeholder is sized in sp so the icon scales with the user's font size, staying
            // in proportion to the surrounding text; 24.sp matches the 24dp drawable at default
            // font scale.
            val inlineContent = mapOf(
                "imageId" to InlineTextContent(
                    Placeholder(
                        width = 24.sp,
                        height = 24.sp,
                        placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
                    )
                ) {
                    // Tint is Unspecified so the drawable keeps its own colours rather than taking
                    // the content colour.
                    Icon(
                        painter = painterResource(id = com.cyrorio.liketoknowit.R.drawable.ic_favorite_black_24dp),
                        contentDescription = "favorite_icon",
                        modifier = Modifier
                            .fillMaxWidth(),
                        tint = Color.Unspecified
                    )
                }
            )

            // wrapContentWidth lets the centred text measure at its own width inside the 56dp side
            // padding rather than stretching across the column.
            Text(
                text = annotatedString,
                modifier =
                    Modifier
                        .wrapContentWidth()
                        .UiTracking(
                            uiKey = "lbl_empty_state_sub_header",
                            uiComponent = "Text",
                            uiTag = "Text",
                            screenName = "FavoritePostsScreen",
                        )
                        .padding(start = 56.dp, top = 20.dp, end = 56.dp),
                inlineContent = inlineContent,
                style = defaultTextStyle()
                    .mergeFontFamily(sofiaProNormalFontFamily)
                    .mergeFontSize(smallTextSize)
                    .mergeTextAlign(TextAlign.Center)
            )

            // The call to action and the reasons section appear only in the owner's own empty
            // state, never on a peer profile.
            ShowExploreNowCta(vm)
            ReasonSection()
        }
    }
}

@Composable
private fun PeerConsumerProfileEmptyPosts(peerName: String?) {
    // A null name falls back to a generic display name so the body string always has its format
    // argument filled.
    val name = peerName ?: stringResource(R.string.consumer_profile_display_name_fallback)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(RunwayColors.baseWhite)
            .padding(horizontal = 24.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.consumer_profile_peer_empty_posts_title),
            modifier = Modifier.fillMaxWidth(),
            style = defaultTextStyle()
                .mergeFontFamily(sofiaProSemiBoldFontFamily)
                .mergeFontSize(largeTitleSize)
                .mergeColor(TextColors.stronger)
                .mergeTextAlign(TextAlign.Center),
        )
        Text(
            text = stringResource(R.string.consumer_profile_peer_empty_posts_body, name),
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            style = defaultTextStyle()
                .mergeFontFamily(sofiaProNormalFontFamily)
                .mergeFontSize(smallTextSize)
                .mergeColor(TextColors.stronger)
                .mergeTextAlign(TextAlign.Center),
        )
    }
}
