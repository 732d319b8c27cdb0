/*
 * Building blocks of the chat carousels. Every creator card goes through
 * DiscoverRecommendedCreatorCard under GEN_CHAT_SECTION; cards differ only in how visibility is
 * decided. In the lazy row it depends on the card's index being in a set, and for a single card on
 * no modal being open. ProductCard draws a product tile. SelectedProductModal reuses that tile in
 * a bottom sheet whose button reports the product, opens the product card screen and closes the
 * sheet.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonStyle
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.discoverv2.CarouselPlayerCache
import com.cyrorio.liketoknowit.compose.discoverv2.CreatorWithPosts
import com.cyrorio.liketoknowit.compose.discoverv2.DiscoverRecommendedCreatorCard
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.productcardnew.viewmodels.ProductCardXVM
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.discover.model.effectiveDisplayImageUrl
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

/**
 * Passed as the section of every creator card built here.
 */
private const val GEN_CHAT_SECTION = "gen-chat"

/** Key under which a product (by id or name) is looked up: trimmed and lower case. */
fun genChatNormalizeProductLookupKey(key: String?): String = key?.trim()?.lowercase().orEmpty()

/** The creators of a chat carousel as cards; a card plays its posts while it is on screen. */
internal fun genChatCarouselRowContent(
    creators: State<List<CreatorWithPosts>>,
    carouselPlayerCache: CarouselPlayerCache,
    visibleCreatorIndices: State<Set<Int>>,
    items: LazyListScope,
) {
    // index is the creator's position in the current list. A card plays only while
    // visibleCreatorIndices holds that position.
    items.itemsIndexed(creators.value) { index, creator ->
        DiscoverRecommendedCreatorCard(
            index = index,
            creatorWithPosts = creator,
            section = GEN_CHAT_SECTION,
            isVisible = index in visibleCreatorIndices.value,
            playerCache = carouselPlayerCache,
        )
    }
}

/** One creator card of a chat carousel; its posts play unless a card's modal is open. */
@Composable
internal fun CreatorCarouselItem(
    creatorIndex: Int,
    creatorWithPosts: CreatorWithPosts,
    mediaPlayerCache: CarouselPlayerCache,
    modalOpenCardKey: State<Any?>,
) {
    // Any non-null key pauses the card, so opening any modal, even another card's, pauses every
    // card that shares this state.
    DiscoverRecommendedCreatorCard(
        index = creatorIndex,
        creatorWithPosts = creatorWithPosts,
        section = GEN_CHAT_SECTION,
        isVisible = modalOpenCardKey.value == null,
        playerCache = mediaPlayerCache,
    )
}

/** A product tile: image, name and price; a tap runs [onClick]. */
@Composable
internal fun ProductCard(
    product: Product,
    cardWidth: Dp,
    imageHeight: Dp,
    onClick: () -> Unit,
) {
    // clip comes before clickable, so the press ripple keeps the rounded corners.
    Column(
        modifier = Modifier
            .width(cardWidth)
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick),
    ) {
        // The surfaceVariant background shows wherever no image is drawn, for example while it
        // loads.
        AsyncImage(
            model = product.effectiveDisplayImageUrl(),
            contentDescription = product.productDetails?.name,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxWidth()
                .height(imageHeight)
                .background(MaterialTheme.colorScheme.surfaceVariant),
        )
        // Uses the product name, else the retailer name, else an empty line.
        Text(
            text = product.productDetails?.name ?: product.retailerDisplayName ?: "",
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 6.dp),
        )
        // Locale.US keeps a dot as the decimal separator on every device, so 12.5 shows as
        // "$12.50". With no price, this line is left out.
        product.productDetails?.price?.let { price ->
            Text(
                text = "$" + String.format(java.util.Locale.US, "%.2f", price),
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Sheet for the tapped carousel product ([item]; none shows nothing). Its button reports the
 * product through [onDetailsClicked] and opens its product card.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SelectedProductModal(
    item: LtkWithProduct?,
    onDismiss: () -> Unit,
    onDetailsClicked: (LtkWithProduct) -> Unit,
) {
    // With no item, the function returns before the sheet, so nothing is shown.
    val selected = item ?: return
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            // Tapping the tile in the sheet does nothing; only the button below acts.
            ProductCard(
                product = selected.product,
                cardWidth = 200.dp,
                imageHeight = 220.dp,
                onClick = {},
            )
            // Order on click: report the product, then open the product card, then close the
            // sheet. If productCardXState holds no ProductCardXVM, no card opens, but the sheet
            // still closes.
            LTKButton(
                text = stringResource(R.string.view_product_details),
                onClick = {
                    onDetailsClicked(selected)
                    (ScreenNavigation.productCardXState.value as? ProductCardXVM)?.showProductCard(selected)
                    onDismiss()
                },
                style = LTKButtonStyle.Primary,
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            )
        }
    }
}
