/*
 * Draws the header of a gift guide content page: a top row with a back button, the publisher's
 * round avatar, the publisher's name and a share button, then the guide's title and product count.
 * The publisher profile comes from the follow button's publisher value in the passed view model,
 * and the title, id and count come from its giftGuide. The back button hands control to
 * Backstack.onAppBack, and the share button builds a plain-text send intent and opens the system
 * chooser. Test tags for UI tracking are set on the outer column and on both labels.
 */
package com.cyrorio.liketoknowit.compose.giftguide.contentpage.header

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.giftguide.contentpage.header.ComposableSingletonsGiftGuideContentPageHeaderComposableKt.backArrowIcon as backIcon
import com.cyrorio.liketoknowit.compose.giftguide.contentpage.header.ComposableSingletonsGiftGuideContentPageHeaderComposableKt.shareIcon
import com.cyrorio.liketoknowit.compose.giftguide.contentpage.header.viewmodels.GiftGuideContentPageHeaderVM
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * Takes the whole header view model and reads every value during composition, except the share
 * text, which is built only when the share button is tapped.
 */
@Composable
fun GiftGuideContentPageHeaderComposable(state: GiftGuideContentPageHeaderVM) {
    // The context is captured here because the share onClick lambda is not a composable scope and
    // cannot read LocalContext itself, yet it needs the context for getString and startActivity.
    val context = LocalContext.current
    // The publisher is unwrapped once, so the avatar, the name label and the avatar's content
    // description all use the same snapshot.
    val publisher = state.profileVM.followButtonVM.publisher.value

    // The avatar URL goes straight into the Coil image request, and no fallback URL is supplied;
    // while nothing has loaded, the 32dp clipped grey-blue background shows as an empty circle.
    val avatarUrl = publisher.profile.avatarUrl
    // A null display name becomes an empty string, so the name label renders blank and the
    // avatar's contentDescription is empty rather than null.
    val publisherName = publisher.profile.displayName ?: ""

    // Everything below is wrapped in the app theme; the explicit Runway colors and typography, and
    // appFontFamily, are set per element on top of it.
    LtkTheme {
        // The outer column stacks the action row and the title block top to bottom; in the row,
        // weight(1F) on the name label lets it take the width left over, which keeps the share
        // button at the far right and cuts long names to one ellipsized line.
        Column(
            modifier = Modifier
                .UiTracking(
                    testTag = "gift_guide_header",
                    trackingAttrs = mapOf("tag" to "Header", "type" to "Column", "screen" to "GiftGuideScreen")
                )
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // header
            Row(
                modifier = Modifier
                    .padding(horizontal = 4.dp, vertical = 8.dp)
                    .fillMaxWidth()
                    .wrapContentHeight(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // back button
                IconButton(content = backIcon, onClick = { Backstack.onAppBack() })
                // avatar
                AsyncImage(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .background(RunwayColors.baseGreyBlue50),
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(avatarUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = publisherName,
                    contentScale = ContentScale.Crop,
                )
                // spacer
                Spacer(modifier = Modifier.width(8.dp))
                // publisher name
                Text(
                    modifier = Modifier.weight(1F),
                    text = publisherName,
                    color = TextColors.stronger,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = RunwayTypography.heading4
                )
                // share button
                IconButton(
                    content = shareIcon,
                    onClick = {
                        val collectionTitle = state.giftGuide.title ?: ""
                        val collectionId = state.giftGuide.collectionId ?: ""
                        val collectionUrl = "https://www.shop-collections.example/collection/$collectionId"
                        val sendIntent: Intent = Intent().apply {
                            // ACTION_SEND with the text/plain type set below means the chooser
                            // offers apps that accept shared plain text.
                            action = Intent.ACTION_SEND
                            // The subject string resource is joined directly to the URL with no
                            // separator, so any space or line break between them must come from
                            // the resource; a null collectionId leaves the URL ending in
                            // "/collection/".
                            putExtra(
                                Intent.EXTRA_TEXT, "${context.getString(R.string.gift_guide_guide_share_subject)}${collectionUrl}"
                            )
                            // The subject extra carries the guide title, or an empty string when
                            // the title is null, the same fallback the title label uses.
                            putExtra(Intent.EXTRA_SUBJECT, collectionTitle)
                            // Chooser is then created with a null title, so the system shows its
                            // default heading.
                            type = "text/plain"
                        }
                        val shareIntent = Intent.createChooser(sendIntent, null)
                        context.startActivity(shareIntent)
                    }
                )
            }
            // collection title and product count
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // collection title
                Text(
                    text = state.giftGuide.title ?: "",
                    color = Color.Black,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = appFontFamily,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    modifier = Modifier
                        .UiTracking(testTag = "lbl_title_text")
                        .fillMaxWidth()
                )
                // spacer
                Spacer(modifier = Modifier.height(4.dp))
                // product count
                Text(
                    text = "${state.giftGuide.productsCount ?: 0L} products",
                    modifier = Modifier.UiTracking(testTag = "lbl_products_count"),
                    color = TextColors.weak,
                    fontSize = 14.sp,
                    fontFamily = appFontFamily,
                    textAlign = TextAlign.Start
                )
                // The product count above reads "0 products" when productsCount is null; this 16dp
                // spacer adds space below the count, inside the padded title column.
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}
