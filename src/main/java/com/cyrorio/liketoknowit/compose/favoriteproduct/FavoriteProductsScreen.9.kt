package com.cyrorio.liketoknowit.compose.favoriteproduct

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.Placeholder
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

// Empty-state screens for favorite products: the general empty view and the
// peer consumer profile empty view.
@Composable
private fun EmptyFavoritesView(vm: FavoriteProductsVM) {
    // When viewing another user's public wishes, show the peer empty state instead.
    if (!vm.publicProfileWishesUserId.isNullOrBlank()) {
        // Only a null, empty or whitespace-only id falls through to the general empty view below.
        PeerConsumerProfileEmptyProducts(peerName = vm.peerDisplayName)
        // Returning here keeps the general empty layout from being drawn under the peer message.
        return
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .UiTracking(
                screenName = "FavoriteProductsScreen",
                componentName = "empty_state_result_root",
                componentType = "Column",
                componentValue = "View",
            )
            .background(color = RunwayColors.baseWhite),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            modifier = Modifier.fillMaxWidth().UiTracking(
                screenName = "FavoriteProductsScreen",
                componentName = "lbl_empty_state_header",
                componentType = "Text",
                componentValue = "Text",
            ).padding(top = 32.dp).align(Alignment.CenterHorizontally),
            text = stringResource(R.string.nothing_to_see_here_yet),
            style = defaultTextStyle().mergeFontFamily(sofiaProSemiBoldFontFamily).mergeFontSize(largeTitleSize)
                .mergeColor(TextColors.stronger).mergeTextAlign(TextAlign.Center)
        )
        val placeholderText = stringResource(R.string.tap_the)
        val placeholderText1 = stringResource(R.string.on_products_to_get_notified)
        val annotatedImageString =
            buildAnnotatedString {
                append(placeholderText)
                // The spaces on both sides of the icon keep it from touching the words next to it.
                append(" ")
                // This key must match the "imageId" entry in inlineContent below. If the two
                // differ, no icon is drawn in the sentence.
                appendInlineContent("imageId")
                append(" ")
                append(placeholderText1)
            }

        // Each key here fills the inline-content slot with the same name in annotatedImageString.
        val inlineContent = mapOf(
            "imageId" to InlineTextContent(
                Placeholder(
                    width = 24.sp,
                    height = 24.sp,
                    placeholderVerticalAlign = androidx.compose.ui.text.PlaceholderVerticalAlign.TextCenter
                )
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_tap_the_square),
                    contentDescription = "Bell Icon"
                )
            }
        )
        Text(
            modifier = Modifier.wrapContentWidth()
                .UiTracking(
                    screenName = "FavoriteProductsScreen",
                    componentName = "lbl_empty_state_sub_header",
                    componentType = "Text",
                    componentValue = "Text",
                )
                .padding(start = 56.dp, end = 56.dp, top = 20.dp),
            text = annotatedImageString,
            style = defaultTextStyle().mergeFontFamily(sofiaProNormalFontFamily).mergeFontSize(smallTextSize)
                .mergeTextAlign(TextAlign.Center),
            inlineContent = inlineContent
        )
        // The call-to-action and reasons come after the header texts, and recently viewed
        // products, when present, come last.
        ShowExploreNowCta(vm = vm)
        ReasonSection()
        // The recently viewed section is left out entirely when there are no items, instead of
        // showing an empty block.
        if (vm.ltkWithProducts.isNotEmpty()) {
            RecentlyViewedProducts(vm = vm)
        }
    }
}

/**
 * This is kept public so other screens can show the same empty state for another user's products.
 */
@Composable
fun PeerConsumerProfileEmptyProducts(
    peerName: String?,
) {
    // Only a null name is replaced by the fallback string. An empty or blank name is passed
    // through unchanged.
    val displayName = peerName
        ?: stringResource(R.string.consumer_profile_display_name_fallback)

    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(color = RunwayColors.baseWhite)
                .padding(horizontal = 24.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(R.string.consumer_profile_peer_empty_products_title),
            style =
                defaultTextStyle()
                    .mergeFontFamily(sofiaProSemiBoldFontFamily)
                    .mergeFontSize(largeTitleSize)
                    .mergeColor(TextColors.stronger)
                    .mergeTextAlign(TextAlign.Center),
        )
        Text(
            modifier =
                Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth(),
            text = stringResource(R.string.consumer_profile_peer_empty_products_body, displayName),
            style =
                defaultTextStyle()
                    .mergeFontFamily(sofiaProNormalFontFamily)
                    .mergeFontSize(smallTextSize)
                    .mergeColor(TextColors.stronger)
                    .mergeTextAlign(TextAlign.Center),
        )
    }
}
