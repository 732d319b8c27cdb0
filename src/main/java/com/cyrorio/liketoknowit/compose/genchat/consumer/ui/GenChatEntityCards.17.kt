package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.productItem.WishBookmarkBadge
import com.cyrorio.liketoknowit.compose.productItem.wishBookmarkBadgeDiameter
import com.cyrorio.liketoknowit.compose.profile.ProfileComposable
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.discover.model.effectiveDisplayImageUrl
import java.util.Locale

/**
 * Product card: large image with wish badge, bold title, price, publisher row and view-post button.
 */
@Composable
private fun GenChatProductCardLayout(
    product: Product,
    ltk: LtkWithPublisher?,
    onTap: () -> Unit, // Called when the image or the title area is tapped.
) {
    val productDetails = product.productDetails
    // Falls back to the retailer display name, then to an empty string, so the title Text never
    // gets null.
    val displayName = productDetails?.name ?: product.retailerDisplayName ?: ""
    // Formatted with Locale.US so the decimal separator is always a dot whatever the device
    // locale, e.g. 12.5 becomes "$12.50"; a missing price gives an empty string.
    val priceStr =
        productDetails?.price?.let { "$" + String.format(java.util.Locale.US, "%.2f", it) } ?: ""
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Large image with wish badge overlay
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(160.dp)
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .clickable(onClick = onTap),
        ) {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(effectiveDisplayImageUrl(product))
                    .crossfade(true)
                    .build(),
                contentDescription = productDetails?.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // Shared by tap and long press; it logs the SAVE event with the product uid.
            val onWishClick: () -> Unit = {
                AnalyticsUtility.logConsumerAppEvent(
                    EventName.GEN_CHAT_ACTION_MORE_PRODUCT_ADD,
                    mapOf(
                        EventProperties.ACTION_VALUE to ActionType.SAVE.value,
                        EventProperties.PRODUCT_ID to product.uid,
                    ),
                )
            }
            // The long press logs a BOOKMARK event, and when the product is not yet wished it also
            // fires the SAVE event, so one long press can log two events.
            WishBookmarkBadge(
                diameter = wishBookmarkBadgeDiameter(160.dp),
                isFavorited = product.isWishedFor,
                onClick = onWishClick,
                modifier = Modifier.align(Alignment.BottomEnd),
                onLongClick = {
                    AnalyticsUtility.logConsumerAppEvent(
                        EventName.GEN_CHAT_ACTION_MORE_PRODUCT_ADD,
                        mapOf(EventProperties.ACTION_VALUE to ActionType.BOOKMARK.value),
                    )
                    if (!product.isWishedFor) onWishClick()
                },
                longPressDescription = stringResource(R.string.add_to_list_long_press_label),
            )
        }
        // Only the inner column takes onTap, so taps on the publisher row or the view-post button
        // do not open the product.
        Column(modifier = Modifier.padding(12.dp)) {
            Column(
                modifier = Modifier.clickable(onClick = onTap),
            ) {
                Text(
                    text = displayName,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = priceStr,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                )
            }
            Spacer(Modifier.height(8.dp))
            if (ltk?.publisher != null) {
                // A blank profile id falls back to the ltk id, so the remember key and the follow
                // button always get a non-blank id.
                val publisherId = ltk.publisher!!.profile.id.ifBlank { ltk.ltk.id }
                // Keyed on publisherId, so the view model is rebuilt only when the id changes; for
                // the same id the instance is kept across recompositions.
                val profileVM = remember(publisherId) {
                    mutableStateOf(
                        ProfileVM(
                            id = publisherId,
                            imageSize = 20.dp,
                            elevation = true,
                            nameSize = 11.sp,
                            followButtonVM = FollowButtonVM.create(
                                id = publisherId,
                                followInProgress = mutableStateOf(false),
                                menuShown = mutableStateOf(false),
                                isFollowed = mutableStateOf(false),
                                null,
                                publisher = mutableStateOf(ltk.publisher!!),
                            ),
                            horizontalPadding = 0.dp,
                            verticalPadding = 0.dp,
                            followButtonHeight = 28.dp,
                        )
                    )
                }
                // Reruns whenever the publisher object changes, pushing it into the kept view
                // model, which the remember block above would not rebuild.
                LaunchedEffect(ltk.publisher) {
                    profileVM.value.displayPublisher.update(ltk.publisher!!, true)
                }
                ProfileComposable(profileVM)
            }
            Spacer(Modifier.height(12.dp))
            // The button needs the ltk, so it is left out when ltk is null, even though the
            // product card still shows.
            if (ltk != null) {
                GenChatViewPostButton(ltk, product = product)
            }
        }
    }
}
