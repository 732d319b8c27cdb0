/*
 * Draws one product tile for the Discover V2 screen. The product and its post-with-publisher
 * (`lwp`) supply the title, image URL, publisher name and sale lookups. Clicks leave the card as
 * calls or events: image taps open the product or the product-card carousel, the heart favorites
 * the product, and the creator row and View Post button post events on `MainBus.sBus`. The
 * exported width, height and URL helper define the default image box, so other code can size and
 * load images the same way the tile does.
 */
package com.cyrorio.liketoknowit.compose.discoverv2

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonShape
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.gestures.scrollFriendlyClickable
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.productItem.ProductBadge
import com.cyrorio.liketoknowit.compose.productItem.WishBookmarkBadge
import com.cyrorio.liketoknowit.compose.productItem.productClick
import com.cyrorio.liketoknowit.compose.productItem.rememberProductBadgeKindForTile
import com.cyrorio.liketoknowit.compose.productItem.productSaleForTile
import com.cyrorio.liketoknowit.compose.productItem.showAddToWishList
import com.cyrorio.liketoknowit.compose.productItem.wishBookmarkBadgeDiameter
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.FavoriteObserversAndDelegates
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.discover.api.model.Products
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.discover.model.effectiveDisplayImageUrl
import com.cyrorio.liketoknowit.productcard.ShowProductCardCarouselEvent
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.images.ImageMemoryPolicy
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import com.cyrorio.liketoknowit.utilities.images.applyImageMemoryPolicy
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

/**
 * Default image width for the tile, used by the `imageModifier` default below together with
 * `discoverV2ProductImageHeight`.
 */
val discoverV2ProductCardWidth = 148.dp

val discoverV2ProductImageHeight = 168.dp

/**
 * Thin wrapper over `effectiveDisplayImageUrl`. A null result is passed through, so the image
 * request gets null data and only the tinted placeholder background shows.
 */
fun discoverV2ProductImageUrl(product: Product): String? =
    product.effectiveDisplayImageUrl()

/**
 * Creator-row avatar diameter. The verified icon below is half this size and sits over the
 * avatar's bottom-end corner.
 */
private val avatarSize = 24.dp
private val verifiedBadgeSize = 12.dp
private val saveButtonSize = 36.dp

/**
 * Discover V2 product tile: image with badge and wish heart, product name,
 * creator row, and either a view-post button or custom bottom content.
 */
