package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.cyrorio.liketoknowit.discover.api.model.Products
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.discover.shopnow.ShopNow
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

fun LazyListScope.genChatProductsCarouselItems(
    productCardsCarousel: List<Product>,
    carouselPayload: GenChatCarouselOpenPayload?,
    carouselLtkLookup: Map<String, LtkWithPublisher>?
) {
    itemsIndexed(productCardsCarousel) { _, product ->
        val matchedLtk =
            carouselLtkLookup?.get(genChatNormalizeProductLookupKey(product.id))
                ?: carouselLtkLookup?.get(genChatNormalizeProductLookupKey(product.name))
        // With no matching ltk, a fake owner built from this product is used so the card can still
        // open the shop.
        val pub = matchedLtk ?: LtkWithPublisher.createFakeLtkWithPublisher(product)
        GenChatProductCardInner(product = product, ltkWithPublisher = pub, chatOpenPayload = carouselPayload)
    }
}

/**
 * Carousel cards pass a [GenChatCarouselOpenPayload] so the click opens its full product list and ltks;
 * without a payload the publisher's products (or just [product]) are used.
 */
@Composable
fun GenChatProductCardInner(
    product: Product,
    ltkWithPublisher: LtkWithPublisher?,
    chatOpenPayload: GenChatCarouselOpenPayload? = null
) {
    GenChatProductCardLayout(product = product, ltkWithPublisher = ltkWithPublisher, chatOpenPayload = chatOpenPayload)
}

@Composable
private fun GenChatProductCardLayout(
    product: Product,
    ltkWithPublisher: LtkWithPublisher?,
    chatOpenPayload: GenChatCarouselOpenPayload? = null
) {
    // Keyed on all three inputs so the click handler never captures a stale product or payload.
    val onCardClick =
        remember(ltkWithPublisher, chatOpenPayload, product) {
            {
                // When this check fails the click does nothing further.
                if (NetworkUtilities.isOnlineOrToast()) {
                    // Unlike the carousel path, this fake owner is built without the product.
                    val pub = ltkWithPublisher ?: LtkWithPublisher.createFakeLtkWithPublisher()
                    val shopProducts: Products =
                        when {
                            // An empty payload product list is treated like no payload and falls
                            // back to the publisher's products.
                            chatOpenPayload != null && chatOpenPayload.products.isNotEmpty() -> {
                                Products(chatOpenPayload.products.toMutableList())
                            }
                            else -> {
                                Products(pub.products?.toMutableList() ?: mutableListOf(product))
                            }
                        }
                    val ltksForShop: List<LtkWithProduct> =
                        when {
                            // Products and ltks fall back independently, so a payload carrying
                            // products but no ltks pairs the payload's products with ltks built
                            // from the publisher.
                            chatOpenPayload != null && chatOpenPayload.ltksWithProduct.isNotEmpty() -> {
                                chatOpenPayload.ltksWithProduct
                            }
                            else -> {
                                // Each publisher product is paired with the same owner; with no
                                // product list, only the clicked product is paired.
                                pub.products?.map { LtkWithProduct(pub, it) }
                                    ?: listOf(LtkWithProduct(pub, product))
                            }
                        }
                    ShopNow.onProductClick(
                        products = shopProducts,
                        product = product,
                        productId = product.id,
                        ltksWithProducts = ltksForShop,
                        clickedItemId = null,
                        owner = pub
                    )
                }
            }
        }
    Surface(
        modifier = Modifier
            .width(160.dp)
            .padding(vertical = 4.dp),
        shape = RoundedCornerShape(8.dp),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
    ) {
        Column(
            modifier = Modifier
                .clickable(onClick = onCardClick)
                .padding(0.dp),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(product.image?.url ?: ltkWithPublisher?.thumbnailImageUrl)
                    .crossfade(true)
                    .build(),
                contentDescription = product.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .padding(0.dp),
                contentScale = ContentScale.Crop
            )
            Text(
                text = product.name?.takeIf { it.isNotBlank() } ?: "",
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 12.dp),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                fontSize = 12.sp,
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}
