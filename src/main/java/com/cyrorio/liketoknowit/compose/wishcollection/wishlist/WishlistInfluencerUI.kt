/*
 * Draws one creator row of the wishlist, or the section header when the item is null. Tapping the
 * avatar posts a PublisherSelectedEvent carrying the item's publisher on MainBus.sBus, so
 * subscribers of that bus handle the selection. For the follow, share and menu buttons, the row
 * keeps the publisher in state remembered per profile id. It builds a FollowButtonVM from that
 * state with the wishlist VM as follow delegate, then wraps it in a ProfileVM that
 * FollowShareMenuButtonsComposable reads.
 */
package com.cyrorio.liketoknowit.compose.wishcollection.wishlist

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.followandmenubutton.FollowShareMenuButtonsComposable
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.theme.largeBoldTextStyle
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import com.cyrorio.liketoknowit.wishcollection.InfluencerViewHolder

/**
 * Shows one creator row in the wishlist (or, for a null item, the section's header): the avatar, the logo and username, the follower count,
 * and the follow, share and menu buttons.
 */
@Composable
fun WishlistInfluencerUI(vm: WishlistDataVM, item: InfluencerViewHolder.Item?) {
    // No item is the header row of the creators section.
    if (item == null) {
        Text(
            stringResource(R.string.matching_influencers),
            modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 8.dp),
            style = largeBoldTextStyle()
        )
        // Returning here keeps the header row to this one text, and it lets the compiler treat
        // item as non-null in everything below.
        return
    }
    Row(
        modifier = Modifier.padding(start = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The avatar URL asks for an image sized to 80dp in pixels, truncated by toInt. At a
        // density of 2.625 that is 80 × 2.625 = 210 px, which matches the 80dp box that the image
        // is cropped into.
        Image(
            painter = rememberAsyncImagePainter(
                ImageRequest.Builder(LocalContext.current)
                    .data(NetworkImageHelper.getSizedImageUrl(item.avatarUrl, with(LocalDensity.current) { 80.dp.toPx().toInt() }))
                    .build()
            ),
            contentDescription = "creators_thumbnail_image",
            modifier = Modifier
                .UiTracking(
                    testTag = "${vm.testTag}_creators_list_avatar",
                    trackingAttrs = mapOf("uiType" to "Clickable", "uiName" to "ClickableImage", "screenName" to "WishListScreen")
                )
                .size(80.dp)
                .clip(CircleShape)
                .padding(1.dp)
                .background(RunwayColors.baseGreyBlue100)
                .clickable {
                    // The event carries only the item's publisher. Whatever happens on tap is up
                    // to the subscribers of the shared bus, not this composable.
                    val publisherSelectedEvent =
                        PublisherSelectedEvent(
                            publisher = item.publisher,

                            )
                    MainBus.sBus.post(publisherSelectedEvent)
                }
                .align(Alignment.CenterVertically),
            alignment = Alignment.Center,
            contentScale = ContentScale.Crop
        )
        // The 38dp start padding used below is the 30dp logo plus the username's 8dp padding, so
        // the follower count and the buttons line up under the username text.
        Column {
            Row {
                Image(
                    painter = painterResource(id = R.drawable.ic_screenshots_vector),
                    contentDescription = "creators_thumbnail_image",
                    modifier = Modifier
                        .UiTracking("${vm.testTag}_creators_list_ltk_logo")
                        .size(30.dp)
                        .clip(CircleShape)
                        .padding(1.dp)
                        .background(RunwayColors.baseGreyBlue100)
                        .align(Alignment.CenterVertically),
                    alignment = Alignment.Center,
                    contentScale = ContentScale.Crop
                )
                Text(
                    text = item.username,
                    modifier = Modifier.padding(start = 8.dp),
                    textAlign = TextAlign.Center,
                    style = largeBoldTextStyle()
                )
            }
            Text(
                text = item.numberOfFollowersText,
                modifier = Modifier.padding(start = 38.dp),
                style = ltkThemeTypography.bodySmall.mergeFontWeight(FontWeight.Normal)
            )
            // Remembered per publisher id, so a later item with a different publisher at this
            // position gets its own publisher state.
            val publisherState = remember(item.publisher.profile.id) { mutableStateOf(item.publisher) }
            // The follow VM is built from the publisher id, the wishlist VM as legacy follow
            // delegate, and the remembered publisherState, so follow changes land in state tied to
            // this publisher.
            val followButtonVM = FollowButtonVM.create(item.publisher.profile.id, followPublisherLEGACYDelegate = vm, publisher = publisherState)
            // ProfileVM is the single state object passed to the button composable; its id and its
            // followButtonVM both refer to the same publisher.
            val profileVM = ProfileVM(
                id = item.publisher.profile.id,
                followButtonVM = followButtonVM
            )
            // These settings are applied to the VM before the buttons are composed: the menu
            // button shows, the toolbar colour treatment is on, and follow events from this row
            // report "influencer-view" as their source.
            profileVM.followButtonVM.run {
                isMenuButtonVisible.value = true
                showToolbarColorTreatment = true
                followPublisherLEGACYDelegate = vm
                followEventSource = { "influencer-view" }
            }
            Box(
                modifier = Modifier.padding(start = 38.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The buttons get everything from profileVM, so any change to what they show or
                // how follow events are reported is made on the VM configured above.
                FollowShareMenuButtonsComposable(state = profileVM)
            }
        }
    }
}