@Composable
fun DiscoverV2ProductCard(
    index: Int,
    product: Product,
    lwp: LtkWithPublisher,
    trackingSection: String,
    modifier: Modifier = Modifier,
    imageModifier: Modifier = Modifier
        .width(discoverV2ProductCardWidth)
        .height(discoverV2ProductImageHeight),
    belowImageHorizontalPadding: Dp = 0.dp,
    belowTitleContent: (@Composable ColumnScope.() -> Unit)? = null,
    bottomContent: (@Composable ColumnScope.() -> Unit)? = null,
    showWishHeart: Boolean = true,
    showCreatorRow: Boolean = true,
    onImageClick: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // Blank names collapse to "", which both hides the title Text and makes the image's
    // contentDescription null.
    val name = product.productDetails?.name?.takeIf { it.isNotBlank() }.orEmpty()
    val imageUrl = discoverV2ProductImageUrl(product)
    val userPublisher = lwp.publisher
    // Prefers displayName and falls back to blogName. With no publisher or profile the row shows
    // an empty string rather than skipping the text.
    val publisherName = userPublisher?.profile?.displayName
        ?: userPublisher?.profile?.blogName
        ?: ""

    // Read once per composition and handed to the heart badge as its saved state.
    val isWished = product.isWishedFor()
    // Keyed on product id, post id and the caller's callback, so the lambda is rebuilt only when
    // one of these changes. It resolves to null when no callback is given and the product id is
    // blank, and the image then gets no click handler or test tag.
    val onImageClickResolved = remember(product.id, lwp.ltk.id, onImageClick) {
        when {
            onImageClick != null -> onImageClick
            product.id.isNotBlank() -> {
                {
                    val retailerId = product.retailerId
                    // A sale counts if either lookup returns non-null: first by this product's
                    // retailer id (an empty string when it is null), then the no-argument lookup.
                    val hasSale = lwp.getSaleForProducts(retailerId.orEmpty()) != null ||
                        lwp.getSaleForProducts() != null
                    if (!hasSale) {
                        // Without a sale the tap goes through the shared product-click path, with
                        // an empty list as the second argument.
                        productClick(LtkWithProduct(lwp, product), emptyList())
                    } else {
                        // With a sale the carousel opens with this single product, its id, one
                        // matching `LtkWithProduct` and position 0.
                        ScreenNavigation.productCardXState.value.showProductCard(
                            ShowProductCardCarouselEvent(
                                Products(mutableListOf(product)),
                                product.id,
                                listOf(LtkWithProduct(lwp, product)),
                                0,
                                false,
                            ),
                        )
                    }
                }
            }
            else -> null
        }
    }

    // Tags the whole card for UI tracking with a fixed element name and the caller's section
    // string.
    val screenTrackedModifier = Modifier.UiTracking(
        testTag = "Card",
        trackingAttrs = mapOf("uiElementName" to "V2DiscoverProductCarouselCard", "section" to "${trackingSection}"),
    )

    Column(modifier = modifier.then(screenTrackedModifier)) {
        // BoxWithConstraints exposes the laid-out image size so the request can be sized to it.
        // The clip comes before the background so the tint respects the rounded corners.
        BoxWithConstraints(
            modifier = imageModifier
                .clip(RoundedCornerShape(12.dp))
                .background(TextColors.weak.copy(alpha = 0.12f))
                .then(
                    if (onImageClickResolved != null) {
                        Modifier
                            .testTag("V2DiscoverProductImage_$index")
                            .scrollFriendlyClickable(onImageClickResolved)
                    } else {
                        Modifier
                    },
                ),
        ) {
            // Converts the constraints to whole pixels. For example, 148dp at density 2.0 gives
            // 296px, and 168dp gives 336px.
            val widthPx = with(density) { maxWidth.toPx() }.toInt()
            val heightPx = with(density) { maxHeight.toPx() }.toInt()
            // The pixel width is passed twice and the height twice. The returned spec supplies
            // both the URL width and the memory settings applied to the request.
            val tile = ImageMemoryPolicy.requestSpec(
                ImageMemoryPolicy.SurfaceType.PRODUCT_CARD,
                widthPx,
                widthPx,
                heightPx,
                heightPx,
            )
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(
                        imageUrl?.let {
                            // Asks for a server-sized image at the spec's target width instead of
                            // the full-size original.
                            NetworkImageHelper.getSizedImageUrl(
                                it,
                                tile.targetWidthPx,
                            )
                        },
                    )
                    .applyImageMemoryPolicy(tile)
                    .build(),
                contentDescription = name.takeIf { it.isNotBlank() },
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // Badge kind and sale info both come from the post-and-product pair, and the badge is
            // pinned to the image's top-start corner.
            ProductBadge(
                kind = rememberProductBadgeKindForTile(lwp, product),
                modifier = Modifier.align(Alignment.TopStart),
                sale = productSaleForTile(lwp, product),
            )
            if (showWishHeart) {
                // A tap favorites or unfavorites right away through the optimistic path. It is
                // remembered per product so the lambda stays stable across recompositions.
                val onHeartTap = remember(product) {
                    { FavoriteObserversAndDelegates.favoriteProductOptimistic(product) }
                }
                // A long press opens the add-to-list flow. Its completion callback only calls the
                // tap handler when the product is not already wished, so saving to a list also
                // favorites it and never toggles an existing favorite off.
                val onHeartLongPress = remember(product, onHeartTap) {
                    {
                        showAddToWishList(product) {
                            if (!product.isWishedFor()) {
                                onHeartTap()
                            }
                        }
                    }
                }
                // Heart size is derived from the measured image width rather than fixed.
                val badgeSize = wishBookmarkBadgeDiameter(maxWidth)
                // The heart's accessibility label describes the long-press action.
                val heartCd = stringResource(R.string.add_to_list_long_press_label)
                WishBookmarkBadge(
                    diameter = badgeSize,
                    isSaved = isWished,
                    onClick = onHeartTap,
                    modifier = Modifier.align(Alignment.BottomEnd),
                    onLongClick = onHeartLongPress,
                    contentDescription = heartCd,
                    testTag = "V2DiscoverProductHeart_$index",
                )
            }
        }
        // Everything under the image shares the caller-supplied horizontal padding, which is 0dp
        // by default.
        Column(
            modifier = Modifier.padding(horizontal = belowImageHorizontalPadding),
        ) {
            // The title row is omitted entirely for a blank name, so the elements below move up.
            if (name.isNotEmpty()) {
                Text(
                    text = name,
                    style = RunwayTypography.caption2,
                    color = TextColors.stronger,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
            // Optional caller slot placed between the title and the creator row, with ColumnScope
            // as its receiver.
            belowTitleContent?.invoke(this)
            if (showCreatorRow) {
                val avatarUrl = userPublisher?.profile?.avatarUrl
                // Keyed on the publisher. When it is null the row stays clickable but the click
                // does nothing.
                val onPublisherClick = remember(userPublisher) {
                    {
                        if (userPublisher != null) {
                            MainBus.sBus.post(PublisherSelectedEvent(userPublisher))
                        }
                    }
                }
                Row(
                    modifier = Modifier
                        .padding(top = 6.dp)
                        .clickable(onClick = onPublisherClick),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box {
                        AsyncImage(
                            model = avatarUrl,
                            contentDescription = publisherName,
                            modifier = Modifier
                                .size(avatarSize)
                                .clip(CircleShape)
                                .background(TextColors.weak.copy(alpha = 0.12f)),
                            contentScale = ContentScale.Crop,
                        )
                        // The verified check is drawn for every publisher, offset 2dp past the
                        // avatar's bottom-end corner.
                        Icon(
                            painter = painterResource(R.drawable.ic_check_circle_dark_vector),
                            contentDescription = null,
                            modifier = Modifier
                                .size(verifiedBadgeSize)
                                .align(Alignment.BottomEnd)
                                .offset(x = 2.dp, y = 2.dp),
                            tint = RunwayColors.app.twitterBlue,
                        )
                    }
                    Spacer(Modifier.width(6.dp))
                    // Weight 1f lets a long publisher name take the remaining width and ellipsize
                    // instead of pushing the row wider.
                    Text(
                        text = publisherName,
                        style = RunwayTypography.subtitle3,
                        color = TextColors.stronger,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
            // A non-null bottomContent fully replaces the View Post button.
            val postCta = bottomContent
            if (postCta != null) {
                postCta()
            } else {
                val viewPostLabel = stringResource(R.string.view_post)
                // Logs the discover post-feed tracking event, then posts the post selection
                // together with the tile index it was clicked from.
                val onViewPostClick = remember(lwp, product, index) {
                    {
                        Eventing.logTrackingEvent("discover-post-feed")
                        MainBus.sBus.post(LtkSelectedEvent(lwp, product, indexClickedFrom = index))
                    }
                }
                LTKButton(
                    text = viewPostLabel,
                    onClick = onViewPostClick,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                        .testTag("V2DiscoverViewPost_$index"),
                    style = LTKButtonStyle.Secondary,
                    size = LTKButtonSize.Small,
                    shape = LTKButtonShape.Pill,
                )
            }
        }
    }
}
